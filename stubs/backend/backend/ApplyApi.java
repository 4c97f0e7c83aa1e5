// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 应聘 area.
package backend;

final class ApplyApi {
    private ApplyApi() {
    }

    static void register(Backend b) {
    }
}
