// Stand-in for the app's HTTP backend, which can't be had: a refused request.
package backend;

/** A refusal: the reply carries this resultCode and the (Chinese) viewMessage the app shows. */
public class Fail extends Exception {
    private static final long serialVersionUID = 1L;
    /** The code of every refusal that is not an illegal user. */
    public static final String REFUSED = "1001";
    /** The illegal-user code: the app logs out on it. */
    public static final String ILLEGAL_USER = "3436";

    public final String code;
    public final String viewMessage;

    public Fail(String code, String viewMessage) {
        super(code + " " + viewMessage);
        this.code = code;
        this.viewMessage = viewMessage;
    }

    /** A refusal with the ordinary code REFUSED. */
    public Fail(String viewMessage) {
        this(REFUSED, viewMessage);
    }
}
