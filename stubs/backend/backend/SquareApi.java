// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 广场 area.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Tables of the square:
 * "follow": fanId, flighterId (an attendant's account id), createTime;
 * "zanwo": fanId, flighterId (a like of the attendant on the hot ranking, once per user);
 * "card": a post: flighterId (its author), cardContent, placeName, flag ("0" draft, "1" published),
 * createTime, readNum (times opened). Rows stand in publishing order: publishing moves a draft last;
 * "cardZan": cardId, userId (a like of a post, once per user);
 * "cardComment": cardId, commenterId, commentContent, atwho, createTime;
 * "hotComment": partnerId (the attendant commented on), commenterId, commentContent, atwho, createTime.
 * A post's photos are uploads of type card_pic whose costomId is the post's id.
 * The hot ranking orders attendants by likes (zanwo), then fans, then age of the account.
 */
final class SquareApi {
    private SquareApi() {
    }

    static void register(Backend b) {
        Table accounts = b.db.table("account");
        Table follows = b.db.table("follow");
        Table zanwo = b.db.table("zanwo");
        Table cards = b.db.table("card");
        Table cardZans = b.db.table("cardZan");
        Table cardComments = b.db.table("cardComment");
        Table hotComments = b.db.table("hotComment");

        // TOSQUARELIST: the hot ranking, a bare list with each attendant's hot picture.
        b.on("kongjie/json/square/toSquareList.json", c -> {
            String me = State.id(c.user());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : ranking(b)) {
                list.add(flighter(b, a, me));
            }
            return list;
        });

        // TOHOTDETAIL: one attendant, her photos and the first page of comments on her.
        b.on("kongjie/json/square/toHOtDetail.json", c -> {
            String me = State.id(c.user());
            Map<String, Object> a = attendant(b, c.p("partnerId"));
            return State.row("flighter", flighter(b, a, me), "pflighterList", attendantPhotos(b, State.id(a)),
                    "ps", State.page(comments(b, hotComments.where("partnerId", State.id(a))), c));
        });

        // TOHOTDETAILCOMMENTS: partnerId, curPage.
        b.on("kongjie/json/square/toHOtDetailcomments.json", c -> {
            c.user();
            return State.page(comments(b, hotComments.where("partnerId", c.p("partnerId"))), c);
        });

        // SENDHOTCOMMENT: cardId is the attendant's id; atwho the one replied to, or "".
        b.on("kongjie/json/square/sendHotComment.json", c -> {
            Map<String, Object> me = c.user();
            Map<String, Object> a = attendant(b, c.p("cardId"));
            Map<String, Object> comment = hotComments.insert(State.row("partnerId", State.id(a), "commenterId", State.id(me),
                    "commentContent", content(c), "atwho", atwho(b, c), "createTime", State.now()));
            notice(b, comment, State.id(a), "");
            return comment(b, comment);
        });

        // CAREFLIGHTER: follow the attendant flighterId.
        b.on("kongjie/json/square/careFlighter.json", c -> {
            String me = State.id(c.user());
            String flighterId = State.id(attendant(b, c.p("flighterId")));
            if (follows.where(f -> me.equals(f.get("fanId")) && flighterId.equals(f.get("flighterId"))).isEmpty()) {
                follows.insert(State.row("fanId", me, "flighterId", flighterId, "createTime", State.now()));
            }
            return "true";
        });

        // CANCELFOLLOWFLIGHTER: stop following flighterId.
        b.on("kongjie/json/flighter/cancelFollowFlighter.json", c -> {
            String me = State.id(c.user());
            for (Map<String, Object> f : follows.where(f -> me.equals(f.get("fanId"))
                    && c.p("flighterId").equals(f.get("flighterId")))) {
                follows.remove(State.id(f));
            }
            return "true";
        });

        // ZANWO: like the attendant partnerId; a second like changes nothing ("false").
        b.on("kongjie/json/square/zanwo.json", c -> {
            String me = State.id(c.user());
            String flighterId = State.id(attendant(b, c.p("partnerId")));
            if (!zanwo.where(z -> me.equals(z.get("fanId")) && flighterId.equals(z.get("flighterId"))).isEmpty()) {
                return "false";
            }
            zanwo.insert(State.row("fanId", me, "flighterId", flighterId, "createTime", State.now()));
            return "true";
        });

        // QUERYFLIGHTER: the attendants in ranking order, paged, filtered by a part of userName.
        b.on("kongjie/json/flighter/queryFlighter.json", c -> {
            String me = State.id(c.user());
            String name = c.p("userName").trim();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : ranking(b)) {
                if (State.str(a.get("userName")).contains(name)) {
                    list.add(a);
                }
            }
            Map<String, Object> page = State.page(list, c);
            List<Map<String, Object>> items = new ArrayList<>();
            for (Object a : (List<?>) page.get("items")) {
                @SuppressWarnings("unchecked")
                Map<String, Object> account = (Map<String, Object>) a;
                items.add(flighter(b, account, me));
            }
            page.put("items", items);
            return page;
        });

        // QUERYDYNAMICNEW: every published post, newest first.
        b.on("kongjie/json/flighter/queryDynamicNew.json", c -> {
            String me = State.id(c.user());
            return State.page(cards(b, me, card -> true), c);
        });

        // QUERYDYNAMICFOLLOWNEW: posts of the attendants personId (the user) follows.
        b.on("kongjie/json/flighter/queryDynamicFollowNew.json", c -> {
            String me = State.id(c.user());
            String person = c.p("personId").isEmpty() ? me : c.p("personId");
            List<Object> followed = new ArrayList<>();
            for (Map<String, Object> f : follows.where("fanId", person)) {
                followed.add(f.get("flighterId"));
            }
            return State.page(cards(b, me, card -> followed.contains(card.get("flighterId"))), c);
        });

        // QUERYPERSONNALDYNAMIC: the posts of personId.
        b.on("kongjie/json/flighter/queryPersonnalDynamic.json", c -> {
            String me = State.id(c.user());
            return State.page(cards(b, me, card -> c.p("personId").equals(card.get("flighterId"))), c);
        });

        // ADDDYNAMICZAN: like the post cardInfoId; a second like changes nothing ("false").
        b.on("kongjie/json/flighter/addDynamicZan.json", c -> {
            String me = State.id(c.user());
            String cardId = State.id(post(b, c.p("cardInfoId")));
            if (!cardZans.where(z -> me.equals(z.get("userId")) && cardId.equals(z.get("cardId"))).isEmpty()) {
                return "false";
            }
            cardZans.insert(State.row("cardId", cardId, "userId", me, "createTime", State.now()));
            return "true";
        });

        // QUERYDYNAMICINFO: one post with its first page of comments; each opening is a read.
        b.on("kongjie/json/flighter/queryDynamicInfo.json", c -> {
            String me = State.id(c.user());
            Map<String, Object> card = post(b, c.p("cardId"));
            card.put("readNum", String.valueOf(number(card.get("readNum")) + 1));
            Map<String, Object> info = card(b, card, me);
            info.put("commentInfoList", State.page(comments(b, cardComments.where("cardId", State.id(card))), c).get("items"));
            return info;
        });

        // QUERYDYNAMICINFOCOMMENTLIST: cardId, curPage.
        b.on("kongjie/json/flighter/queryDynamicInfoCommentList.json", c -> {
            c.user();
            return State.page(comments(b, cardComments.where("cardId", c.p("cardId"))), c);
        });

        // SENDDYNAMICCOMMENT: cardId, commentContent, atwho (the one replied to, or "").
        b.on("kongjie/json/square/sendDynamicComment.json", c -> {
            Map<String, Object> me = c.user();
            Map<String, Object> card = post(b, c.p("cardId"));
            Map<String, Object> comment = cardComments.insert(State.row("cardId", State.id(card), "commenterId", State.id(me),
                    "commentContent", content(c), "atwho", atwho(b, c), "createTime", State.now()));
            notice(b, comment, State.str(card.get("flighterId")), State.id(card));
            return comment(b, comment);
        });

        // SENDDYNAMIC: an attendant's post. Without id a new one; flag "0" keeps it a draft (for
        // its photos), "1" publishes it, which puts it at the head of the feeds.
        b.on("kongjie/json/flighter/saveorupdatecard.json", c -> {
            Map<String, Object> me = c.user();
            if (!"3".equals(me.get("wide"))) {
                throw new Fail("只有空乘可以发布动态");
            }
            Map<String, Object> card = c.p("id").isEmpty() ? State.row("flighterId", State.id(me), "flag", "0", "readNum", "0")
                    : cards.find(c.p("id"));
            if (card == null || !State.id(me).equals(card.get("flighterId"))) {
                throw new Fail("该动态不存在");
            }
            String content = c.p("cardContent");
            boolean publish = "1".equals(c.p("flag"));
            if (publish && content.length() > 150) {
                throw new Fail("内容太长啦");
            }
            if (publish && content.trim().isEmpty()
                    && (card.get("id") == null || UploadApi.photos(b, State.id(card), "card_pic").isEmpty())) {
                throw new Fail("请添加动态内容");
            }
            if (publish || card.get("id") == null) {
                cards.remove(State.id(card));
                cards.insert(card);
            }
            if (publish) {
                card.put("flag", "1");
            }
            card.put("cardContent", content);
            card.put("placeName", c.p("placeName"));
            card.put("createTime", State.now());
            return card(b, card, State.id(me));
        });

        // FLIGHTERCENTER: the page of the attendant partnerId (the user's own without it); a visit
        // by someone else counts as a view.
        b.on("kongjie/json/flighter/flighterCenter.json", c -> {
            Map<String, Object> me = c.user();
            Map<String, Object> a = c.p("partnerId").isEmpty() ? me : accounts.find(c.p("partnerId"));
            if (a == null) {
                throw new Fail("该用户不存在");
            }
            if (a != me) {
                a.put("browNum", String.valueOf(number(a.get("browNum")) + 1));
            }
            Map<String, Object> page = flighter(b, a, State.id(me));
            page.put("cardInfoList", cards(b, State.id(me), card -> State.id(a).equals(card.get("flighterId"))));
            return page;
        });
    }

    /**
     * An account as the app's FlighterBean reads it, seen by the user viewerId: profile (a fan's home and
     * introduction stand as hometown and signature), avatar
     * (headerimagepath and headImage, null when none), counts, rank, the viewer's isFanInfo and
     * isZanInfo ("1" or "0"), the hot picture and the pictures of the published posts. Never the
     * password. productPhotoList holds the cover (CenterApi), if any.
     */
    static Map<String, Object> flighter(Backend b, Map<String, Object> account, String viewerId) {
        String id = State.id(account);
        String head = State.str(account.get("headImage"));
        Map<String, Object> headImage = null;
        if (!head.isEmpty()) {
            headImage = State.row("path", b.url(head));
            for (Map<String, Object> p : UploadApi.photos(b, id, "flighter_header_pic")) {
                if (head.equals(p.get("path"))) {
                    headImage.put("id", State.id(p));
                }
            }
        }
        List<Map<String, Object>> photos = attendantPhotos(b, id);
        int rank = ranking(b).indexOf(account) + 1;
        Map<String, Object> f = State.row("id", id, "partnerId", id);
        for (String key : new String[]{"userName", "sex", "birthday", "horoscope", "hometown", "signature", "post",
                "nation", "hobbies", "airportBase"}) {
            f.put(key, State.str(SettingsApi.field(account, key)));
        }
        f.put("headerimagepath", head.isEmpty() ? null : b.url(head));
        f.put("imagefirstpath", f.get("headerimagepath"));
        f.put("headImage", headImage);
        f.put("fanNum", String.valueOf(count(b, "follow", id, null)));
        f.put("zanNum", String.valueOf(count(b, "zanwo", id, null)));
        f.put("rank", String.valueOf(rank));
        f.put("browNum", String.valueOf(number(account.get("browNum"))));
        f.put("virtualGiftNum", "0");
        f.put("isFanInfo", count(b, "follow", id, viewerId) > 0 ? "1" : "0");
        f.put("isZanInfo", count(b, "zanwo", id, viewerId) > 0 ? "1" : "0");
        f.put("hotImagefirst", photos.isEmpty() ? null : photos.get(0));
        f.put("productPhotoList", CenterApi.cover(b, id));
        f.put("cardProductPhoto", photos);
        return f;
    }

    private static int count(Backend b, String table, String flighterId, String fanId) {
        return b.db.table(table).where(r -> flighterId.equals(r.get("flighterId"))
                && (fanId == null || fanId.equals(r.get("fanId")))).size();
    }

    /** The attendants, best first. */
    private static List<Map<String, Object>> ranking(Backend b) {
        List<Map<String, Object>> list = b.db.table("account").where("wide", "3");
        list.sort(Comparator.<Map<String, Object>>comparingInt(a -> -count(b, "zanwo", State.id(a), null))
                .thenComparingInt(a -> -count(b, "follow", State.id(a), null)));
        return list;
    }

    private static Map<String, Object> attendant(Backend b, String id) throws Fail {
        Map<String, Object> a = b.db.table("account").find(id);
        if (a == null || !"3".equals(a.get("wide"))) {
            throw new Fail("该空乘不存在");
        }
        return a;
    }

    private static Map<String, Object> post(Backend b, String id) throws Fail {
        Map<String, Object> card = b.db.table("card").find(id);
        if (card == null || !"1".equals(card.get("flag"))) {
            throw new Fail("该动态不存在");
        }
        return card;
    }

    /** The published posts that pass the test, newest first, as CardInfo. */
    private static List<Map<String, Object>> cards(Backend b, String viewerId, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> card : b.db.table("card").where("flag", "1")) {
            if (test.test(card) && b.db.table("account").find(State.str(card.get("flighterId"))) != null) {
                list.add(0, card(b, card, viewerId));
            }
        }
        return list;
    }

    /** A post as CardInfo reads it (without its comments). */
    private static Map<String, Object> card(Backend b, Map<String, Object> card, String viewerId) {
        String id = State.id(card);
        Map<String, Object> author = b.db.table("account").find(State.str(card.get("flighterId")));
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Map<String, Object> p : UploadApi.photos(b, id, "card_pic")) {
            photos.add(photo(b, p));
        }
        Table zans = b.db.table("cardZan");
        return State.row("id", id, "flighterId", card.get("flighterId"), "flighter", flighter(b, author, viewerId),
                "cardContent", State.str(card.get("cardContent")), "createStr", State.str(card.get("createTime")),
                "placeName", State.str(card.get("placeName")),
                "zanNum", String.valueOf(zans.where("cardId", id).size()),
                "iszan", zans.where(z -> id.equals(z.get("cardId")) && viewerId.equals(z.get("userId"))).isEmpty()
                        ? "0" : "1",
                "commentNum", String.valueOf(b.db.table("cardComment").where("cardId", id).size()),
                "readNum", String.valueOf(number(card.get("readNum"))), "productPhotoList", photos);
    }

    /** The pictures of an attendant's published posts, newest post first. */
    private static List<Map<String, Object>> attendantPhotos(Backend b, String flighterId) {
        List<Map<String, Object>> photos = new ArrayList<>();
        for (Map<String, Object> card : b.db.table("card").where("flag", "1")) {
            if (flighterId.equals(card.get("flighterId"))) {
                List<Map<String, Object>> own = new ArrayList<>();
                for (Map<String, Object> p : UploadApi.photos(b, State.id(card), "card_pic")) {
                    own.add(photo(b, p));
                }
                photos.addAll(0, own);
            }
        }
        return photos;
    }

    /** An upload as ProductPhoto reads it: full URL (no query), width and height as numbers. */
    private static Map<String, Object> photo(Backend b, Map<String, Object> p) {
        String path = State.str(p.get("path"));
        int[] size = size(b.db.file(path));
        return State.row("id", State.id(p), "path", b.url(path), "width", String.valueOf(size[0]),
                "height", String.valueOf(size[1]));
    }

    /** The pixel size of a PNG or JPEG image; 1x1 when it can't be read. */
    static int[] size(byte[] img) {
        if (img != null && img.length > 24 && (img[0] & 0xff) == 0x89 && img[1] == 'P') {
            return new int[]{int32(img, 16), int32(img, 20)};
        }
        for (int i = 2; img != null && i + 9 < img.length && (img[i] & 0xff) == 0xff; ) {
            int marker = img[i + 1] & 0xff;
            if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                return new int[]{int16(img, i + 7), int16(img, i + 5)};
            }
            i += 2 + int16(img, i + 2);
        }
        return new int[]{1, 1};
    }

    private static int int32(byte[] d, int at) {
        return (int16(d, at) << 16) | int16(d, at + 2);
    }

    private static int int16(byte[] d, int at) {
        return ((d[at] & 0xff) << 8) | (d[at + 1] & 0xff);
    }

    /** Comments newest first, as CommentInfo reads them. */
    private static List<Map<String, Object>> comments(Backend b, List<Map<String, Object>> rows) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            list.add(comment(b, r));
        }
        Collections.reverse(list);
        return list;
    }

    private static Map<String, Object> comment(Backend b, Map<String, Object> r) {
        Map<String, Object> who = b.db.table("account").find(State.str(r.get("commenterId")));
        String head = who == null ? "" : State.str(who.get("headImage"));
        return State.row("id", State.id(r), "commenterId", r.get("commenterId"),
                "commenterName", who == null ? "" : State.str(who.get("userName")),
                "commenterHeadPic", head.isEmpty() ? null : b.url(head),
                "commentContent", r.get("commentContent"), "createTimestr", r.get("createTime"));
    }

    private static String content(Call c) throws Fail {
        if (c.p("commentContent").trim().isEmpty()) {
            throw new Fail("评论内容不能为空");
        }
        return c.p("commentContent");
    }

    /** The one a reply names: an account id, or "". */
    private static String atwho(Backend b, Call c) {
        return b.db.table("account").find(c.p("atwho")) == null ? "" : c.p("atwho");
    }

    /** The @-notices of a comment: to the one commented on and to the one replied to, never to oneself. */
    private static void notice(Backend b, Map<String, Object> comment, String ownerId, String cardId) {
        String from = State.str(comment.get("commenterId"));
        String to = State.str(comment.get("atwho"));
        String content = State.str(comment.get("commentContent"));
        if (!ownerId.equals(from)) {
            MessageApi.addAtNotice(b, ownerId, from, cardId, content);
        }
        if (!to.isEmpty() && !to.equals(from) && !to.equals(ownerId)) {
            MessageApi.addAtNotice(b, to, from, cardId, content);
        }
    }

    private static long number(Object o) {
        try {
            return Long.parseLong(State.str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
