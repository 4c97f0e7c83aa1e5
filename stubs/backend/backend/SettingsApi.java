// Stand-in for the app's HTTP backend, which can't be had: the endpoints of the 账户设置 area.
package backend;

import java.util.Map;

/**
 * Password, feedback and profile. Table "suggest": id, partnerId, suggestContent, createTime.
 * Profile fields live on the account (see AccountApi): attendants ("3") keep the attendant form's
 * hometown and signature, every other account the fan form's home and introduction; replies and saves
 * under either name reach the same field (see field()).
 */
final class SettingsApi {
    private SettingsApi() {
    }

    static void register(Backend b) {
        Table accounts = b.db.table("account");
        Table suggests = b.db.table("suggest");

        // PASSWORDUPDATE = MODIFYPSW: oldPassword = md5(md5(old) + SALT), password and confirmPassword = md5(new).
        b.on("kongjie/json/part/passwordUpdate.json", c -> {
            Map<String, Object> a = c.user();
            if (!State.md5(State.str(a.get("password")) + State.SALT).equalsIgnoreCase(c.p("oldPassword"))) {
                throw new Fail("原始密码错误");
            }
            if (!c.p("password").matches("[0-9a-fA-F]{32}")) {
                throw new Fail("新密码格式不正确");
            }
            if (!c.p("password").equalsIgnoreCase(c.p("confirmPassword"))) {
                throw new Fail("两次密码不一致");
            }
            a.put("password", c.p("password").toLowerCase());
            return null;
        });

        // COMMITADVICE: suggestContent, kept for the staff to read.
        b.on("kongjie/json/suggest/sendSuggest.json", c -> {
            Map<String, Object> a = c.user();
            if (c.p("suggestContent").trim().isEmpty()) {
                throw new Fail("请提交反馈内容");
            }
            suggests.insert(State.row("partnerId", a.get("id"), "suggestContent", c.p("suggestContent"),
                    "createTime", State.now()));
            return null;
        });

        // TOFANCENTER = FANSCENTER: the signed-in user's centre. This area fills the profile (partner) and the
        // avatar (headpic); the personal-centre area adds the rest of FanCenterResponseVo to the same map.
        b.on("kongjie/json/fan/toFanCenter.json", c -> {
            Map<String, Object> a = c.user();
            Map<String, Object> vo = State.row("partner", State.row("userName", a.get("userName"),
                    "sex", a.get("sex"), "birthday", a.get("birthday"), "horoscope", a.get("horoscope"),
                    "home", field(a, "home"), "introduction", field(a, "introduction")));
            vo.put("headpic", headpic(b, a));
            CenterApi.fanCenter(b, a, vo);
            return vo;
        });

        // GETINFORMATION: flighterId's profile, as FlighterBean (AttendantDetailActivity).
        b.on("kongjie/json/flighter/flighterInfo.json", c -> {
            c.user();
            return profile(person(accounts, c.p("flighterId")));
        });

        // FLIGHTERINFOSAVE = SAVEATTENDANTINFO: the signed-in user's profile from the attendant form; a field
        // left out of the call (CenterModyInfoActivity sends no hobbies) keeps its value.
        b.on("kongjie/json/flighter/flighterInfoSave.json", c -> {
            Map<String, Object> a = c.user();
            if (c.p("userName").trim().isEmpty()) {
                throw new Fail("昵称不能为空");
            }
            if (!c.p("sex").matches("[12]?")) {
                throw new Fail("性别不正确");
            }
            String birthday = birthday(c.p("birthday"));
            for (String key : new String[]{"userName", "sex", "horoscope", "hometown", "signature", "hobbies"}) {
                if (c.params.containsKey(key)) {
                    a.put(key(a, key), key.equals("userName") ? c.p(key).trim() : c.p(key));
                }
            }
            a.put("birthday", birthday);
            return null;
        });
    }

    /** "yyyy-MM-dd" from "" or y-M-d (AttendantDetailActivity sends a picked date unpadded). */
    static String birthday(String text) throws Fail {
        if (text.isEmpty()) {
            return text;
        }
        if (!text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            throw new Fail("生日格式不正确");
        }
        String[] ymd = text.split("-");
        return String.format("%s-%02d-%02d", ymd[0], Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
    }

    /** The account key a profile field is kept under: hometown/home and signature/introduction by kind. */
    static String key(Map<String, Object> account, String name) {
        boolean attendant = "3".equals(State.str(account.get("wide")));
        switch (name) {
            case "home":
            case "hometown":
                return attendant ? "hometown" : "home";
            case "introduction":
            case "signature":
                return attendant ? "signature" : "introduction";
            default:
                return name;
        }
    }

    static Object field(Map<String, Object> account, String name) {
        return account.get(key(account, name));
    }

    private static Map<String, Object> person(Table accounts, String id) throws Fail {
        Map<String, Object> a = accounts.find(id);
        if (a == null) {
            throw new Fail("该用户不存在");
        }
        return a;
    }

    /** The profile fields of FlighterBean that the settings screens read. */
    private static Map<String, Object> profile(Map<String, Object> a) {
        return State.row("id", a.get("id"), "partnerId", a.get("id"), "userName", a.get("userName"),
                "sex", a.get("sex"), "birthday", a.get("birthday"), "horoscope", a.get("horoscope"),
                "hometown", field(a, "hometown"), "signature", field(a, "signature"), "hobbies", a.get("hobbies"));
    }

    /** The user's avatar (the picture upload.json made its headImage) as {id, path}, the path absolute; or null. */
    private static Map<String, Object> headpic(Backend b, Map<String, Object> a) {
        for (Map<String, Object> p : UploadApi.photos(b, State.id(a), "flighter_header_pic")) {
            if (State.str(p.get("path")).equals(State.str(a.get("headImage")))) {
                return State.row("id", p.get("id"), "path", b.url(State.str(p.get("path"))));
            }
        }
        return null;
    }
}
