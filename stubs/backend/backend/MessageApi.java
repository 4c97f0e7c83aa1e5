// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 消息 area.
package backend;

final class MessageApi {
    private MessageApi() {
    }

    static void register(Backend b) {
    }

    /** Records an @-notice for toUserId: fromUserId commented (or replied) on the post cardId. */
    static void addAtNotice(Backend b, String toUserId, String fromUserId, String cardId, String content) {
    }
}
