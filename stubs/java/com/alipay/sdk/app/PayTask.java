/*
 * Stand-in for the Alipay SDK, which no registry serves. There is no billing service here: every
 * payment answers unpaid, as a result string in Alipay's resultStatus={..};memo={..};result={..}
 * form with status 4000 (payment failed). Only test code may set answerPaid, to answer 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    /** Test code alone sets this: then a payment answers paid. */
    public static boolean answerPaid = false;

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call; the caller runs it off the main thread. */
    public String pay(String orderInfo, boolean showLoading) {
        Log.i("PayTask", "pay " + orderInfo + (answerPaid ? ": paid" : ": unpaid"));
        if (answerPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={4000};memo={支付未完成};result={}";
    }
}
