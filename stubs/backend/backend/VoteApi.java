// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 票选 area.
package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entries are the rows of table "enroll" (the field names of the app's EnrollWithBLOBs) that have a voteCode.
 * Table "zan": one like (fromparterId, enrollId, toparterId, day, createTime); one a viewer, entry and day.
 * Table "vote": tickets cast (fromparterId, enrollId, recruitmentId, num, pollType, day, createTime).
 * Table "coupon": the coin account, one row a change (partnerId, amount +/-, reason, createTime); see balance().
 * Table "flightExchange": ID cards already exchanged for coins (cardId, pxName, partnerId, coupons, createTime).
 * Table "charge": coin orders (partnerId, chargeAmount, status "0" unpaid / "1" paid, createTime).
 */
final class VoteApi {
    /** Tickets a viewer may cast in one voting a day. */
    static final int DAILY_TICKETS = 10;
    /** Coins credited for one ID card's flight exchange. */
    static final int EXCHANGE_COINS = 30;
    /** Entries a page, when the caller asks for a page. */
    static final int PAGE_SIZE = 10;

    private VoteApi() {
    }

    static void register(Backend b) {
        Table recruitments = b.db.table("recruitment");
        Table enrolls = b.db.table("enroll");
        Table votes = b.db.table("vote");
        Table exchanges = b.db.table("flightExchange");
        Table charges = b.db.table("charge");

        // GETRECRUITMENTLISTVOTE: the votings open now.
        b.on("kongjie/json/vote/getrecruitmentlistVote.json", c -> {
            c.user();
            return recruitments(b, "1");
        });

        // GETBEFORECITYLIST: the votings that have ended.
        b.on("kongjie/json/recruitment/getBeforeCityList.json", c -> {
            c.user();
            return recruitments(b, "2");
        });

        // QUERYVOTER (= FLIGHTLIST): entries by tickets; recruitmentId (none: every voting), voteCode, curPage.
        b.on("kongjie/json/vote/queryVoter.json", c -> page(entries(b, c.user(), c.p("recruitmentId"), "tiketNum",
                c.p("voteCode")), c));

        // QUERYZANVOTER (= POPULARRANK): entries by likes.
        b.on("kongjie/json/vote/queryZanVoter.json", c -> page(entries(b, c.user(), c.p("recruitmentId"), "zanNum",
                c.p("voteCode")), c));

        // SAVEZANINFO: a like (enrollId), once a viewer, entry and day; answers the voting's entries by tickets.
        b.on("kongjie/json/vote/saveZanInfo.json", c -> {
            Map<String, Object> entry = like(b, c);
            return entries(b, c.user(), State.str(entry.get("recruitmentId")), "tiketNum", "");
        });

        // SAVEZANINFOONLY (= ONLYZAN): the same like; answers the voting's entries by likes.
        b.on("kongjie/json/vote/saveZanInfoOnly.json", c -> {
            Map<String, Object> entry = like(b, c);
            return entries(b, c.user(), State.str(entry.get("recruitmentId")), "zanNum", "");
        });

        // QUERYVOTENUMINFO (= VOTERINFO): the viewer's tickets left today in recruitId, coins, coins a ticket.
        b.on("kongjie/json/vote/queryVoteNumInfo.json", c -> {
            String user = State.id(c.user());
            Map<String, Object> r = recruitment(b, c.p("recruitId"));
            return State.row("maxNum", String.valueOf(DAILY_TICKETS),
                    "totalNum", String.valueOf(ticketsLeft(b, user, State.id(r))),
                    "balanceNum", String.valueOf(balance(b.db, user)), "oneofcoupons", String.valueOf(rate(r)));
        });

        // VOTETIKET (= GOTOVOTE): num tickets for enrollId, paid with coins; answers the voting's entries.
        b.on("kongjie/json/vote/voteTiket.json", c -> {
            Map<String, Object> user = c.user();
            Map<String, Object> entry = entry(b, c.p("enrollId"));
            Map<String, Object> r = recruitment(b, State.str(entry.get("recruitmentId")));
            if (!"1".equals(r.get("flag"))) {
                throw new Fail("该活动不在投票期");
            }
            int num;
            try {
                num = Integer.parseInt(c.p("num").trim());
            } catch (NumberFormatException e) {
                num = 0;
            }
            if (num < 1) {
                throw new Fail("请选择投票数量");
            }
            if (num > ticketsLeft(b, State.id(user), State.id(r))) {
                throw new Fail("余票不足");
            }
            int cost = num * rate(r);
            if (cost > balance(b.db, State.id(user))) {
                throw new Fail("空币不足");
            }
            credit(b.db, State.id(user), -cost, "投票");
            votes.insert(State.row("fromparterId", State.id(user), "enrollId", entry.get("id"),
                    "recruitmentId", r.get("id"), "num", String.valueOf(num), "pollType", c.p("pollType"),
                    "day", today(), "createTime", State.now()));
            entry.put("tiketNum", String.valueOf(count(entry, "tiketNum") + num));
            return entries(b, user, State.id(r), "tiketNum", "");
        });

        // QUERYVOTERSINFO (= FLIGHTDETAIL, EMPLOYDETAIL): one entry by enrollId.
        b.on("kongjie/json/vote/queryVotersInfo.json", c -> {
            Map<String, Object> user = c.user();
            Map<String, Object> entry = entry(b, c.p("enrollId"));
            for (Map<String, Object> e : entries(b, user, State.str(entry.get("recruitmentId")), "tiketNum", "")) {
                if (entry.get("id").equals(e.get("id"))) {
                    return e;
                }
            }
            return view(b, user, entry, "");
        });

        // FLIGHTEXCHANGE: an ID card (cardId) and name (pxName) credit EXCHANGE_COINS once per card.
        b.on("kongjie/json/flight/flightExchange.json", c -> {
            String user = State.id(c.user());
            String card = c.p("cardId").trim().toUpperCase();
            if (card.isEmpty() || c.p("pxName").trim().isEmpty()) {
                throw new Fail("请输入身份证号和姓名");
            }
            if (exchanges.first("cardId", card) != null) {
                throw new Fail("该身份证已兑换过空币");
            }
            exchanges.insert(State.row("cardId", card, "pxName", c.p("pxName").trim(), "partnerId", user,
                    "coupons", String.valueOf(EXCHANGE_COINS), "createTime", State.now()));
            credit(b.db, user, EXCHANGE_COINS, "机票兑换");
            return State.row("flightCount", "1", "coupons", String.valueOf(EXCHANGE_COINS));
        });

        // GETORDERNUMBER: an unpaid coin order of chargeAmount yuan.
        b.on("kongjie/json/charge/saveCharge.json", c -> {
            String user = State.id(c.user());
            int amount;
            try {
                amount = Integer.parseInt(c.p("chargeAmount").trim());
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount < 1) {
                throw new Fail("请选择充值金额");
            }
            Map<String, Object> charge = charges.insert(State.row("partnerId", user,
                    "chargeAmount", String.valueOf(amount), "status", "0", "createTime", State.now()));
            return State.row("id", charge.get("id"));
        });

        // GOTOALIPAY: the order string of the user's unpaid order cid (type "1": Alipay). Nothing is paid here.
        b.on("kongjie/json/pay/alipay/gopay.json", c -> {
            Map<String, Object> charge = charges.find(c.p("cid"));
            if (charge == null || !State.id(c.user()).equals(charge.get("partnerId")) || !"0".equals(charge.get("status"))) {
                throw new Fail("订单不存在或已支付");
            }
            return "out_trade_no=\"" + charge.get("id") + "\"&subject=\"空币充值\"&total_fee=\""
                    + charge.get("chargeAmount") + ".00\"";
        });

        // QUERYMINERANK (= MYAUDITION): the user's sign-ups, one row a station, with isCan = flag and enroll.
        b.on("kongjie/json/vote/queryMineRank.json", c -> {
            String user = State.id(c.user());
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> e : enrolls.where(x -> user.equals(x.get("parterId"))
                    && "1".equals(x.get("isagreeStatement")))) {
                Map<String, Object> r = recruitments.find(State.str(e.get("recruitmentId")));
                if (r != null) {
                    Map<String, Object> row = recruitment(b, r);
                    row.put("isCan", r.get("flag"));
                    row.put("enroll", State.row("id", e.get("id"), "parterId", e.get("parterId")));
                    rows.add(row);
                }
            }
            return rows;
        });
    }

    // ---- the coin account, one balance for the user everywhere ----

    /** The user's coin balance: the sum of the user's rows in table "coupon". */
    static int balance(State db, String partnerId) {
        int sum = 0;
        for (Map<String, Object> row : db.table("coupon").where("partnerId", partnerId)) {
            sum += Integer.parseInt(State.str(row.get("amount")));
        }
        return sum;
    }

    /** Adds a change (+ credit, - spending) to the user's coin account. */
    static void credit(State db, String partnerId, int amount, String reason) {
        db.table("coupon").insert(State.row("partnerId", partnerId, "amount", String.valueOf(amount),
                "reason", reason, "createTime", State.now()));
    }

    // ---- helpers ----

    private static String today() {
        return State.now().substring(0, 10);
    }

    private static int count(Map<String, Object> row, String key) {
        String v = State.str(row.get(key));
        return v.isEmpty() ? 0 : Integer.parseInt(v);
    }

    private static Map<String, Object> recruitment(Backend b, String id) throws Fail {
        Map<String, Object> r = b.db.table("recruitment").find(id);
        if (r == null) {
            throw new Fail("活动不存在");
        }
        return r;
    }

    private static int rate(Map<String, Object> recruitment) {
        int rate = count(recruitment, "oneofcoupons");
        return rate > 0 ? rate : 1;
    }

    /** A station as RecruitmentWithBLOBs reads it, with its banner (never null: the station lists read it). */
    private static Map<String, Object> recruitment(Backend b, Map<String, Object> r) {
        Map<String, Object> row = new LinkedHashMap<>(r);
        row.put("productPhoto", ApplyApi.banner(b, State.id(r)));
        return row;
    }

    /** Stations with this flag, oldest first. */
    private static List<Map<String, Object>> recruitments(Backend b, String flag) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> r : b.db.table("recruitment").all()) {
            if (flag.equals(r.get("flag"))) {
                rows.add(recruitment(b, r));
            }
        }
        return rows;
    }

    private static Map<String, Object> entry(Backend b, String enrollId) throws Fail {
        Map<String, Object> e = b.db.table("enroll").find(enrollId);
        if (e == null || State.str(e.get("voteCode")).isEmpty()) {
            throw new Fail("选手不存在");
        }
        return e;
    }

    /** Records the viewer's like of enrollId for today, or refuses a second one. */
    private static Map<String, Object> like(Backend b, Call c) throws Fail {
        String user = State.id(c.user());
        Map<String, Object> entry = entry(b, c.p("enrollId"));
        if (liked(b, user, State.id(entry))) {
            throw new Fail("今天你已经为他点过赞了");
        }
        b.db.table("zan").insert(State.row("fromparterId", user, "enrollId", entry.get("id"),
                "toparterId", entry.get("parterId"), "day", today(), "createTime", State.now()));
        entry.put("zanNum", String.valueOf(count(entry, "zanNum") + 1));
        return entry;
    }

    private static boolean liked(Backend b, String user, String enrollId) {
        String day = today();
        return !b.db.table("zan").where(z -> user.equals(z.get("fromparterId")) && enrollId.equals(z.get("enrollId"))
                && day.equals(z.get("day"))).isEmpty();
    }

    private static int ticketsLeft(Backend b, String user, String recruitmentId) {
        String day = today();
        int used = 0;
        for (Map<String, Object> v : b.db.table("vote").where(v -> user.equals(v.get("fromparterId"))
                && recruitmentId.equals(v.get("recruitmentId")) && day.equals(v.get("day")))) {
            used += count(v, "num");
        }
        return Math.max(0, DAILY_TICKETS - used);
    }

    /**
     * The entries of a voting (recruitmentId "" : of all votings), ranked by key ("tiketNum" or "zanNum") from
     * "1", then those whose voteCode is code when code is given.
     */
    private static List<Map<String, Object>> entries(Backend b, Map<String, Object> viewer, String recruitmentId,
                                                     String key, String code) {
        List<Map<String, Object>> rows = b.db.table("enroll").where(e -> !State.str(e.get("voteCode")).isEmpty()
                && (recruitmentId.isEmpty() || recruitmentId.equals(e.get("recruitmentId"))));
        rows.sort(Comparator.comparingInt((Map<String, Object> e) -> -count(e, key)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            if (code.trim().isEmpty() || code.trim().equals(rows.get(i).get("voteCode"))) {
                out.add(view(b, viewer, rows.get(i), String.valueOf(i + 1)));
            }
        }
        return out;
    }

    /** The public fields of an entry, with its rank, picture, voting and what the viewer did today. */
    private static Map<String, Object> view(Backend b, Map<String, Object> viewer, Map<String, Object> e,
                                            String rank) {
        Map<String, Object> row = State.row();
        for (String k : new String[]{"id", "parterId", "recruitmentId", "voteCode", "nickname", "name", "sex",
                "introduce", "origin", "nation", "horoscope", "cityid", "secondCheck"}) {
            if (e.get(k) != null) {
                row.put(k, e.get(k));
            }
        }
        row.put("tiketNum", String.valueOf(count(e, "tiketNum")));
        row.put("zanNum", String.valueOf(count(e, "zanNum")));
        row.put("rank", rank);
        String user = State.id(viewer);
        String day = today();
        row.put("isZan", liked(b, user, State.id(e)) ? "1" : "0");
        row.put("isVote", b.db.table("vote").where(v -> user.equals(v.get("fromparterId"))
                && State.id(e).equals(v.get("enrollId")) && day.equals(v.get("day"))).isEmpty() ? "0" : "1");
        List<Map<String, Object>> pics = UploadApi.photos(b, State.id(e), "show_image1");
        if (!pics.isEmpty()) {
            row.put("voteImagePath", b.url(State.str(pics.get(pics.size() - 1).get("path"))));
        }
        Map<String, Object> r = b.db.table("recruitment").find(State.str(e.get("recruitmentId")));
        row.put("recruitment", r == null ? State.row() : State.row("id", r.get("id"), "name", r.get("name"),
                "flag", r.get("flag")));
        return row;
    }

    /** All rows without curPage; else page curPage (from 1) of PAGE_SIZE rows. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Call c) {
        if (c.p("curPage").trim().isEmpty()) {
            return rows;
        }
        int cur;
        try {
            cur = Math.max(1, Integer.parseInt(c.p("curPage").trim()));
        } catch (NumberFormatException e) {
            cur = 1;
        }
        int from = (int) Math.min(rows.size(), (long) (cur - 1) * PAGE_SIZE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }
}
