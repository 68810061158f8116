// Stand-in for Baidu Push's PushManager: no push service; startWork binds at once with ids generated on this device
// and sends the bind result to the app's receivers declared in the manifest for PushConstants.ACTION_RECEIVE.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

public class PushManager {

    private static String sAppId;
    private static String sUserId;
    private static String sChannelId;

    /**
     * Binds this device to the push service for the app identified by apiKey (loginType 0: api key).
     * The result reaches the app's PushMessageReceiver.onBind through an explicit broadcast.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        Context app = context.getApplicationContext();
        // loginType is never read, and any non-empty apiKey binds, since no server checks the key
        // as Baidu Push does.
        int errorCode = TextUtils.isEmpty(apiKey) ? PushConstants.ERROR_NO_API_KEY : 0;
        synchronized (PushManager.class) {
            if (errorCode == 0 && sUserId == null) {
                // One binding per installation run: the same ids on every later startWork.
                sAppId = digits(UUID.randomUUID(), 7);
                sUserId = digits(UUID.randomUUID(), 18);
                sChannelId = digits(UUID.randomUUID(), 19);
            }
        }
        Intent query = new Intent(PushConstants.ACTION_RECEIVE);
        query.setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(query, 0);
        for (ResolveInfo info : receivers) {
            Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
            intent.putExtra(PushConstants.EXTRA_ERROR_CODE, errorCode);
            if (errorCode == 0) {
                intent.putExtra(PushConstants.EXTRA_APP_ID, sAppId);
                intent.putExtra(PushConstants.EXTRA_USER_ID, sUserId);
                intent.putExtra(PushConstants.EXTRA_CHANNEL_ID, sChannelId);
            }
            intent.putExtra(PushConstants.EXTRA_REQUEST_ID, digits(UUID.randomUUID(), 10));
            app.sendBroadcast(intent);
        }
    }

    private static String digits(UUID uuid, int length) {
        String n = Long.toString(uuid.getMostSignificantBits() & Long.MAX_VALUE)
                + Long.toString(uuid.getLeastSignificantBits() & Long.MAX_VALUE);
        return n.substring(0, Math.min(length, n.length()));
    }
}
