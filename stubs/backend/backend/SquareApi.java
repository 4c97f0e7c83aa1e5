// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 广场 area.
package backend;

final class SquareApi {
    private SquareApi() {
    }

    static void register(Backend b) {
    }
}
