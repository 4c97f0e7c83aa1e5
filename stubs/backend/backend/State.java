// Stand-in for the app's HTTP backend, which can't be had: the replacement's in-memory state and its helpers.
package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/** Tables of rows, uploaded files and SMS codes. Reached through Backend.db, under the Backend's lock. */
public final class State {
    /** The salt of bi.password = md5(md5(plain) + SALT). */
    public static final String SALT = "36488455";

    private final Map<String, Table> tables = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Set<String>> smsSignIns = new HashMap<>();
    private final Random random = new SecureRandom();
    private int nextFile = 1;

    /**
     * Forgets everything, then fills the tables from the seed: {"table": [row, ...], ...}.
     * Table objects survive (emptied), so endpoint files may hold on to them.
     */
    void load(String seedJson) {
        for (Table t : tables.values()) {
            t.clear();
        }
        files.clear();
        smsCodes.clear();
        smsSignIns.clear();
        nextFile = 1;
        Map<String, List<Map<String, Object>>> seed = new Gson().fromJson(seedJson,
                new TypeToken<Map<String, List<Map<String, Object>>>>() { }.getType());
        for (Map.Entry<String, List<Map<String, Object>>> t : seed.entrySet()) {
            for (Map<String, Object> r : t.getValue()) {
                table(t.getKey()).insert(new LinkedHashMap<>(r));
            }
        }
    }

    /** The table of this name, made empty on first use. */
    public Table table(String name) {
        return tables.computeIfAbsent(name, Table::new);
    }

    /** Keeps an uploaded file; returns its path (e.g. "upload/12.jpg"), served by GET at BaseUrl + path. */
    public String store(byte[] bytes, String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot).toLowerCase();
        String path = "upload/" + (nextFile++) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
        files.put(path, bytes);
        return path;
    }

    /** A stored file's bytes, or null. */
    public byte[] file(String path) {
        return files.get(path);
    }

    /** Makes a fresh 6-digit code for the phone, keeps it and prints it (there is no SMS gateway). */
    public String newSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
        return code;
    }

    /** The code last sent to the phone and not yet used, or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True when code is the phone's pending code; a matching code is used up. */
    public boolean useSmsCode(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /**
     * Records an SMS sign-in. The app then keeps md5(code) as the user's password hash and sends
     * bi.password = md5(md5(code) + SALT), so Call.user() accepts that hash too, until reset.
     */
    public void signedInBySms(String accountId, String code) {
        smsSignIns.computeIfAbsent(accountId, k -> new LinkedHashSet<>()).add(md5(code));
    }

    /** The password hashes a form call of this account may be salted from: its password, then SMS sign-ins. */
    public List<String> passwordHashes(Map<String, Object> account) {
        List<String> hashes = new ArrayList<>();
        hashes.add(str(account.get("password")));
        Set<String> sms = smsSignIns.get(str(account.get("id")));
        if (sms != null) {
            hashes.addAll(sms);
        }
        return hashes;
    }

    // ---- helpers for endpoint files ----

    /** A page of rows, as PaginationSupport reads it; params curPage (1-based, default 1), pageSize (default 10). */
    public static Map<String, Object> page(List<?> rows, Call c) {
        int size = positive(c.p("pageSize"), 10);
        int cur = positive(c.p("curPage"), 1);
        int total = rows.size();
        int from = (int) Math.min(total, (long) (cur - 1) * size);
        int to = Math.min(total, from + size);
        return row("items", new ArrayList<>(rows.subList(from, to)), "totalCount", total,
                "curPage", cur, "pageSize", size, "totalPage", (total + size - 1) / size);
    }

    /** A row (or any reply object) from key, value, key, value, ... */
    public static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A value as text: "" for null. */
    public static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /** A row's id as text. */
    public static String id(Map<String, Object> row) {
        return str(row.get("id"));
    }

    /** Lower-case hex MD5 of the UTF-8 bytes, like the app's MD5Util.md5Hex. */
    public static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The current time as the app shows times: "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int positive(String text, int otherwise) {
        try {
            int n = Integer.parseInt(text.trim());
            return n > 0 ? n : otherwise;
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
