package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's payment SDK (no registry serves it; a billing service). It takes no money and holds no
 * key: every pay() answers unpaid, with the status the caller reads as "user cancelled" (6001).
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Answers at once, unpaid (callers run it off the main thread, as the real call blocks). */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
