// Stand-in for Baidu Push's PushConstants: the broadcast actions and extras the stand-in PushManager sends and PushMessageReceiver reads.
package com.baidu.android.pushservice;

public class PushConstants {

    /** Results of push-service calls (bind), sent to the app's receiver registered for this action. */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** A click on a push notification. */
    public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "method_bind";
    public static final String EXTRA_ERROR_CODE = "error_msg";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";

    public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
    public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";
    public static final String EXTRA_EXTRA = "extra_extra_custom_content";

    /** Bind error: no api key was given (the manifest lacks the api_key meta-data). */
    public static final int ERROR_NO_API_KEY = 10001;
}
