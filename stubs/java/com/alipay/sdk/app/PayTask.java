// Billing stand-in for the Alipay SDK's PayTask: no payment is made; pay() answers "cancelled" (resultStatus 6001)
// unless a test's own call to setTestAnswer chose another status for the next payment.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "6001";

    private static String sNextResultStatus;

    /** activity: the screen paying (the stand-in shows no payment screen). */
    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next pay() answers (e.g. "9000" paid, "4000" failed); used once. */
    public static synchronized void setTestAnswer(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    private static synchronized String takeAnswer() {
        String status = sNextResultStatus == null ? CANCELLED : sNextResultStatus;
        sNextResultStatus = null;
        return status;
    }

    /** Blocking; returns "resultStatus={..};memo={};result={}" (the app reads only the status). */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        // Unlike the Alipay SDK, which runs the payment, any non-empty order here takes the queued
        // test answer, 6001 by default.
        String status = orderInfo == null || orderInfo.length() == 0 ? "4000" : takeAnswer();
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
