// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 账户设置 area.
package backend;

final class SettingsApi {
    private SettingsApi() {
    }

    static void register(Backend b) {
    }
}
