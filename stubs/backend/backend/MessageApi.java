// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 消息 area.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table "pletter": id, fromId, toId, content, createTime, read ("0" until the receiver opens the chat).
 * Table "sysMessage": id, toUserId, title, content, createTime, read (the backend's own notices to a user).
 * Table "atNotice": id, toUserId, fromUserId, cardId, content, createTime, read (a comment or @-reply on a
 * post, for the post's author or the one named; the square's comment endpoints add them with addAtNotice).
 * Lists are newest first; opening a list marks what it lists read.
 */
public final class MessageApi {
    private MessageApi() {
    }

    static void register(Backend b) {
        Table letters = b.db.table("pletter");
        Table sys = b.db.table("sysMessage");
        Table notices = b.db.table("atNotice");

        // ALLMESSAGECOUNT: the 消息 tab's three rows: unread count, latest message and its time each.
        b.on("kongjie/json/syscardnotice/allMessageCount.json", c -> {
            String me = State.id(c.user());
            List<Map<String, Object>> at = notices.where("toUserId", me);
            List<Map<String, Object>> pm = letters.where(l -> me.equals(l.get("fromId")) || me.equals(l.get("toId")));
            List<Map<String, Object>> sm = sys.where("toUserId", me);
            Map<String, Object> lastAt = last(at), lastPm = last(pm), lastSys = last(sm);
            return State.row(
                    "atwhonotreadnum", unread(at), "atwhoFirstMessage", text(lastAt, "content"),
                    "atwhoFirstMessageDate", text(lastAt, "createTime"),
                    "privateletternotreadnum", unread(letters.where(l -> me.equals(l.get("toId")))),
                    "privateletterFirstMessage", text(lastPm, "content"),
                    "privateletterFirstMessageDate", text(lastPm, "createTime"),
                    "sysmessagenotreadnum", unread(sm), "sysmessageFirstMessage", text(lastSys, "title"),
                    "sysmessageFirstMessageDate", text(lastSys, "createTime"));
        });

        // MYSYSCARDNOTICENOTREADCOUNT: the number of unread @-notices, as text.
        b.on("kongjie/json/syscardnotice/mySysCardNoticeNotReadCount.json",
                c -> unread(notices.where("toUserId", State.id(c.user()))));

        // MYSYSCARDNOTICE: the user's @-notices (SysCardNotice), paged; they count as read from now on.
        b.on("kongjie/json/syscardnotice/mySysCardNotice.json", c -> {
            List<Map<String, Object>> mine = newestFirst(notices.where("toUserId", State.id(c.user())));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> n : mine) {
                n.put("read", "1");
                rows.add(notice(b, n));
            }
            return State.page(rows, c);
        });

        // SEARCHMESSAGELIST: the user's system messages (SysMessage), paged; they count as read from now on.
        b.on("kongjie/json/message/searchMessagelist.json", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : newestFirst(sys.where("toUserId", State.id(c.user())))) {
                m.put("read", "1");
                rows.add(State.row("id", m.get("id"), "title", m.get("title"), "content", m.get("content"),
                        "createTime", m.get("createTime")));
            }
            return State.page(rows, c);
        });

        // LISTPLETTER: one row per conversation (its latest letter), newest first, with the unread count.
        b.on("kongjie/json/part/listPLetter.json", c -> {
            String me = State.id(c.user());
            Map<String, Map<String, Object>> latest = new LinkedHashMap<>();
            for (Map<String, Object> l : newestFirst(letters.where(
                    l -> me.equals(l.get("fromId")) || me.equals(l.get("toId"))))) {
                latest.putIfAbsent(me.equals(l.get("fromId")) ? State.str(l.get("toId")) : State.str(l.get("fromId")), l);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> e : latest.entrySet()) {
                Map<String, Object> row = letter(b, e.getValue());
                row.put("unReadCount", unread(letters.where(
                        l -> e.getKey().equals(l.get("fromId")) && me.equals(l.get("toId")))));
                rows.add(row);
            }
            return State.page(rows, c);
        });

        // LISTPLETTERDETAIL: the letters between the user and toId, pages of 10, the newest page first, each
        // page oldest first; the other party's letters to the user count as read from now on.
        b.on("kongjie/json/part/listPLetterDetail.json", c -> {
            String me = State.id(c.user());
            String other = other(b, c);
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> l : newestFirst(letters.where(l -> me.equals(l.get("fromId")) && other.equals(l.get("toId"))
                    || other.equals(l.get("fromId")) && me.equals(l.get("toId"))))) {
                if (me.equals(l.get("toId"))) {
                    l.put("read", "1");
                }
                rows.add(letter(b, l));
            }
            Map<String, Object> page = State.page(rows, c);
            Collections.reverse((List<?>) page.get("items"));
            return page;
        });

        // SENDPLETTER: a letter to toId, unread for the receiver; the reply is the stored letter.
        b.on("kongjie/json/part/sendPLetter.json", c -> {
            String me = State.id(c.user());
            String to = other(b, c);
            if (c.p("content").trim().isEmpty()) {
                throw new Fail("消息不能为空");
            }
            return letter(b, letters.insert(State.row("fromId", me, "toId", to, "content", c.p("content").trim(),
                    "createTime", State.now(), "read", "0")));
        });
    }

    /** Records an @-notice for toUserId: fromUserId commented on, or replied in, the post cardId. Unread. */
    public static void addAtNotice(Backend b, String toUserId, String fromUserId, String cardId, String content) {
        b.db.table("atNotice").insert(State.row("toUserId", toUserId, "fromUserId", fromUserId, "cardId", cardId,
                "content", content, "createTime", State.now(), "read", "0"));
    }

    /** Records a system message for toUserId, unread. */
    public static void addSysMessage(Backend b, String toUserId, String title, String content) {
        b.db.table("sysMessage").insert(State.row("toUserId", toUserId, "title", title, "content", content,
                "createTime", State.now(), "read", "0"));
    }

    /** The other party of a chat: toId, an account that is not the caller. */
    private static String other(Backend b, Call c) throws Fail {
        Map<String, Object> to = b.db.table("account").find(c.p("toId"));
        if (to == null) {
            throw new Fail("该用户不存在");
        }
        if (c.p("toId").equals(c.p("bi.mi"))) {
            throw new Fail("不能给自己发私信");
        }
        return c.p("toId");
    }

    /** A letter as PLetterVo reads it: both sides' names and avatars. */
    private static Map<String, Object> letter(Backend b, Map<String, Object> l) {
        String from = State.str(l.get("fromId")), to = State.str(l.get("toId"));
        return State.row("id", l.get("id"), "fromId", from, "toId", to,
                "fromUserName", name(b, from), "toUserName", name(b, to),
                "headImgPath", avatar(b, from), "toHeadImgPath", avatar(b, to),
                "content", l.get("content"), "createTime", l.get("createTime"));
    }

    /** An @-notice as SysCardNotice reads it; the post is a row of the square's table "card", if any. */
    private static Map<String, Object> notice(Backend b, Map<String, Object> n) {
        String from = State.str(n.get("fromUserId")), cardId = State.str(n.get("cardId"));
        Map<String, Object> card = cardId.isEmpty() ? null : b.db.table("card").find(cardId);
        List<Map<String, Object>> photos = card == null ? new ArrayList<>() : UploadApi.photos(b, cardId, "card_pic");
        String type = card == null ? "评论了你"
                : State.str(card.get("flighterId")).equals(n.get("toUserId")) ? "评论了你的动态" : "回复了你";
        return State.row("id", n.get("id"),
                "whoatpartner", State.row("partnerId", from, "userName", name(b, from), "headerimagepath", avatar(b, from)),
                "createTime", n.get("createTime"), "typeStr", type, "noticeContent", n.get("content"),
                "cardInfo", card == null ? null : State.row("id", cardId, "cardContent", card.get("cardContent")),
                "productphoto", photos.isEmpty() ? null
                        : State.row("id", photos.get(0).get("id"), "path", b.url(State.str(photos.get(0).get("path")))));
    }

    private static String name(Backend b, String accountId) {
        Map<String, Object> a = b.db.table("account").find(accountId);
        return a == null ? "" : State.str(a.get("userName"));
    }

    /** The account's avatar URL, or null when it has none (the app loads it only when present). */
    private static String avatar(Backend b, String accountId) {
        Map<String, Object> a = b.db.table("account").find(accountId);
        String url = a == null ? "" : b.url(State.str(a.get("headImage")));
        return url.isEmpty() ? null : url;
    }

    private static String unread(List<Map<String, Object>> rows) {
        int n = 0;
        for (Map<String, Object> r : rows) {
            if ("0".equals(r.get("read"))) {
                n++;
            }
        }
        return String.valueOf(n);
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        Collections.reverse(rows);
        return rows;
    }

    private static Map<String, Object> last(List<Map<String, Object>> rows) {
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    private static String text(Map<String, Object> row, String key) {
        return row == null ? "" : State.str(row.get(key));
    }
}
