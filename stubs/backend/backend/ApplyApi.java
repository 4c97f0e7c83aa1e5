// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 应聘 area (recruitments,
// enrollments and their forms, photos, public entries, review sign-in).
package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Table "recruitment" (seed): the stations, under RecruitmentWithBLOBs' names; flag "0" coming, "1" open, "2" ended.
 * Table "review" (seed): recruitmentId, infoType ("0" first review, "1" second), message (time and place).
 * Table "productPhoto" (UploadApi): a seeded station banner has type "recruitment", costomId = the recruitment id,
 * width, height, and its PNG as base64 in "png" until first shown; an enrollment's photos have costomId = its id.
 * Table "enroll", one row per (applicant, station), under the names of Enroll/EnrollWithBLOBs so a row goes
 * out as it is: id, parterId (the account), recruitmentId, createTime, updateTime, every form key the app
 * sends (name, cardid, sex "woman"/"man", birthday yyyy-MM, ...; eeducation{...}, workExperience{...},
 * enrollForeignLanguageList[{foreignlanguages, scroll}]), isagreeStatement ("1" once agreed), the public
 * profile (nickname, horoscope, cityid, introduce), voteCode, tiketNum, zanNum, rank, the staff's decisions
 * enrollCheck ("1": admitted to the first review) and leaderCheck ("1": admitted to the second), and the
 * sign-ins first|secondSignCheck ("1"), first|secondTeam, first|secondNum, first|secondSigninDate.
 */
final class ApplyApi {
    private ApplyApi() {
    }

    /** Keys only the backend or the staff write; saveRegister leaves them alone. */
    private static final Set<String> SERVER_KEYS = new HashSet<>(Arrays.asList("id", "parterId", "recruitmentId",
            "createTime", "updateTime", "auditStatus", "enrollCheck", "leaderCheck", "imageCheck", "englishCheck",
            "secondCheck", "voteCode", "tiketNum", "zanNum", "zannum", "pollnum", "rank", "image", "recruitment",
            "message", "firstSignCheck", "secondSignCheck", "firstTeam", "secondTeam", "firstNum", "secondNum",
            "firstSigninDate", "secondSigninDate", "wide"));
    /** Kept from other people on the public page. */
    private static final List<String> PRIVATE_KEYS = Arrays.asList("cardid", "telphone", "importTel", "fixedLine");
    /** productPhoto.type of an enrollment's upload → its image slot. */
    private static final Map<String, String> SLOTS = new LinkedHashMap<>();

    static {
        SLOTS.put("show_image1", "productSHOW_IMAGE1");
        SLOTS.put("card_image2", "productCARD_IMAGE2");
        SLOTS.put("head_image3", "productHEAD_IMAGE3");
        SLOTS.put("life_image4", "productLIFE_IMAGE4");
        SLOTS.put("life_image5", "productLIFE_IMAGE5");
        SLOTS.put("life_image6", "productLIFE_IMAGE6");
    }

    private static final Pattern LANGUAGE = Pattern.compile("enrollForeignLanguage\\[(\\d+)\\]\\.(\\w+)");
    private static final String[] REVIEW = {"初审", "复审"};

    static void register(Backend b) {
        Table recruitments = b.db.table("recruitment");
        Table enrolls = b.db.table("enroll");

        // CITYLIST (= VOTECITYLIST): every station with its banner.
        b.on("kongjie/json/recruitment/cityList.json", c -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : recruitments.all()) {
                Map<String, Object> out = new LinkedHashMap<>(r);
                out.put("productPhoto", banner(b, State.id(r)));
                list.add(out);
            }
            return list;
        });

        // GETACTIVITYINFO: recruitId; the station's texts, isCan "2" once the user agreed to its enrollment there.
        b.on("kongjie/json/recruitment/getActivityInfo.json", c -> {
            Map<String, Object> user = c.user();
            Map<String, Object> r = recruitment(b, c.p("recruitId"));
            Map<String, Object> e = enrollOf(b, user, State.id(r));
            Map<String, Object> out = new LinkedHashMap<>(r);
            out.put("productPhoto", banner(b, State.id(r)));
            out.put("isCan", e != null && "1".equals(e.get("isagreeStatement")) ? "2" : "1");
            return out;
        });

        // SAVEREGISTER: with id, updates that enrollment; without, gets or makes the user's one for recruitmentId.
        // Stores every form key sent and returns the whole record. A first agreement (isagreeStatement "1")
        // brings a system message naming the station.
        b.on("kongjie/json/recruitment/saveRegister.json", c -> {
            Map<String, Object> user = c.user();
            Map<String, Object> e;
            if (!c.p("id").isEmpty()) {
                e = own(b, user, c.p("id"));
            } else {
                Map<String, Object> r = recruitment(b, c.p("recruitmentId"));
                e = enrollOf(b, user, State.id(r));
                if (e == null) {
                    if (!"1".equals(r.get("flag"))) {
                        throw new Fail("该站点当前不在报名时间内");
                    }
                    e = enrolls.insert(State.row("parterId", user.get("id"), "recruitmentId", r.get("id"),
                            "createTime", State.now()));
                }
            }
            if (!c.p("cardid").isEmpty() && cardUsedByOthers(b, user, State.id(e), c.p("cardid"))) {
                throw new Fail("该身份证号已被其他报名者使用");
            }
            for (String key : new String[]{"height", "weight"}) {
                if (!c.p(key).isEmpty() && !c.p(key).matches("\\d+(\\.\\d+)?")) {
                    throw new Fail("身高、体重请填写数字");
                }
            }
            boolean agrees = "1".equals(c.p("isagreeStatement")) && !"1".equals(e.get("isagreeStatement"));
            save(e, c.params);
            if (agrees) {
                MessageApi.addSysMessage(b, State.id(user), "报名成功",
                        "你已同意" + recruitment(b, State.str(e.get("recruitmentId"))).get("name") + "的报名声明，报名已提交。");
            }
            if ("1".equals(c.p("isagreeStatement")) && "1".equals(user.get("wide"))) {
                user.put("wide", "2");
            }
            return entry(b, e);
        });

        // ISRECARD: id (may be ""), cardid; "1" when no other applicant's enrollment uses the card.
        b.on("kongjie/json/recruitment/isrecard.json", c -> {
            Map<String, Object> user = c.user();
            return cardUsedByOthers(b, user, c.p("id"), c.p("cardid").trim()) ? "0" : "1";
        });

        // TOEDITSHARE: userName, horoscope, home, introduction for the enrollment id (or enrollId); without one,
        // the user's latest agreed enrollment. Gives the entry its vote code; data 1.
        b.on("kongjie/json/recruitment/toEditShare.json", c -> {
            Map<String, Object> user = c.user();
            String id = c.p("id").isEmpty() ? c.p("enrollId") : c.p("id");
            Map<String, Object> e = id.isEmpty() ? latestAgreed(b, user) : own(b, user, id);
            if (c.p("userName").trim().isEmpty() || c.p("introduction").trim().isEmpty()) {
                throw new Fail("昵称和参赛宣言不能为空");
            }
            e.put("nickname", c.p("userName").trim());
            e.put("horoscope", c.p("horoscope"));
            e.put("cityid", c.p("home"));
            e.put("introduce", c.p("introduction"));
            e.put("updateTime", State.now());
            if (State.str(e.get("voteCode")).isEmpty()) {
                List<Map<String, Object>> entries = enrolls.where(o -> State.str(o.get("recruitmentId")).equals(e.get("recruitmentId"))
                        && !State.str(o.get("voteCode")).isEmpty());
                e.put("voteCode", String.format("%03d", entries.size() + 1));
                e.put("tiketNum", "0");
                e.put("zanNum", "0");
                e.put("rank", String.valueOf(entries.size() + 1));
            }
            return 1;
        });

        // QUERYVOTERSINFOONLY: the public entry enrollId (or the one of partnerId/bi.mi and recruitmentId).
        b.on("kongjie/json/vote/queryVotersInfoOnly.json", c -> {
            Map<String, Object> e = enrolls.find(c.p("enrollId"));
            if (c.p("enrollId").isEmpty()) {
                String who = c.p("partnerId").isEmpty() ? c.p("bi.mi") : c.p("partnerId");
                e = enrollOf(b, State.row("id", who), c.p("recruitmentId"));
            }
            if (e == null) {
                throw new Fail("选手信息不存在");
            }
            Map<String, Object> out = entry(b, e);
            if (!State.str(e.get("parterId")).equals(c.p("bi.mi"))) {
                out.keySet().removeAll(PRIVATE_KEYS);
            }
            return out;
        });

        for (int t = 0; t < 2; t++) {
            final int type = t;
            // GETMYFIRSTCHECKINFO / GETMYSECONDCHECKINFO: recruitmentId; the user's sign-in state and the
            // review's time and place, for an enrollment the staff admitted to that review.
            b.on(type == 0 ? "kongjie/json/enroll/getmyFirstcheckinfo.json" : "kongjie/json/enroll/getmySecondcheckinfo.json",
                    c -> review(b, admitted(b, c, type), type));
            // SENDFIRSTSIGNCHECK / SENDSECONDSIGNCHECK: recruitmentId; signs in once and gives a team and a number
            // (ten to a team, in the order of signing in); again, it answers the same.
            b.on(type == 0 ? "kongjie/json/enroll/sendfirstSignCheck.json" : "kongjie/json/enroll/sendSecondSignCheck.json", c -> {
                Map<String, Object> e = admitted(b, c, type);
                String p = type == 0 ? "first" : "second";
                if (!"1".equals(e.get(p + "SignCheck"))) {
                    int n = enrolls.where(o -> State.str(o.get("recruitmentId")).equals(e.get("recruitmentId"))
                            && "1".equals(o.get(p + "SignCheck"))).size() + 1;
                    e.put(p + "SignCheck", "1");
                    e.put(p + "SigninDate", State.now());
                    e.put(p + "Team", String.valueOf((n - 1) / 10 + 1));
                    e.put(p + "Num", String.valueOf(n));
                }
                return review(b, e, type);
            });
        }
    }

    /**
     * An enrollment as the app reads it: the row, with its recruitment's name and flag and its photos as
     * image{productSHOW_IMAGE1, ...: {id, path}} (the latest upload of each slot).
     */
    static Map<String, Object> entry(Backend b, Map<String, Object> e) {
        Map<String, Object> out = new LinkedHashMap<>(e);
        Map<String, Object> image = new LinkedHashMap<>();
        for (Map.Entry<String, String> slot : SLOTS.entrySet()) {
            List<Map<String, Object>> photos = UploadApi.photos(b, State.id(e), slot.getKey());
            if (!photos.isEmpty()) {
                Map<String, Object> p = photos.get(photos.size() - 1);
                image.put(slot.getValue(), State.row("id", p.get("id"), "path", b.url(State.str(p.get("path")))));
            }
        }
        out.put("image", image);
        Map<String, Object> r = b.db.table("recruitment").find(State.str(e.get("recruitmentId")));
        if (r != null) {
            out.put("recruitment", State.row("id", r.get("id"), "name", r.get("name"), "flag", r.get("flag"),
                    "cityid", r.get("cityid")));
        }
        return out;
    }

    private static Map<String, Object> recruitment(Backend b, String id) throws Fail {
        Map<String, Object> r = b.db.table("recruitment").find(id);
        if (r == null) {
            throw new Fail("该站点不存在");
        }
        return r;
    }

    /** The user's enrollment for the station, or null. */
    private static Map<String, Object> enrollOf(Backend b, Map<String, Object> user, String recruitmentId) {
        List<Map<String, Object>> found = b.db.table("enroll").where(e -> State.str(e.get("parterId")).equals(user.get("id"))
                && State.str(e.get("recruitmentId")).equals(recruitmentId));
        return found.isEmpty() ? null : found.get(0);
    }

    /** The user's own enrollment of this id, or a refusal. */
    private static Map<String, Object> own(Backend b, Map<String, Object> user, String id) throws Fail {
        Map<String, Object> e = b.db.table("enroll").find(id);
        if (e == null || !State.str(e.get("parterId")).equals(user.get("id"))) {
            throw new Fail("报名信息不存在");
        }
        return e;
    }

    private static Map<String, Object> latestAgreed(Backend b, Map<String, Object> user) throws Fail {
        Map<String, Object> latest = null;
        for (Map<String, Object> e : b.db.table("enroll").where("parterId", user.get("id"))) {
            if ("1".equals(e.get("isagreeStatement"))
                    && (latest == null || State.str(e.get("updateTime")).compareTo(State.str(latest.get("updateTime"))) >= 0)) {
                latest = e;
            }
        }
        if (latest == null) {
            throw new Fail("请先完成报名");
        }
        return latest;
    }

    private static boolean cardUsedByOthers(Backend b, Map<String, Object> user, String exceptId, String card) {
        return !b.db.table("enroll").where(e -> card.equalsIgnoreCase(State.str(e.get("cardid")))
                && !State.id(e).equals(exceptId) && !State.str(e.get("parterId")).equals(user.get("id"))).isEmpty();
    }

    /** Stores the form keys: "a.b" into the map a, enrollForeignLanguage[i].x into a new list in index order. */
    @SuppressWarnings("unchecked")
    private static void save(Map<String, Object> e, Map<String, String> params) {
        Map<Integer, Map<String, Object>> languages = new TreeMap<>();
        for (Map.Entry<String, String> p : params.entrySet()) {
            String key = p.getKey();
            String value = p.getValue();
            Matcher m = LANGUAGE.matcher(key);
            if (m.matches()) {
                languages.computeIfAbsent(Integer.valueOf(m.group(1)), i -> new LinkedHashMap<>()).put(m.group(2), value);
            } else if (!key.startsWith("bi.") && !SERVER_KEYS.contains(key)) {
                int dot = key.indexOf('.');
                Map<String, Object> into = e;
                if (dot > 0) {
                    into = (Map<String, Object>) e.computeIfAbsent(key.substring(0, dot), k -> new LinkedHashMap<>());
                    key = key.substring(dot + 1);
                }
                if (value.isEmpty()) {
                    into.remove(key); // an emptied field reads back as unset
                } else {
                    into.put(key, value);
                }
            }
        }
        if (!languages.isEmpty()) {
            e.put("enrollForeignLanguageList", new ArrayList<>(languages.values()));
        }
        e.put("updateTime", State.now());
    }

    /** The station's banner {id, path, width, height}, or {} when it has none. */
    static Map<String, Object> banner(Backend b, String recruitmentId) {
        for (Map<String, Object> p : b.db.table("productPhoto").where("costomId", recruitmentId)) {
            if ("recruitment".equals(p.get("type"))) {
                if (p.get("png") != null) {
                    p.put("path", b.db.store(Base64.getDecoder().decode(State.str(p.remove("png"))), "banner.png"));
                }
                return State.row("id", p.get("id"), "path", b.url(State.str(p.get("path"))),
                        "width", p.get("width"), "height", p.get("height"));
            }
        }
        return new LinkedHashMap<>();
    }

    /** The user's enrollment for recruitmentId, if the staff admitted it to the review. */
    private static Map<String, Object> admitted(Backend b, Call c, int type) throws Fail {
        Map<String, Object> e = enrollOf(b, c.user(), c.p("recruitmentId"));
        if (e == null || !"1".equals(e.get("isagreeStatement"))) {
            throw new Fail("您尚未报名该站点");
        }
        if (!"1".equals(e.get(type == 0 ? "enrollCheck" : "leaderCheck"))) {
            throw new Fail("您暂未进入" + REVIEW[type] + "名单，请留意通知");
        }
        return e;
    }

    /** The entry with the review's time and place as message. */
    private static Map<String, Object> review(Backend b, Map<String, Object> e, int type) {
        Map<String, Object> out = entry(b, e);
        String message = REVIEW[type] + "时间地点待通知";
        for (Map<String, Object> r : b.db.table("review").where("recruitmentId", e.get("recruitmentId"))) {
            if (String.valueOf(type).equals(r.get("infoType"))) {
                message = State.str(r.get("message"));
            }
        }
        out.put("message", message);
        return out;
    }
}
