// Billing stand-in for the UnionPay payment plugin: no payment is made; startPay opens UPPayResultActivity, which returns
// "cancel" under "pay_result" to the caller's onActivityResult (request code 10) unless a test's own setTestAnswer chose another answer.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /** The request code the caller's onActivityResult receives the answer under. */
    private static final int REQUEST_CODE = 10;
    public static final String PAY_RESULT = "pay_result";

    private static String sNextAnswer;

    /** For tests only: the answer of the next startPay ("success", "fail" or "cancel"); used once. */
    public static synchronized void setTestAnswer(String payResult) {
        sNextAnswer = payResult;
    }

    private static synchronized String takeAnswer() {
        String answer = sNextAnswer == null ? "cancel" : sNextAnswer;
        sNextAnswer = null;
        return answer;
    }

    /** tn: the transaction number from the server; mode "00" production, "01" test. */
    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, UPPayResultActivity.class);
        intent.putExtra(PAY_RESULT, tn == null || tn.length() == 0 ? "fail" : takeAnswer());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
