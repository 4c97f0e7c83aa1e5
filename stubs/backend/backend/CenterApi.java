// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 个人中心 area.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The personal centre reads the other areas' tables: "follow" (square), "charge" and "coupon" (vote), "card"
 * and the card_pic uploads (square). A user's cover is the upload of type COVER (costomId the user's id);
 * TOFANCENTER (bgpic) and every FlighterBean (productPhotoList[0]) show it.
 */
final class CenterApi {
    /** The cover's productPhoto.type, as MainActivity uploads it. */
    static final String COVER = "flighter_bg_pic";
    /** Thumbnails on the fan's centre. */
    private static final int THUMBNAILS = 4;

    private CenterApi() {
    }

    static void register(Backend b) {
        Table accounts = b.db.table("account");

        // TOMYCAREFLIGHTER: the attendants the user follows, latest follow first, paged; userName filters by a part.
        b.on("kongjie/json/fan/toMyCareFlighter.json", c -> {
            String me = State.id(c.user());
            String name = c.p("userName").trim();
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> f : newestFirst(b.db.table("follow").where("fanId", me))) {
                Map<String, Object> a = accounts.find(State.str(f.get("flighterId")));
                if (a != null && State.str(a.get("userName")).contains(name)) {
                    list.add(SquareApi.flighter(b, a, me));
                }
            }
            return State.page(list, c);
        });

        // QUERYCHARGEPAGE: the user's coin orders (saveCharge), newest first, paged.
        b.on("kongjie/json/charge/queryChargePage.json", c -> {
            String me = State.id(c.user());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> o : newestFirst(b.db.table("charge").where("partnerId", me))) {
                list.add(State.row("id", o.get("id"), "chargeAmount", o.get("chargeAmount"),
                        "status", o.get("status"), "createTime", o.get("createTime")));
            }
            return State.page(list, c);
        });

        // QUERYCOUPONSPAGE: the user's coin records, newest first, paged, and the balance.
        b.on("kongjie/json/partnerAccount/queryCouponsPage.json", c -> {
            String me = State.id(c.user());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : newestFirst(b.db.table("coupon").where("partnerId", me))) {
                list.add(State.row("amount", r.get("amount"), "reason", r.get("reason"),
                        "createTime", r.get("createTime")));
            }
            return State.row("psPartnerAccount", State.page(list, c), "balanceTotal", VoteApi.balance(b.db, me));
        });
    }

    /**
     * TOFANCENTER's fields of this area: the cover (bgpic, left out when none), unpaid orders, coin balance,
     * follows and the first pictures of the followed attendants' latest posts.
     */
    static void fanCenter(Backend b, Map<String, Object> account, Map<String, Object> vo) {
        String me = State.id(account);
        List<Map<String, Object>> cover = cover(b, me);
        vo.put("bgpic", cover.isEmpty() ? null : cover.get(0));
        vo.put("ordernum", String.valueOf(b.db.table("charge")
                .where(o -> me.equals(o.get("partnerId")) && "0".equals(o.get("status"))).size()));
        vo.put("partnerAccountBlance", State.row("balanceTotal", VoteApi.balance(b.db, me)));
        List<Object> followed = new ArrayList<>();
        for (Map<String, Object> f : b.db.table("follow").where("fanId", me)) {
            followed.add(f.get("flighterId"));
        }
        vo.put("flighternum", String.valueOf(followed.size()));
        List<Map<String, Object>> thumbnails = new ArrayList<>();
        for (Map<String, Object> card : newestFirst(b.db.table("card").where("flag", "1"))) {
            List<Map<String, Object>> photos = UploadApi.photos(b, State.id(card), "card_pic");
            if (followed.contains(card.get("flighterId")) && !photos.isEmpty() && thumbnails.size() < THUMBNAILS) {
                thumbnails.add(State.row("id", photos.get(0).get("id"), "path", b.url(State.str(photos.get(0).get("path")))));
            }
        }
        vo.put("cardfirstphotolist", thumbnails);
    }

    /** The user's cover as a one-picture list ({id, path}), or an empty list. */
    static List<Map<String, Object>> cover(Backend b, String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> photos = UploadApi.photos(b, userId, COVER);
        if (!photos.isEmpty()) {
            Map<String, Object> p = photos.get(photos.size() - 1);
            list.add(State.row("id", p.get("id"), "path", b.url(State.str(p.get("path")))));
        }
        return list;
    }

    private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
        Collections.reverse(rows);
        return rows;
    }
}
