/*
 * Pulls the status code out of a raw payment result string by simple text search.
 */
package com.drabera.liekong.models;

import android.text.TextUtils;

/**
 * 支付宝支付结果，原文形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private static final String KEY = "resultStatus={";

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // Example: for "resultStatus={9000};memo={}" the key is found at 0, start moves past the
        // key's opening brace, and end is the next closing brace, leaving "9000".
        int start = rawResult.indexOf(KEY);
        if (start < 0) {
            return;
        }
        start += KEY.length();
        // Searching from start skips braces that belong to earlier keys.
        int end = rawResult.indexOf('}', start);
        // With no closing brace, the rest of the string is taken.
        resultStatus = end < 0 ? rawResult.substring(start) : rawResult.substring(start, end);
    }

    /** 9000 成功，8000 待确认，其余为失败或取消；原文没有此项时为 null */
    public String getResultStatus() {
        return resultStatus;
    }
}
