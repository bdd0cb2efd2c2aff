/*
 * Tests the account calls of RNToNativeEventMoudle. Each test sends a call name with a JS-style
 * argument object, idles, and checks the JSON that reached the success or error callback or the
 * emitted events. Most tests start the SDK and log in first. Several chain results, feeding a uid,
 * a token or lastSentSMSCode into the next call's arguments. Error codes are compared as
 * GizWifiErrorCode.getResult values.
 */
package com.gizwits.gizwifisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class AccountsTest extends ModuleHarness {

    /**
     * The numeric code an enum constant stands for, as it appears in the "code" and "errorCode"
     * fields of replies.
     */
    private int code(GizWifiErrorCode c) {
        return c.getResult();
    }

    @Test
    public void startWithAppIDAnswersTheStartCallbackAndEmitsTheEvent() throws Exception {
        // Event notifications are registered before start(), so the start result is the first
        // entry in events.
        assertTrue(call("registerEventNotifications", "{}"));
        start();
        // The start callback receives two arguments, null first and the result map second.
        assertEquals("[null,{\"errorCode\":" + code(GizWifiErrorCode.GIZ_SDK_START_SUCCESS)
                + ",\"description\":\"GIZ_SDK_START_SUCCESS\"}]", success.last());
        assertEquals("GizSDKEventNotifications {\"GizEventSDK\":{\"errorCode\":" + code(GizWifiErrorCode.GIZ_SDK_START_SUCCESS)
                + ",\"description\":\"GIZ_SDK_START_SUCCESS\"}}", events.get(0));
    }

    @Test
    public void startWithoutAppIDEmitsTheErrorButNeverAnswersTheStartCallback() throws Exception {
        call("startWithAppID", "{appID: '', appSecret: '', specialProductKeys: []}");
        // The error event comes later, so this polls: up to 50 rounds of 10 ms sleep plus idle,
        // about half a second, stopping as soon as any event arrives.
        for (int i = 0; i < 50 && events.isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(events.get(0).contains("GIZ_SDK_APPID_INVALID"));
        // An invalid appID is reported only as an event; the start callback gets nothing.
        assertTrue(success.got.isEmpty());
    }

    @Test
    public void productSecretsPairWithProductKeysByPosition() throws Exception {
        start();
        JSONObject user = login("100");
        // Every bind uses product key pk-b and differs only in the secret appended. sec-a is
        // expected to be rejected and sec-b accepted, since secrets pair with product keys by
        // position.
        String bind = "{uid: '" + user.getString("uid") + "', token: '" + user.getString("token") + "', mac: 'AABBCCDDEEFF', productKey: 'pk-b', productSecret: ";
        call("bindRemoteDevice", bind + "'sec-a'}");
        idle();
        assertEquals(code(GizWifiErrorCode.GIZ_CLOUD_PRODUCT_SECRET_INVALID), success.lastJson().getInt("code"));
        call("bindRemoteDevice", bind + "'sec-b'}");
        idle();
        assertTrue(success.lastJson().has("did"));
    }

    @Test
    public void requestSendVerifyCodeNeedsTheStartAppSecret() throws Exception {
        start();
        // The appSecret must equal the one start() used. A matching call answers code 0 with a
        // token, and any other secret gives GIZ_CLOUD_APPSECRET_INVALID.
        call("requestSendVerifyCode", "{appSecret: 'app-secret', phone: '101'}");
        idle();
        assertEquals(0, success.lastJson().getInt("code"));
        assertTrue(success.lastJson().has("token"));
        call("requestSendVerifyCode", "{appSecret: 'other', phone: '101'}");
        idle();
        assertEquals(code(GizWifiErrorCode.GIZ_CLOUD_APPSECRET_INVALID), success.lastJson().getInt("code"));
    }

    @Test
    public void registerUserByPhoneNeedsTheCodeSentToIt() throws Exception {
        start();
        call("requestSendVerifyCode", "{appSecret: 'app-secret', phone: '102'}");
        idle();
        // A wrong code is refused, and the code actually sent to phone 102 is then read back from
        // the SDK for the second try.
        call("registerUser", "{userName: '102', password: 'pw', accountType: 1, verifyCode: 'bad'}");
        idle();
        assertEquals(code(GizWifiErrorCode.GIZ_CLOUD_CODE_INVALID), success.lastJson().getInt("code"));
        call("registerUser", "{userName: '102', password: 'pw', accountType: 1, verifyCode: '"
                + GizWifiSDK.sharedInstance().lastSentSMSCode() + "'}");
        idle();
        assertFalse(success.lastJson().getString("uid").isEmpty());
        assertFalse(success.lastJson().getString("token").isEmpty());
    }

    @Test
    public void accountTypeSelectsUserNameEmailOrNormal() throws Exception {
        start();
        // accountType 2 registers the name as an email, and omitting accountType registers a plain
        // user name. getUserInfo then reports the first under "email" and the second under
        // "username".
        call("registerUser", "{userName: 'ann@x.test', password: 'pw', accountType: 2}");
        // Both registrations are queued before a single idle, which runs them in call order.
        call("registerUser", "{userName: 'bob', password: 'pw'}");
        idle();
        call("userLogin", "{userName: 'ann@x.test', password: 'pw'}");
        idle();
        call("getUserInfo", "{token: '" + success.lastJson().getString("token") + "'}");
        idle();
        assertEquals("ann@x.test", success.lastJson().getString("email"));
        call("userLogin", "{userName: 'bob', password: 'pw'}");
        idle();
        call("getUserInfo", "{token: '" + success.lastJson().getString("token") + "'}");
        idle();
        assertEquals("bob", success.lastJson().getString("username"));
    }

    @Test
    public void userLoginChecksThePassword() throws Exception {
        start();
        String uid = login("103").getString("uid");
        call("userLogin", "{userName: '103', password: 'pw'}");
        idle();
        assertEquals(uid, success.lastJson().getString("uid"));
        call("userLogin", "{userName: '103', password: 'wrong'}");
        idle();
        assertEquals(code(GizWifiErrorCode.GIZ_CLOUD_PASSWORD_WRONG), success.lastJson().getInt("code"));
        call("userLogin", "{userName: 'nobody', password: 'pw'}");
        idle();
        assertEquals(code(GizWifiErrorCode.GIZ_CLOUD_USER_NOT_EXIST), success.lastJson().getInt("code"));
    }

    @Test
    public void emptyUidOrTokenCountsAsFailure() throws Exception {
        // The module's private SDK listener is taken by reflection so a login result with an empty
        // token can be fed in directly. The reply then carries only code and description, with no
        // uid or token.
        Field field = RNToNativeEventMoudle.class.getDeclaredField("listener");
        field.setAccessible(true);
        GizWifiSDKListener listener = (GizWifiSDKListener) field.get(module);
        call("userLogin", "{userName: 'x', password: 'y'}");
        listener.didUserLogin(GizWifiErrorCode.GIZ_SDK_SUCCESS, "uid-1", "");
        assertEquals("{\"code\":0,\"description\":\"GIZ_SDK_SUCCESS\"}", success.last());
        call("registerUser", "{userName: 'x', password: 'y'}");
        listener.didRegisterUser(GizWifiErrorCode.GIZ_SDK_SUCCESS, "", "token-1");
        assertEquals("{\"code\":0,\"description\":\"GIZ_SDK_SUCCESS\"}", success.last());
    }

    @Test
    public void changeUserPasswordThenResetPasswordByPhone() throws Exception {
        start();
        String token = login("104").getString("token");
        call("changeUserPassword", "{token: '" + token + "', oldPassword: 'wrong', newPassword: 'pw2'}");
        idle();
        assertEquals(code(GizWifiErrorCode.GIZ_CLOUD_PASSWORD_WRONG), success.lastJson().getInt("code"));
        call("changeUserPassword", "{token: '" + token + "', oldPassword: 'pw', newPassword: 'pw2'}");
        idle();
        assertEquals(0, success.lastJson().getInt("code"));
        // Resetting by phone needs a freshly sent code; the final login proves the new password
        // took effect.
        call("requestSendVerifyCode", "{appSecret: 'app-secret', phone: '104'}");
        idle();
        call("resetPassword", "{userName: '104', accountType: 1, newPassword: 'pw3', verifyCode: '"
                + GizWifiSDK.sharedInstance().lastSentSMSCode() + "'}");
        idle();
        assertEquals(0, success.lastJson().getInt("code"));
        call("userLogin", "{userName: '104', password: 'pw3'}");
        idle();
        assertTrue(success.lastJson().has("token"));
    }

    @Test
    public void getUserInfoAndChangeUserInfoWithGenderMapping() throws Exception {
        start();
        String token = login("105").getString("token");
        call("getUserInfo", "{token: '" + token + "'}");
        idle();
        assertEquals("105", success.lastJson().getString("phone"));
        assertEquals("Unknown", success.lastJson().getString("gender"));
        // Each pair is the gender number sent and the name getUserInfo reports: 0 is Male, 1 is
        // Female, and any other value such as 7 is Unknown.
        String[][] genders = {{"0", "Male"}, {"1", "Female"}, {"7", "Unknown"}};
        for (String[] g : genders) {
            call("changeUserInfo", "{token: '" + token + "', additionalInfo: {name: 'Ann', gender: " + g[0] + "}}");
            idle();
            assertEquals(0, success.lastJson().getInt("code"));
            call("getUserInfo", "{token: '" + token + "'}");
            idle();
            assertEquals(g[1], success.lastJson().getString("gender"));
        }
        // This change sends no gender, and the expected gender afterwards is Unknown. getUserInfo
        // is queued before the idle, so one idle runs both calls in order.
        call("changeUserInfo", "{token: '" + token + "', userName: 'ann', accountType: 0, additionalInfo: {remark: 'r'}}");
        call("getUserInfo", "{token: '" + token + "'}");
        idle();
        JSONObject info = success.lastJson();
        assertEquals("ann", info.getString("username"));
        assertEquals("r", info.getString("remark"));
        assertEquals("Unknown", info.getString("gender"));
        call("getUserInfo", "{token: 'bad'}");
        idle();
        assertEquals(code(GizWifiErrorCode.GIZ_CLOUD_TOKEN_INVALID), success.lastJson().getInt("code"));
    }

    @Test
    public void getCurrentCloudServiceSplitsTheStartDomains() throws Exception {
        start();
        // An empty argument string is accepted for this call. The reply's openAPI domain and port
        // are expected as separate fields, "api.test" and "8443".
        call("getCurrentCloudService", "");
        idle();
        JSONObject cloud = success.lastJson();
        assertEquals("api.test", cloud.getString("openAPIDomain"));
        assertEquals("8443", cloud.getString("openAPIPort"));
        assertTrue(cloud.has("siteDomain") && cloud.has("sitePort"));
    }

    @Test
    public void channelIDBindAndUnbindEachAnswerTheirOwnCallback() throws Exception {
        start();
        String token = login("106").getString("token");
        // The first call carries its own success callback, which is checked to get exactly one
        // answer. Later calls answer the harness success callback instead.
        Calls bind = new Calls();
        call("channelIDBind", "{token: '" + token + "', channelId: 'c1', alias: 'a', pushType: 2, isBind: true}", error, bind);
        idle();
        assertEquals(0, bind.lastJson().getInt("code"));
        // Without isBind the call unbinds. That is why the repeated call fails with
        // GIZ_CLOUD_CHANNEL_NOT_BOUND.
        call("channelIDBind", "{token: '" + token + "', channelId: 'c1'}");
        idle();
        assertEquals(1, bind.got.size());
        assertEquals(0, success.lastJson().getInt("code"));
        call("channelIDBind", "{token: '" + token + "', channelId: 'c1'}");
        idle();
        assertEquals(code(GizWifiErrorCode.GIZ_CLOUD_CHANNEL_NOT_BOUND), success.lastJson().getInt("code"));
    }

    @Test
    public void userFeedbackReachesTheCloudWithoutAnAnswer() throws Exception {
        start();
        // Cleared so the start answer does not count; userFeedback is expected to answer neither
        // callback.
        success.got.clear();
        assertTrue(call("userFeedback", "{contactInfo: 'ann@x.test', feedbackInfo: 'lamp blinks', sendLog: true}"));
        idle();
        assertTrue(success.got.isEmpty());
        boolean kept = false;
        // Passes if any SDK log message holds the contact and feedback joined by ": ".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(SDKLog.TAG)) {
            kept |= item.msg.contains("ann@x.test: lamp blinks");
        }
        assertTrue(kept);
        assertNull(error.last());
    }
}
