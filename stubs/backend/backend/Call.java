// Stand-in for the app's HTTP backend, which can't be had: one request to the replacement.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A request: its form (or multipart text) fields, its uploaded file, and who sent it. */
public final class Call {
    /** The endpoint path, the part after BaseUrl, e.g. "kongjie/json/fan/saveFanInfo.json". */
    public final String path;
    /** Query, form and multipart text fields. */
    public final Map<String, String> params;
    /** The multipart part that carries a filename (the app names it "file"), or null. */
    public final byte[] file;
    public final String fileName;
    private final State db;

    private Call(String path, Map<String, String> params, byte[] file, String fileName, State db) {
        this.path = path;
        this.params = Collections.unmodifiableMap(params);
        this.file = file;
        this.fileName = fileName;
        this.db = db;
    }

    /** A field's value, "" when absent. */
    public String p(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /**
     * The account that sends a form call: bi.mi is its id and bi.password = md5(password + SALT),
     * where the stored password is md5(plain). Anything else is an illegal user ("3436").
     */
    public Map<String, Object> user() throws Fail {
        Map<String, Object> a = account();
        if (a != null) {
            for (String hash : db.passwordHashes(a)) {
                if (State.md5(hash + State.SALT).equalsIgnoreCase(p("bi.password"))) {
                    return a;
                }
            }
        }
        throw illegalUser();
    }

    /** The account that sends an upload: bi.mi and bi.loginName (its phone) alone, since uploads salt differently. */
    public Map<String, Object> uploader() throws Fail {
        Map<String, Object> a = account();
        if (a == null || !State.str(a.get("phone")).equals(p("bi.loginName"))) {
            throw illegalUser();
        }
        return a;
    }

    private Map<String, Object> account() {
        return p("bi.mi").isEmpty() ? null : db.table("account").find(p("bi.mi"));
    }

    private static Fail illegalUser() {
        return new Fail(Fail.ILLEGAL_USER, "非法用户,请重新登录");
    }

    // ---- parsing ----

    static Call read(String path, HttpExchange ex, State db) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        if (type != null && type.toLowerCase().startsWith("multipart/") && boundary.find()) {
            byte[][] file = new byte[1][];
            String[] fileName = new String[1];
            multipart(body, boundary.group(1), params, file, fileName);
            return new Call(path, params, file[0], fileName[0], db);
        }
        form(new String(body, StandardCharsets.UTF_8), params);
        return new Call(path, params, null, null, db);
    }

    /** Adds the fields of an application/x-www-form-urlencoded text. */
    private static void form(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    /** Splits a multipart/form-data body: text parts go to params, the part with a filename to file/fileName. */
    private static void multipart(byte[] body, String boundary, Map<String, String> params,
                                  byte[][] file, String[] fileName) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2; // past the delimiter and its CRLF (or the closing "--")
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, blankLine, start);
            if (headEnd >= 0 && headEnd + 4 <= next - 2) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // minus the CRLF before "--"
                String name = attribute(head, "name");
                String filename = attribute(head, "filename");
                if (filename != null) {
                    file[0] = content;
                    fileName[0] = filename;
                } else if (name != null) {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("(?i);\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
