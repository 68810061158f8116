/*
 * Drives CustomNetworkCore against the stub server. A BaseResponse listener stores either the raw
 * answer string or the VolleyError in a field. The asynchronous test polls that field with until.
 * The synchronous test reads it right after the call returns.
 */
package com.evtelio.zbooking.http;

import static com.evtelio.zbooking.Screens.account;
import static com.evtelio.zbooking.Screens.date;
import static com.evtelio.zbooking.Screens.encrypt;
import static com.evtelio.zbooking.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.VolleyError;
import com.evtelio.zbooking.RequestModel.BaseRequest;
import com.evtelio.zbooking.RequestModel.SearchHotelRequestModel;
import com.evtelio.zbooking.ResponseModel.BaseResponse;
import com.evtelio.zbooking.user.NetUser;
import com.evtelio.zbooking.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomNetworkCoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String answered;
    private VolleyError failed;

    /**
     * One listener is shared by both tests. Each test sets only one of the two fields.
     */
    private final BaseResponse listener = new BaseResponse() {
        @Override
        public void onResponse(String response) {
            answered = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            failed = error;
        }
    };

    @Test
    public void aFailedSignInAgainReachesTheCaller() {
        // the saved password was changed on another device: the expired session cannot be renewed
        NetUser user = new NetUser();
        user.username = account().getString("email");
        // The stored password differs from the account's, so the renewal login the core attempts
        // is refused.
        user.password = encrypt("changed1");
        SharePreferenceUtils.saveUserInfo(app, user);
        // An empty parameter map is enough: only the URL and the stored user matter for this call.
        new CustomNetworkCore(app).requestByJson(new BaseRequest() {
            public Map<String, Object> getParams() {
                return new HashMap<>();
            }

            public String getUrl() {
                return RequestUrl.addHostAddress(RequestUrl.GET_USER_INFO);
            }

            public String getTag() {
                return "userInfo";
            }
        }, listener);
        until(() -> failed != null);
        // The refusal must reach the listener as a VolleyError whose JSON body carries
        // ERR_ACCOUNT_LOGIN.
        assertEquals(ErrorCode.ERR_ACCOUNT_LOGIN, ErrorCode.getJsonObject(failed).optInt("code"));
    }

    @Test
    public void aSyncRequestHandsOnTheAnswer() {
        SearchHotelRequestModel search = new SearchHotelRequestModel();
        search.checkInTime = date(1);
        search.checkOutTime = date(2);
        search.latitude = 22.5335;
        search.longitude = 114.0575;
        // syncRequest has delivered the answer when it returns, so the next line needs no wait.
        new CustomNetworkCore(app).syncRequest(search, listener);
        // The answer string is the failure message. String.valueOf keeps a null answer readable
        // instead of throwing.
        assertTrue(String.valueOf(answered), answered.contains("深圳会展中心酒店"));
    }
}
