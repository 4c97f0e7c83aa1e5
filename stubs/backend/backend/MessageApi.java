// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 消息 area.
package backend;

final class MessageApi {
    private MessageApi() {
    }

    static void register(Backend b) {
    }
}
