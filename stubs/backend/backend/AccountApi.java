// Stand-in for the app's HTTP backend, which can't be had: sign-in endpoints (SMS codes, register, log in,
// find password, first profile).
package backend;

import java.util.Map;

/**
 * Table "account", one row per user:
 * id; wide ("1" fan, "2" fan who applied, "3" attendant, "4" leader); phone (the login name);
 * password = md5(plain); createTime; and the profile under the names the app's forms send:
 * userName, sex ("1" male, "2" female), birthday (yyyy-MM-dd), horoscope (display name),
 * home, introduction (the fan form) and, for attendants, hometown, signature, post, nation, hobbies,
 * airportBase (the attendant form). Never reply with the row itself: it holds the password.
 */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Backend b) {
        Table accounts = b.db.table("account");

        // SENDSMS (registering): a code for a phone; RegisterActivity does not read the reply.
        b.on("kongjie/json/sms/sendsms.json", c -> {
            b.db.newSmsCode(phone(c.p("mobile")));
            return null;
        });

        // SENDSMSPASSWORD (SMS login, finding the password): a code for a phone that has an account.
        b.on("kongjie/json/sms/sendsmspassword.json", c -> {
            String phone = phone(c.p("mobile"));
            if (accounts.first("phone", phone) == null) {
                throw new Fail("该手机号尚未注册");
            }
            b.db.newSmsCode(phone);
            return null;
        });

        // REGISTERACCOUNT: a new fan, welcomed by a system message; phonenumber, vlidatenum (the SENDSMS code),
        // password (plain).
        b.on("kongjie/json/part/registeraccount.json", c -> {
            String phone = phone(c.p("phonenumber"));
            if (accounts.first("phone", phone) != null) {
                throw new Fail("该手机号已注册,请直接登录");
            }
            String password = password(c.p("password"));
            code(b, phone, c.p("vlidatenum"));
            Map<String, Object> a = accounts.insert(State.row("wide", "1", "phone", phone,
                    "password", State.md5(password), "createTime", State.now(),
                    "userName", "空新粉" + phone.substring(phone.length() - 4), "sex", "", "birthday", "",
                    "horoscope", "", "home", "", "introduction", ""));
            MessageApi.addSysMessage(b, State.id(a), "欢迎注册", "注册成功，欢迎加入！");
            return user(a);
        });

        // REGISTERORLOGINACCOUNT: logintype "2" password login, "1" SMS-code login; loginName (or mobile).
        b.on("kongjie/json/part/registerorloginaccount.json", c -> {
            String phone = phone(c.p("loginName").isEmpty() ? c.p("mobile") : c.p("loginName"));
            Map<String, Object> a = accounts.first("phone", phone);
            if (a == null) {
                throw new Fail("该手机号尚未注册");
            }
            if ("1".equals(c.p("logintype"))) {
                code(b, phone, c.p("password"));
                b.db.signedInBySms(State.id(a), c.p("password"));
            } else if (!State.md5(c.p("password")).equalsIgnoreCase(State.str(a.get("password")))) {
                throw new Fail("密码错误");
            }
            return user(a);
        });

        // FINDPASSWORD: phonenumber, vlidatenum (the SENDSMSPASSWORD code), password (the new one, plain).
        b.on("kongjie/json/part/findpassword.json", c -> {
            String phone = phone(c.p("phonenumber"));
            Map<String, Object> a = accounts.first("phone", phone);
            if (a == null) {
                throw new Fail("该手机号尚未注册");
            }
            String password = password(c.p("password"));
            code(b, phone, c.p("vlidatenum"));
            a.put("password", State.md5(password));
            return user(a);
        });

        // SAVEFANINFO: the signed-in user's profile from the fan form.
        b.on("kongjie/json/fan/saveFanInfo.json", c -> {
            Map<String, Object> a = c.user();
            if (c.p("userName").trim().isEmpty()) {
                throw new Fail("昵称不能为空");
            }
            String birthday = SettingsApi.birthday(c.p("birthday"));
            for (String key : new String[]{"userName", "sex", "horoscope", "home", "introduction"}) {
                a.put(key, key.equals("userName") ? c.p(key).trim() : c.p(key));
            }
            a.put("birthday", birthday);
            if (c.params.containsKey("interest")) { // AttendantDetailActivity's 爱好
                a.put("hobbies", c.p("interest"));
            }
            return null;
        });
    }

    /** What UserBean reads. */
    private static Map<String, Object> user(Map<String, Object> account) {
        return State.row("id", account.get("id"), "wide", account.get("wide"));
    }

    private static String phone(String text) throws Fail {
        String phone = text.trim();
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号码");
        }
        return phone;
    }

    private static String password(String plain) throws Fail {
        if (plain.length() < 6 || plain.length() > 15) {
            throw new Fail("密码长度为6~15位");
        }
        return plain;
    }

    /** Uses up the phone's pending SMS code, or refuses. */
    private static void code(Backend b, String phone, String code) throws Fail {
        if (!b.db.useSmsCode(phone, code.trim())) {
            throw new Fail("验证码错误或已失效");
        }
    }
}
