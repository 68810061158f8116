// Billing stand-in for the UnionPay payment plugin's screen: shows nothing and returns the answer UPPayAssistEx chose.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(UPPayAssistEx.PAY_RESULT, getIntent().getStringExtra(UPPayAssistEx.PAY_RESULT));
        setResult(RESULT_OK, data);
        finish();
    }
}
