// Stand-in for the app's HTTP backend, which can't be had: one endpoint of the replacement.
package backend;

/** An endpoint: computes the reply's "data" from the request and the state, or throws Fail. */
@FunctionalInterface
public interface Api {
    Object call(Call c) throws Fail;
}
