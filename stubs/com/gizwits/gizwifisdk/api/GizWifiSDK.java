/*
 * Stand-in for the Wi-Fi SDK (com.gizwits.gizwifisdk.api): the maker's SDK is closed and not served.
 * The calls the module makes, with only the SDK's own behaviour; the cloud behind it is GizCloud,
 * and the devices in range and on the LAN are kept here in memory. Answers reach the listener later
 * on the main looper, never inside the call.
 */
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class GizWifiSDK {
    /**
     * getVersion returns this fixed string in this stub, whereas the SDK reports the version of
     * its own build.
     */
    private static final String VERSION = "1.0.0";
    private static GizWifiSDK instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final GizCloud cloud = new GizCloud();
    private volatile GizWifiSDKListener listener;
    private Context context;
    private String appSecret;
    private final Set<String> productKeys = new HashSet<>();
    private final Map<String, String> productSecrets = new HashMap<>();
    private Map<String, String> cloudServiceInfo = new HashMap<>();
    private String lastLoginUid;
    private boolean lanDisabled;
    private int lanAddresses;
    private final List<DeviceInRange> inRange = new ArrayList<>();
    private final List<GizWifiDevice> lan = new ArrayList<>();
    private Runnable onboardingTimeout;
    private Runnable onboardingReach;
    private int bleSN;
    private final Map<Integer, BleRun> bleRuns = new HashMap<>();

    /** A device in configuration mode: what it tells about itself and the SSID of its own SoftAP. */
    private static class DeviceInRange {
        String mac, productKey, productName, softAPSSID;
        GizWifiGAgentType type;
    }

    /** A BluFi onboarding request: the device's MAC from its advertisement, and whom to bind it to. */
    private static class BleRun {
        String mac, ssid, bindUid;
    }

    public static synchronized GizWifiSDK sharedInstance() {
        if (instance == null) {
            instance = new GizWifiSDK();
        }
        return instance;
    }

    public String getVersion() {
        return VERSION;
    }

    public void setListener(GizWifiSDKListener listener) {
        this.listener = listener;
    }

    GizWifiSDKListener getListener() {
        return listener;
    }

    public void disableLog() {
        SDKLog.disable();
    }

    // ---- start ----

    public void startWithAppID(Context context, String appID, List<String> specialProductKeys, ConcurrentHashMap<String, String> cloudServiceInfo) {
        start(context, appID, null, specialProductKeys, null, cloudServiceInfo);
    }

    public void startWithAppID(Context context, String appID, List<String> specialProductKeys, ConcurrentHashMap<String, String> cloudServiceInfo, boolean autoSetDeviceDomain) {
        start(context, appID, null, specialProductKeys, null, cloudServiceInfo);
    }

    public void startWithAppID(Context context, String appID, String appSecret, List<String> specialProductKeys, ConcurrentHashMap<String, String> cloudServiceInfo, boolean autoSetDeviceDomain) {
        start(context, appID, appSecret, specialProductKeys, null, cloudServiceInfo);
    }

    public void startWithAppInfo(Context context, ConcurrentHashMap<String, String> appInfo, List<ConcurrentHashMap<String, String>> productInfo, ConcurrentHashMap<String, String> cloudServiceInfo, boolean autoSetDeviceDomain) {
        List<String> keys = new ArrayList<>();
        Map<String, String> secrets = new HashMap<>();
        for (Map<String, String> product : productInfo) {
            keys.add(product.get("productKey"));
            secrets.put(product.get("productKey"), product.get("productSecret"));
        }
        start(context, appInfo.get("appId"), appInfo.get("appSecret"), keys, secrets, cloudServiceInfo);
    }

    private void start(Context context, String appID, String appSecret, List<String> keys, Map<String, String> secrets, Map<String, String> cloudInfo) {
        if (TextUtils.isEmpty(appID)) {
            answer(l -> l.didNotifyEvent(GizEventType.GizEventSDK, null, GizWifiErrorCode.GIZ_SDK_APPID_INVALID, GizWifiErrorCode.GIZ_SDK_APPID_INVALID.name()));
            return;
        }
        this.context = context;
        this.appSecret = TextUtils.isEmpty(appSecret) ? null : appSecret;
        productKeys.clear();
        if (keys != null) {
            productKeys.addAll(keys);
        }
        productSecrets.clear();
        if (secrets != null) {
            productSecrets.putAll(secrets);
        }
        this.cloudServiceInfo = cloudInfo == null ? new HashMap<String, String>() : new HashMap<>(cloudInfo);
        MessageHandler.getSingleInstance().makeHandler();
        SDKLog.d("started appID " + appID + ", product keys " + productKeys);
        answer(l -> l.didNotifyEvent(GizEventType.GizEventSDK, null, GizWifiErrorCode.GIZ_SDK_START_SUCCESS, GizWifiErrorCode.GIZ_SDK_START_SUCCESS.name()));
    }

    // ---- accounts ----

    public void userLogin(String username, String password) {
        GizCloud.Account a = cloud.find(username);
        if (TextUtils.isEmpty(username)) {
            answer(l -> l.didUserLogin(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, null, null));
        } else if (a == null) {
            answer(l -> l.didUserLogin(GizWifiErrorCode.GIZ_CLOUD_USER_NOT_EXIST, null, null));
        } else if (!a.password.equals(password)) {
            answer(l -> l.didUserLogin(GizWifiErrorCode.GIZ_CLOUD_PASSWORD_WRONG, null, null));
        } else {
            lastLoginUid = a.info.uid;
            String token = cloud.newToken(a.info.uid);
            answer(l -> l.didUserLogin(GizWifiErrorCode.GIZ_SDK_SUCCESS, a.info.uid, token));
        }
    }

    public void requestSendPhoneSMSCode(String appSecret, String phone) {
        if (this.appSecret != null && !this.appSecret.equals(appSecret)) {
            answer(l -> l.didRequestSendPhoneSMSCode(GizWifiErrorCode.GIZ_CLOUD_APPSECRET_INVALID, null));
        } else if (TextUtils.isEmpty(phone)) {
            answer(l -> l.didRequestSendPhoneSMSCode(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, null));
        } else {
            cloud.sendCode(phone);
            String token = cloud.newToken(null);
            answer(l -> l.didRequestSendPhoneSMSCode(GizWifiErrorCode.GIZ_SDK_SUCCESS, token));
        }
    }

    /** Stand-in only: the SMS code the cloud sent last, which a person would read on the phone. */
    public String lastSentSMSCode() {
        return cloud.lastSmsCode;
    }

    public void registerUser(String username, String password, String code, GizUserAccountType type) {
        GizWifiErrorCode result;
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else if (cloud.find(username) != null) {
            result = GizWifiErrorCode.GIZ_CLOUD_USERNAME_TAKEN;
        } else if (type == GizUserAccountType.GizUserPhone && !cloud.codeMatches(username, code)) {
            result = GizWifiErrorCode.GIZ_CLOUD_CODE_INVALID;
        } else {
            GizCloud.Account a = cloud.add(username, password, type);
            String token = cloud.newToken(a.info.uid);
            answer(l -> l.didRegisterUser(GizWifiErrorCode.GIZ_SDK_SUCCESS, a.info.uid, token));
            return;
        }
        answer(l -> l.didRegisterUser(result, null, null));
    }

    public void changeUserPassword(String token, String oldPassword, String newPassword) {
        GizCloud.Account a = cloud.byToken(token);
        GizWifiErrorCode result;
        if (a == null) {
            result = GizWifiErrorCode.GIZ_CLOUD_TOKEN_INVALID;
        } else if (!a.password.equals(oldPassword)) {
            result = GizWifiErrorCode.GIZ_CLOUD_PASSWORD_WRONG;
        } else if (TextUtils.isEmpty(newPassword)) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else {
            a.password = newPassword;
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        answer(l -> l.didChangeUserPassword(result));
    }

    public void resetPassword(String account, String code, String newPassword, GizUserAccountType type) {
        GizCloud.Account a = cloud.find(account);
        GizWifiErrorCode result;
        if (TextUtils.isEmpty(newPassword) || type == GizUserAccountType.GizUserNormal) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else if (a == null) {
            result = GizWifiErrorCode.GIZ_CLOUD_USER_NOT_EXIST;
        } else if (type == GizUserAccountType.GizUserPhone && !cloud.codeMatches(account, code)) {
            result = GizWifiErrorCode.GIZ_CLOUD_CODE_INVALID;
        } else {
            a.password = newPassword;
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        answer(l -> l.didChangeUserPassword(result));
    }

    public void getUserInfo(String token) {
        GizCloud.Account a = cloud.byToken(token);
        if (a == null) {
            answer(l -> l.didGetUserInfo(GizWifiErrorCode.GIZ_CLOUD_TOKEN_INVALID, null));
        } else {
            answer(l -> l.didGetUserInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, a.info));
        }
    }

    public void changeUserInfo(String token, String account, String code, GizUserAccountType type, GizUserInfo info) {
        GizCloud.Account a = cloud.byToken(token);
        GizCloud.Account owner = cloud.find(account);
        GizWifiErrorCode result;
        if (a == null) {
            result = GizWifiErrorCode.GIZ_CLOUD_TOKEN_INVALID;
        } else if (owner != null && owner != a) {
            result = GizWifiErrorCode.GIZ_CLOUD_USERNAME_TAKEN;
        } else if (!TextUtils.isEmpty(account) && type == GizUserAccountType.GizUserPhone && !cloud.codeMatches(account, code)) {
            result = GizWifiErrorCode.GIZ_CLOUD_CODE_INVALID;
        } else {
            if (!TextUtils.isEmpty(account)) {
                cloud.setAccount(a, account, type);
            }
            if (info != null) {
                a.info.name = info.name;
                a.info.birthday = info.birthday;
                a.info.address = info.address;
                a.info.remark = info.remark;
                if (info.userGender != null) {
                    a.info.userGender = info.userGender;
                }
            }
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        answer(l -> l.didChangeUserInfo(result));
    }

    public void getCurrentCloudService() {
        ConcurrentHashMap<String, String> info = new ConcurrentHashMap<>();
        // Where no openAPIInfo or siteInfo was passed at start, this stub falls back to made-up
        // local hosts on port 80, whereas the SDK reports the domains of its real cloud service.
        putDomain(info, "openAPI", cloudServiceInfo.get("openAPIInfo"), "openapi.cloud.local");
        putDomain(info, "site", cloudServiceInfo.get("siteInfo"), "site.cloud.local");
        answer(l -> l.didGetCurrentCloudService(GizWifiErrorCode.GIZ_SDK_SUCCESS, info));
    }

    /** "host" or "host:port" into {name}Domain and {name}Port; port 80 where none is given. */
    private static void putDomain(Map<String, String> info, String name, String hostPort, String defaultHost) {
        String host = TextUtils.isEmpty(hostPort) ? defaultHost : hostPort;
        String port = "80";
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = host.substring(colon + 1);
            host = host.substring(0, colon);
        }
        info.put(name + "Domain", host);
        info.put(name + "Port", port);
    }

    public void channelIDBind(String token, String channelID, String alias, GizPushType type) {
        GizCloud.Account a = cloud.byToken(token);
        GizWifiErrorCode result;
        if (a == null) {
            result = GizWifiErrorCode.GIZ_CLOUD_TOKEN_INVALID;
        } else if (TextUtils.isEmpty(channelID)) {
            result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
        } else {
            a.channels.put(channelID, type + " " + alias);
            SDKLog.d("push channel " + channelID + " (" + type + ", alias " + alias + ") bound to " + a.info.uid);
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        answer(l -> l.didChannelIDBind(result));
    }

    public void channelIDUnBind(String token, String channelID) {
        GizCloud.Account a = cloud.byToken(token);
        GizWifiErrorCode result;
        if (a == null) {
            result = GizWifiErrorCode.GIZ_CLOUD_TOKEN_INVALID;
        } else if (a.channels.remove(channelID) == null) {
            result = GizWifiErrorCode.GIZ_CLOUD_CHANNEL_NOT_BOUND;
        } else {
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        answer(l -> l.didChannelIDUnBind(result));
    }

    public void userFeedback(String contactInfo, String feedbackInfo, boolean sendLog) {
        cloud.keepFeedback(contactInfo, feedbackInfo, sendLog);
    }

    // ---- devices ----

    /** Stand-in only: a device in configuration mode comes in range of the phone. */
    public void putDeviceInRange(String mac, String productKey, String productName, GizWifiGAgentType type, String softAPSSID) {
        DeviceInRange d = new DeviceInRange();
        d.mac = mac;
        d.productKey = productKey;
        d.productName = productName;
        d.type = type;
        d.softAPSSID = softAPSSID;
        inRange.add(d);
    }

    public void disableLAN(boolean disabled) {
        lanDisabled = disabled;
        SDKLog.d("LAN discovery " + (disabled ? "off" : "on"));
    }

    public void bindRemoteDevice(String uid, String token, String mac, String productKey, String productSecret) {
        if (!cloud.isTokenOf(uid, token)) {
            answer(l -> l.didBindDevice(GizWifiErrorCode.GIZ_CLOUD_TOKEN_INVALID, null));
        } else if (TextUtils.isEmpty(mac) || TextUtils.isEmpty(productKey)) {
            answer(l -> l.didBindDevice(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, null));
        } else if (productSecrets.containsKey(productKey) && !productSecrets.get(productKey).equals(productSecret)) {
            answer(l -> l.didBindDevice(GizWifiErrorCode.GIZ_CLOUD_PRODUCT_SECRET_INVALID, null));
        } else {
            String did = cloud.didFor(mac, productKey);
            cloud.bind(uid, did);
            answer(l -> l.didBindDevice(GizWifiErrorCode.GIZ_SDK_SUCCESS, did));
        }
    }

    public void unbindDevice(String uid, String token, String did) {
        GizWifiErrorCode result;
        if (!cloud.isTokenOf(uid, token)) {
            result = GizWifiErrorCode.GIZ_CLOUD_TOKEN_INVALID;
        } else if (!cloud.unbind(uid, did)) {
            result = GizWifiErrorCode.GIZ_CLOUD_DEVICE_NOT_BOUND;
        } else {
            result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
        }
        answer(l -> l.didUnbindDevice(result, did));
    }

    public void getBoundDevices(String uid, String token, List<String> specialProductKeys) {
        if (!cloud.isTokenOf(uid, token)) {
            answer(l -> l.didDiscovered(GizWifiErrorCode.GIZ_CLOUD_TOKEN_INVALID, new ArrayList<GizWifiDevice>()));
            return;
        }
        Set<String> keys = new HashSet<>(productKeys);
        keys.addAll(specialProductKeys);
        List<GizWifiDevice> list = new ArrayList<>();
        for (String did : cloud.boundTo(uid)) {
            String[] device = cloud.deviceOf(did);
            list.add(report(device[0], device[1], uid, lanDisabled ? null : onLan(device[0], device[1])));
        }
        if (!lanDisabled) {
            for (GizWifiDevice d : lan) {
                String did = cloud.didOf(d.macAddress, d.productKey);
                if (keys.contains(d.productKey) && (did == null || !cloud.isBound(uid, did))) {
                    list.add(report(d.macAddress, d.productKey, uid, d));
                }
            }
        }
        answer(l -> l.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, list));
    }

    private GizWifiDevice onLan(String mac, String productKey) {
        for (GizWifiDevice d : lan) {
            if (Utils.isMacEqual(d.macAddress, mac) && Objects.equals(d.productKey, productKey)) {
                return d;
            }
        }
        return null;
    }

    /** A device as the SDK reports it to uid: the cloud's did and binding, and its LAN entry if given. */
    private GizWifiDevice report(String mac, String productKey, String uid, GizWifiDevice lanEntry) {
        GizWifiDevice d = new GizWifiDevice();
        d.macAddress = mac;
        d.productKey = productKey;
        d.did = cloud.didOf(mac, productKey);
        d.isBind = d.did != null && uid != null && cloud.isBound(uid, d.did);
        if (lanEntry != null) {
            d.productName = lanEntry.productName;
            d.ipAddress = lanEntry.ipAddress;
            d.isLAN = true;
            d.netStatus = GizWifiDeviceNetStatus.GizDeviceOnline;
        }
        return d;
    }

    /** The device has taken the network and joins the LAN; bound to bindUid when it is given. */
    private GizWifiDevice joinLan(String mac, String productKey, String productName, String ssid, String bindUid) {
        GizWifiDevice joined = new GizWifiDevice();
        joined.macAddress = mac;
        joined.productKey = productKey;
        joined.productName = productName;
        // The address is made up here, counting from .100 and wrapping after 150 joins, whereas
        // the SDK reports the IP address the device actually has on the LAN.
        joined.ipAddress = "192.168.1." + (100 + lanAddresses++ % 150);
        lan.remove(onLan(mac, productKey));
        lan.add(joined);
        SDKLog.d("device " + mac + " joined " + ssid + " at " + joined.ipAddress);
        if (bindUid != null) {
            cloud.bind(bindUid, cloud.didFor(mac, productKey));
        }
        return report(mac, productKey, bindUid, joined);
    }

    // ---- onboarding ----

    public void setDeviceOnboarding(String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix, int timeout, List<GizWifiGAgentType> types) {
        onboard(ssid, key, mode, softAPSSIDPrefix, timeout, types, null);
    }

    public void setDeviceOnboardingByBind(String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix, int timeout, List<GizWifiGAgentType> types) {
        onboard(ssid, key, mode, softAPSSIDPrefix, timeout, types, lastLoginUid);
    }

    public void setDeviceOnboardingEncrypt(String token, String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix, int timeout, List<GizWifiGAgentType> types, boolean isBind) {
        if (TextUtils.isEmpty(token)) {
            answer(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, null));
            return;
        }
        onboard(ssid, key, mode, softAPSSIDPrefix, timeout, types, isBind ? lastLoginUid : null);
    }

    /**
     * The key argument is never used in this stub, whereas the SDK sends the Wi-Fi password to the
     * device along with the SSID so that it can join the network.
     */
    private void onboard(final String ssid, String key, GizWifiConfigureMode mode, String prefix, int timeout, List<GizWifiGAgentType> types, final String bindUid) {
        if (TextUtils.isEmpty(ssid)) {
            answer(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_PARAM_INVALID, null));
            return;
        }
        if (onboardingTimeout != null) {
            answer(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING, null));
            return;
        }
        DeviceInRange target = null;
        for (DeviceInRange d : inRange) {
            boolean reached = mode == GizWifiConfigureMode.GizWifiSoftAP
                    ? d.softAPSSID != null && d.softAPSSID.startsWith(prefix == null ? "" : prefix)
                    : types == null || types.isEmpty() || types.contains(d.type);
            if (reached) {
                target = d;
                break;
            }
        }
        SDKLog.d(mode + " onboarding to " + ssid + (target == null ? ", no device reached" : ", reaching " + target.mac));
        onboardingTimeout = () -> {
            endOnboarding();
            tell(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT, null));
        };
        main.postDelayed(onboardingTimeout, timeout * 1000L);
        if (target != null) {
            final DeviceInRange device = target;
            onboardingReach = () -> {
                endOnboarding();
                inRange.remove(device);
                GizWifiDevice joined = joinLan(device.mac, device.productKey, device.productName, ssid, bindUid);
                tell(l -> l.didSetDeviceOnboarding(GizWifiErrorCode.GIZ_SDK_SUCCESS, joined));
            };
            // In this stub, a matching device in range always succeeds after a fixed one second,
            // whereas with the SDK success depends on the device really joining the network within
            // the timeout.
            main.postDelayed(onboardingReach, 1000);
        }
    }

    private void endOnboarding() {
        if (onboardingTimeout != null) {
            main.removeCallbacks(onboardingTimeout);
        }
        if (onboardingReach != null) {
            main.removeCallbacks(onboardingReach);
        }
        onboardingTimeout = null;
        onboardingReach = null;
    }

    public void stopDeviceOnboarding() {
        endOnboarding();
        if (!bleRuns.isEmpty()) {
            bleRuns.clear();
            BlufiManage.getInstance(context).stopConfig();
        }
    }

    public void setDeviceOnboardingEspBleDeploy(String ssid, String rawSsid, String key, String rawKey, String uuid, int timeout, boolean isBind) {
        BleRun run = new BleRun();
        for (EspBluetoothDevice d : SDKEventManager.getInstance().getBleDevices()) {
            if (Utils.isMacEqual(d.getAddress(), uuid)) {
                run.mac = d.mac;
            }
        }
        run.ssid = ssid;
        run.bindUid = isBind ? lastLoginUid : null;
        int sn = ++bleSN;
        bleRuns.put(sn, run);
        BlufiManage.getInstance(context).startConfigDevice(ssid, key, uuid, sn, timeout);
    }

    /** The BluFi device has taken the network: the run is over and ends as a success. */
    void onBleConfigSent() {
        BlufiManage blufi = BlufiManage.getInstance(context);
        blufi.stopConfig();
        blufi.callBack(GizWifiErrorCode.GIZ_SDK_SUCCESS);
    }

    /** BlufiManage's result for request sn, through MessageHandler. */
    void onBleConfigResult(GizWifiErrorCode result, int sn) {
        BleRun run = bleRuns.remove(sn);
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && run != null) {
            GizWifiDevice joined = joinLan(run.mac, null, null, run.ssid, run.bindUid);
            tell(l -> l.didSetDeviceOnboarding(result, joined));
        } else {
            tell(l -> l.didSetDeviceOnboarding(result, null));
        }
    }

    // ---- answers ----

    private void answer(final Consumer<GizWifiSDKListener> call) {
        main.post(() -> tell(call));
    }

    private void tell(Consumer<GizWifiSDKListener> call) {
        GizWifiSDKListener l = listener;
        if (l != null) {
            call.accept(l);
        }
    }
}
