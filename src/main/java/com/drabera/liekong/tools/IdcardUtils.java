/*
 * Checks 18-digit resident identity numbers and reads fields out of them. validateCard tests, in
 * this order: length, that the first 17 characters are digits, the two-digit province prefix
 * against the table built in the static block, the birth date at positions 7 to 14 through
 * isPastDate, and last the weighted checksum. The getters only slice the string, so they expect a
 * number that has already passed validateCard.
 */
package com.drabera.liekong.tools;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 居民身份证号（18 位，GB 11643）：省份代码、出生日期、ISO 7064 MOD 11-2 校验位，以及从号码读出的信息
 */
public class IdcardUtils {

    /**
     * One weight per position of the first 17 digits; their weighted sum modulo 11 picks the
     * expected check character.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by that remainder: remainder 0 expects '1', remainder 2 expects 'X', and remainder
     * 10 expects '2'.
     */
    private static final String CHECK_CHARS = "10X98765432";

    /** 号码前两位 → 省份 */
    private static final Map<String, String> PROVINCES = new HashMap<String, String>();

    static {
        String[] codes = {"11", "北京", "12", "天津", "13", "河北", "14", "山西", "15", "内蒙古",
                "21", "辽宁", "22", "吉林", "23", "黑龙江", "31", "上海", "32", "江苏", "33", "浙江",
                "34", "安徽", "35", "福建", "36", "江西", "37", "山东", "41", "河南", "42", "湖北",
                "43", "湖南", "44", "广东", "45", "广西", "46", "海南", "50", "重庆", "51", "四川",
                "52", "贵州", "53", "云南", "54", "西藏", "61", "陕西", "62", "甘肃", "63", "青海",
                "64", "宁夏", "65", "新疆", "71", "台湾", "81", "香港", "82", "澳门"};
        // Entries are read in pairs of code then name, so the array must keep an even length.
        for (int i = 0; i < codes.length; i += 2) {
            PROVINCES.put(codes[i], codes[i + 1]);
        }
    }

    /** 18 位、前 17 位为数字、省份代码有效、出生日期真实且不晚于今天、校验位正确（x 按 X 算） */
    public static boolean validateCard(String card) {
        if (card == null || card.length() != 18) {
            return false;
        }
        String body = card.substring(0, 17);
        // The digit check runs before the parseInt calls below, so those calls cannot throw
        // NumberFormatException.
        if (!body.matches("\\d{17}") || !PROVINCES.containsKey(card.substring(0, 2))) {
            return false;
        }
        if (!isPastDate(Integer.parseInt(card.substring(6, 10)),
                Integer.parseInt(card.substring(10, 12)), Integer.parseInt(card.substring(12, 14)))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        // For example, a weighted sum of 145 leaves 145 % 11 = 2, so the last character must be
        // 'X' or 'x'.
        return Character.toUpperCase(card.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
    }

    private static boolean isPastDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Non-lenient mode makes an impossible date, such as month 13 or 30 February, fail instead
        // of rolling over into the next month.
        c.setLenient(false);
        // Clearing zeroes the time of day, so the date stands for its midnight and today itself
        // counts as not in the future.
        c.clear();
        c.set(year, month - 1, day);
        try {
            // Forces the fields to be checked; a non-lenient Calendar reports a bad date here, not
            // in set.
            c.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return false;
        }
        return !c.after(Calendar.getInstance());
    }

    /** 性别：第 17 位奇数为 "M"（男），偶数为 "F"（女） */
    public static String getGenderByIdCard(String card) {
        // Reads the 17th character, the last one before the check character; for example '3' gives
        // M and '4' gives F.
        return (card.charAt(16) - '0') % 2 == 1 ? "M" : "F";
    }

    /** 出生年，如 "1990" */
    public static String getYearByIdCard(String card) {
        return card.substring(6, 10);
    }

    /** 出生月，两位，如 "03" */
    public static String getMonthByIdCard(String card) {
        return card.substring(10, 12);
    }

    /** 籍贯省份名；代码不认识时为 null */
    public static String getProvinceByIdCard(String card) {
        return PROVINCES.get(card.substring(0, 2));
    }
}
