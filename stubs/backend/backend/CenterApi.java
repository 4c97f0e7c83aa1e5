// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 个人中心 area.
package backend;

final class CenterApi {
    private CenterApi() {
    }

    static void register(Backend b) {
    }
}
