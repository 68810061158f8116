// Billing stand-in for the WeChat SDK's WXAPIFactory: its IWXAPI makes no payment; a PayReq is answered errCode -2
// (cancelled) in the app's <package>.wxapi.WXPayEntryActivity unless a test's own setTestAnswer chose another errCode.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String EXTRA_ERR_CODE = "_wxapi_standin_errcode";
    private static final int ERR_CANCEL = -2;
    private static final int ERR_COMM = -1;

    private static Integer sNextErrCode;

    /** For tests only: the errCode the next pay request answers (0 paid, -1 failed); used once. */
    public static synchronized void setTestAnswer(int errCode) {
        sNextErrCode = errCode;
    }

    private static synchronized int takeAnswer() {
        int errCode = sNextErrCode == null ? ERR_CANCEL : sNextErrCode;
        sNextErrCode = null;
        return errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {

        private final Context mContext;

        StandInApi(Context context) {
            mContext = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq pay = (PayReq) req;
            int errCode = pay.prepayId == null || pay.prepayId.length() == 0 ? ERR_COMM : takeAnswer();
            Intent intent = new Intent();
            intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_COMM);
            handler.onResp(resp);
            return true;
        }
    }
}
