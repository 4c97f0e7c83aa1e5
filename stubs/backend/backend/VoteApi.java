// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 票选 area.
package backend;

final class VoteApi {
    private VoteApi() {
    }

    static void register(Backend b) {
    }
}
