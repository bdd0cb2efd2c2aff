/*
 * Bridges JavaScript calls from React Native to the Gizwits Wi-Fi SDK singleton and carries the
 * SDK's asynchronous answers back to JavaScript. Calls arrive either through execute, which maps
 * an action string to a private handler, or through the methods marked @ReactMethod. Most handlers
 * store the JS callback in a per-operation field and then ask the SDK to start the work. Later the
 * SDK calls the GizWifiSDKListener held in the listener field, which reads the matching field and
 * invokes it with a map or an array. The listener is attached in initialize, and SDK results that
 * arrive before that are not routed here; BLE scan results and SDK events go out as device events
 * instead of callbacks.
 */
package com.gizwits.gizwifisdk;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gizwits.gizwifisdk.api.EspBluetoothDevice;
import com.gizwits.gizwifisdk.api.GizUserInfo;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizUserGenderType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.gizwits.gizwifisdk.log.SDKLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RNToNativeEventMoudle extends ReactContextBaseJavaModule {

    /**
     * Appended after a dash to the SDK's own version in getVersion: if the SDK reports V,
     * JavaScript receives "V-1.3.1".
     */
    final String moduleVersion = "1.3.1";
    /**
     * Static but assigned through this in the constructor, so the module built most recently
     * decides which context startWithAppID, the SDK start calls and the event emitters use.
     */
    private static ReactApplicationContext reactContext;
    /**
     * Stays null until initialize runs; the hotspot path of setDeviceOnboardingByBind and
     * startGizwitsHacker call it directly.
     */
    private WifiManager wifiManager;

    /**
     * Each callback field holds the JS callback of the latest request of its kind. A new request
     * of the same kind overwrites it, and the listener method for that kind reads it once the SDK
     * answers. Success and failure both go to this one callback unless a separate error field
     * exists.
     */
    private Callback cbLogin;
    private Callback cbBindRemoteDevice;
    private Callback cbUnbindDevice;
    private Callback cbDiscover;
    private Callback cbSetDeviceOnboarding;
    /**
     * Receives the failure results of every onboarding variant, while cbSetDeviceOnboarding
     * receives the successes; didSetDeviceOnboarding picks between the two by result code.
     */
    private Callback cbSetDeviceOnboardingerr;
    private Callback cbRegisterUser;
    private Callback cbRequestSendVerifyCode;
    /**
     * Written by changeUserPassword and also by resetPassword, so whichever of the two ran last
     * owns the slot that didChangeUserPassword answers.
     */
    private Callback cbChangePassword;
    private Callback cbChannelIDBindInfo;
    private Callback cbChangeUserInfo;
    private Callback cbGetUserInfo;
    private Callback cbCurrentCloudService;

    /**
     * The React context is kept in the static field so that the SDK listener and startWithAppID
     * can reach it.
     */
    public RNToNativeEventMoudle(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public void initialize() {
        // Attaching the listener here is what links SDK results to the callback fields; before
        // initialize, a stored callback has nothing to invoke it.
        Log.e("=========================100","initialize=");
        GizWifiSDK.sharedInstance().setListener(listener);
        // The null check fetches the WifiManager only once from the application context, so a
        // second initialize keeps the first instance.
        if (wifiManager == null) {
            wifiManager = (WifiManager) reactContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Ends any Wi-Fi onboarding still in progress when the React instance is torn down. The
        // callback fields are not cleared here.
        GizWifiSDK.sharedInstance().stopDeviceOnboarding();
    }

    /**
     * Dispatches an action name to its handler and returns true when the name is known, false
     * otherwise. Most actions read their parameters from the first element of arguments, which
     * must be a map: getJSONObject(0) throws JSONException when it is missing or not an object,
     * and that exception leaves execute without any callback being invoked.
     */
    @ReactMethod
    public boolean execute(String action, ReadableArray arguments, final Callback errorCallback, final Callback successCallback) throws JSONException {
        // toArrayList turns the bridge array into plain Java lists and maps, which JSONArray wraps
        // so that the handlers can use the org.json getters.
        JSONArray args = new JSONArray(arguments.toArrayList());

        // Starting the SDK runs on a fresh thread, so execute returns true at once. The outcome
        // comes later through errorCallback, or through didNotifyEvent once the SDK reports a
        // successful start.
        if (action.equals("startWithAppID")) {
            final String jsonstr = args.getJSONObject(0).toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startWithAppID(jsonstr, errorCallback, successCallback);
                }
            }).start();
            return true;
        }

        // Answers on the calling thread; the version string is built locally and needs no SDK
        // callback.
        if (action.equals("getVersion")) {
            getVersion(errorCallback, successCallback);
            return true;
        }

        if (action.equals("userLogin")) {
            JSONObject arg_object = args.getJSONObject(0);
            Log.e("GizWifiDev","errorCallback=" + errorCallback.toString() + ",successCallback:=" + successCallback.toString());
            userLogin(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("requestSendVerifyCode")) {
            JSONObject arg_object = args.getJSONObject(0);
            requestSendVerifyCode(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("registerUser")) {
            JSONObject arg_object = args.getJSONObject(0);
            registerUser(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("changeUserPassword")) {
            JSONObject arg_object = args.getJSONObject(0);
            changeUserPassword(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("resetPassword")) {
            JSONObject arg_object = args.getJSONObject(0);
            resetPassword(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("getUserInfo")) {
            JSONObject arg_object = args.getJSONObject(0);
            getUserInfo(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("changeUserInfo")) {
            JSONObject arg_object = args.getJSONObject(0);
            changeUserInfo(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("getBoundDevices")) {
            // Passed as a JSON string because getBoundDevices parses it again with fastjson, the
            // way JavaScript callers of the @ReactMethod also pass it.
            String arg_object = args.getJSONObject(0).toString();
            getBoundDevices(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("bindRemoteDevice")) {
            JSONObject arg_object = args.getJSONObject(0);
            bindRemoteDevice(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("unbindDevice")) {
            JSONObject arg_object = args.getJSONObject(0);
            unbindDevice(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("setDeviceOnboarding")) {
            // Also passed as text, since setDeviceOnboarding parses with fastjson and reads mode
            // and timeout as boxed integers.
            String arg_object = args.getJSONObject(0).toString();
            setDeviceOnboarding(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("setDeviceOnboardingByBind")) {
            // Unlike the other onboarding actions, this one keeps the org.json object, so missing
            // numbers fall back to 0 instead of failing.
            JSONObject arg_object = args.getJSONObject(0);
            setDeviceOnboardingByBind(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("setDeviceOnboardingDeploy")) {
            // The deploy variant takes text as well and adds the encryption handle and the bind
            // flag to the plain onboarding parameters.
            String arg_object = args.getJSONObject(0).toString();
            setDeviceOnboardingDeploy(arg_object, errorCallback, successCallback);
            return true;
        }

        if (action.equals("registerDeviceListNotifications")) {
            // No arguments are read; the callback only starts receiving discovery results through
            // didDiscovered.
            registerDeviceListNotifications(errorCallback, successCallback);
            return true;
        }


        if (action.equals("getCurrentCloudService")) {
            getCurrentCloudService(errorCallback, successCallback);
            return true;
        }

        if (action.equals("userFeedback")) {
            JSONObject arg_object = args.getJSONObject(0);
            userFeedback(arg_object, errorCallback, successCallback);
            return true;
        }

        // Stops onboarding without invoking either callback passed with this action.
        if (action.equals("stopDeviceOnboarding")) {
            stopDeviceOnboarding();
            return true;
        }

        if (action.equals("disableLan")) {
            // Switches LAN handling with the isDisableLan flag; no callback is stored or invoked.
            JSONObject arg_object = args.getJSONObject(0);
             disableLan(arg_object);
            return true;
        }

        if (action.equals("channelIDBind")) {
            JSONObject arg_object = args.getJSONObject(0);
            channelIDBind(arg_object, errorCallback, successCallback);
            return true;
        }

        // The JS action name registerScanBleDeviceListNotifications maps to
        // registerBleDeviceListNotifications.
        if (action.equals("registerScanBleDeviceListNotifications")) {
            registerBleDeviceListNotifications(errorCallback, successCallback);
            return true;
        }

        if (action.equals("registerEventNotifications")){
            registerEventNotifications(errorCallback,successCallback);
            return true;
        }
        // Any action not matched above falls through to here, and no callback is invoked for it.
        return false;
    }


    private Callback cbGizEventNotification;
    private Callback cbBleNotification;

    /**
     * Set by registerDeviceListNotifications and read by didDiscovered; while it is null,
     * discovery results are built and then dropped.
     */
    private Callback cbNotification;

    /**
     * Set by startWithAppID to the success callback, or to the error callback when success is
     * null; didNotifyEvent invokes it only for the start-success event.
     */
    private Callback cbAppID;

    /**
     * Clearing the field makes didDiscovered stop forwarding device lists until a new
     * registration.
     */
    private void cleanNotification(){
        if (cbNotification != null){
            cbNotification = null;
        }
    }

    private void sendDefaultCallBack(Callback errCallBack,Callback successCallBack,JSONObject dataDict){
    }

    /**
     * Keeps the success callback; a null success callback leaves the previous registration in
     * place.
     */
    private void registerEventNotifications(Callback errCallBack,Callback successCallBack){
        if (successCallBack == null){
            SDKLog.d("moduleContext is null");
            return;
        }
        cbGizEventNotification = successCallBack;
    }

    /**
     * Sends the map as a "GizBleDeviceListNotifications" device event. JavaScript subscribes to it
     * by name, so it can fire any number of times, unlike a stored callback.
     */
    public void callbackBleDevicesNotification(WritableMap writableMap){

        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("GizBleDeviceListNotifications", writableMap);
    }

    /**
     * Sends the map as a "GizSDKEventNotifications" device event, which didNotifyEvent uses for
     * every SDK event.
     */
    public void callbackEventNotification(WritableMap writableMap){
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("GizSDKEventNotifications", writableMap);
    }

    /**
     * Keeps the callback for BLE scans, while didDiscoveredBleDevices delivers its lists through
     * callbackBleDevicesNotification.
     */
    private void registerBleDeviceListNotifications(Callback errCallBack,Callback successCallBack){
        if (successCallBack == null){
            SDKLog.d("moduleContext is null");
            return;
        }
        cbBleNotification = successCallBack;
    }



    //获取插件version
    private void getVersion(Callback errCallBack,Callback successCallBack) {
        // Returns early without touching errCallBack when the success callback is null. Otherwise
        // it answers with a single map {version: "V-1.3.1"}, built from the SDK version V and
        // moduleVersion.
        if (successCallBack == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String version = GizWifiSDK.sharedInstance().getVersion() + "-" + moduleVersion;
        SDKLog.d("version = " + version);
        JSONObject dict = new JSONObject();
        try {
            dict.put("version", version);
            successCallBack.invoke(toWritableMap(dict));
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure is reported as a plain string, not as a {code, description} map.
            errCallBack.invoke("Can't get Version!");
        }
    }

    private void userLogin(JSONObject args, Callback errorCallback, Callback successCallback) {
        // Only the success callback is kept; didUserLogin later sends both the success map and the
        // error map to it.
        if (successCallback == null) {
            SDKLog.d("successCallback is null");
            return;
        }
        // optString yields "" for a missing key, so a login with absent credentials still reaches
        // the SDK, which then answers through didUserLogin.
        String userName = args.optString("userName");
        String password = args.optString("password");
        this.cbLogin = successCallback;
        GizWifiSDK.sharedInstance().userLogin(userName, password);
    }

    //回调返回结果，SDK的监听器在初始化后才开始调用
    private GizWifiSDKListener listener = new GizWifiSDKListener() {
        // Turns each discovered device into a map and wraps the list as {device: [...]}. The list
        // goes to cbNotification only on a successful result, by way of sendResultEvents, so
        // JavaScript receives [null, {device: [...]}].
        @Override
        public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> gizWifiDevices) {
            Log.e("=========================1", "result="+result);
            WritableMap writableMap = Arguments.createMap();
            try {
                WritableArray deviceArray = Arguments.createArray();
                for (GizWifiDevice device : gizWifiDevices) {
                    WritableMap deviceMap = Arguments.createMap();
                    deviceMap.putString("mac", device.getMacAddress());
                    deviceMap.putString("did", device.getDid());
                    deviceMap.putString("productKey", device.getProductKey());
                    deviceMap.putString("productName", device.getProductName());
                    deviceMap.putString("ip", device.getIPAddress());
                    deviceMap.putString("passcode", device.getPasscode());
                    deviceMap.putBoolean("isConnected", device.isConnected());
                    deviceMap.putBoolean("isOnline", device.isOnline());
                    deviceMap.putBoolean("isLAN", device.isLAN());
                    deviceMap.putBoolean("isDisabled", device.isDisabled());
                    deviceMap.putString("remark", device.getRemark());
                    deviceMap.putString("alias", device.getAlias());
                    deviceMap.putBoolean("isBind", device.isBind());
                    deviceMap.putBoolean("isProductDefined", device.isProductDefined());
                    deviceMap.putBoolean("isSubscribed", device.isSubscribed());
                    // Flattened to a number: 1 for a central-control product, 0 for any other
                    // product type.
                    deviceMap.putInt("type", (device.getProductType() == GizWifiDeviceType.GizDeviceCenterControl ? 1 : 0));
                    // Network status as a number: GizDeviceOnline gives 1, GizDeviceControlled
                    // gives 2, and every other status gives 0.
                    deviceMap.putInt("netStatus", (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOnline ? 1 : (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled ? 2 : 0)));
                    deviceArray.pushMap(deviceMap);
                }
                writableMap.putArray("device", deviceArray);
                // The device array is built before this check, so without a registration or on a
                // failed result the work is discarded and nothing reaches JavaScript.
                if (cbNotification == null || result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    SDKLog.d("notifyModuleContext is null");
                    return;
                }
                // Any exception while building a device map is caught below and only printed, so a
                // faulty device stops the whole delivery.
                sendResultEvents(cbNotification, writableMap, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didDiscoveredBleDevices(GizWifiErrorCode result, List<EspBluetoothDevice> deviceList) {
            Log.e("=========================2", "deviceList=" + "result="+result);
            WritableMap writableMap = Arguments.createMap();
            try {
                WritableArray devicesArray = Arguments.createArray();
                for (EspBluetoothDevice espBluetoothDevice : deviceList) {
                    WritableMap deviceMap = Arguments.createMap();
                    deviceMap.putString("uuid", espBluetoothDevice.bluetoothDevice.getAddress());
                    deviceMap.putString("mac", espBluetoothDevice.mac);
                    deviceMap.putString("name", espBluetoothDevice.bluetoothDevice.getName());
                    devicesArray.pushMap(deviceMap);
                }
                writableMap.putArray("devices", devicesArray);
                callbackBleDevicesNotification(writableMap);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
            Log.e("=========================88", "result="+result);
            JSONObject jsonObject = new JSONObject();
            try {
                if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                    jsonObject.put("code", result.getResult());
                    jsonObject.put("description", result.name());
                    callBackSDKError(cbLogin, jsonObject);
                } else {
                    jsonObject.put("uid", uid);
                    jsonObject.put("token", token);
                    sendResultEvent(cbLogin, jsonObject, null, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didBindDevice(GizWifiErrorCode result, String did) {
            Log.e("=========================3", "did=" + did+"result="+result);
            JSONObject jsonObject = new JSONObject();
            try {
                if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS || TextUtils.isEmpty(did)) {
                    jsonObject.put("code", result.getResult());
                    jsonObject.put("description", result.name());
                    callBackSDKError(cbBindRemoteDevice, jsonObject);
                } else {
                    jsonObject.put("did", did);
                    sendResultEvent(cbBindRemoteDevice, jsonObject, null, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didUnbindDevice(GizWifiErrorCode result, String did) {
            Log.e("=========================4", "did=" + did+"result="+result);
            JSONObject jsonObject = new JSONObject();
            try {
                if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS || TextUtils.isEmpty(did)) {
                    jsonObject.put("code", result.getResult());
                    jsonObject.put("description", result.name());
                    callBackSDKError(cbUnbindDevice, jsonObject);
                } else {
                    jsonObject.put("did", did);
                    sendResultEvent(cbUnbindDevice, jsonObject, null, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didSetDeviceOnboarding(GizWifiErrorCode result, GizWifiDevice device) {
            try {
                // Both branches only log; the branch keeps device.toString() from running on a
                // null device.
                if (device != null){
                    Log.e("=========================didSetDeviceOnboarding", "device=" + device.toString()+"result="+result);
                    }else{
                        Log.e("=========================didSetDeviceOnboarding","device="+device+"result="+result);
                    }
                WritableMap resultMap = Arguments.createMap();
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    // The success branch reads device without a null check; an exception here is
                    // caught at the end and printed.
                    SDKLog.d("didSetDeviceOnboarding" + result + " " + device.getMacAddress());
                    WritableMap deviceMap = Arguments.createMap();
                    deviceMap.putString("mac", device.getMacAddress());
                    deviceMap.putString("did", device.getDid());
                    deviceMap.putString("productKey", device.getProductKey());
                    deviceMap.putString("productName", device.getProductName());
                    deviceMap.putString("ip", device.getIPAddress());
                    deviceMap.putString("passcode", device.getPasscode());
                    deviceMap.putBoolean("isConnected", device.isConnected());
                    deviceMap.putBoolean("isOnline", device.isOnline());
                    deviceMap.putBoolean("isLAN", device.isLAN());
                    deviceMap.putBoolean("isDisabled", device.isDisabled());
                    deviceMap.putString("remark", device.getRemark());
                    deviceMap.putString("alias", device.getAlias());
                    deviceMap.putBoolean("isBind", device.isBind());
                    deviceMap.putBoolean("isProductDefined", device.isProductDefined());
                    deviceMap.putBoolean("isSubscribed", device.isSubscribed());
                    deviceMap.putInt("type", (device.getProductType() == GizWifiDeviceType.GizDeviceCenterControl ? 1 : 0));
                    deviceMap.putInt("netStatus", (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceOnline ? 1 : (device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled ? 2 : 0)));
                    resultMap.putMap("device", deviceMap);
                    // The map is built before the field is checked, so with no registered success
                    // callback the result is dropped after it has been built.
                    if (cbSetDeviceOnboarding == null) {return;}
                    cbSetDeviceOnboarding.invoke(resultMap);
                }else {
                    Log.e("=========================didSetDeviceOnboarding", "cbSetDeviceOnboardingerr=" + cbSetDeviceOnboardingerr+"result.getResult()="+result.getResult()+" result.name()="+result.name());
                    resultMap.putInt("code",result.getResult());
                    resultMap.putString("description",result.name());
                    if (cbSetDeviceOnboardingerr == null) {return;}
                    cbSetDeviceOnboardingerr.invoke(resultMap);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
            Log.e("=========================6", "result="+result);
            JSONObject jsonObject = new JSONObject();
            try {
                if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                    jsonObject.put("code", result.getResult());
                    jsonObject.put("description", result.name());
                    callBackSDKError(cbRegisterUser, jsonObject);
                } else {
                    jsonObject.put("uid", uid);
                    jsonObject.put("token", token);
                    sendResultEvent(cbRegisterUser, jsonObject, null, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
            Log.e("=========================7", "result="+result);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", result.getResult());
                jsonObject.put("description", result.name());
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    jsonObject.put("token", token);
                    if (cbRequestSendVerifyCode != null) {
                        sendResultEvent(cbRequestSendVerifyCode, jsonObject, null, false);
                    } else {
                        SDKLog.d("module context is null");
                    }
                } else {
                    if (cbRequestSendVerifyCode != null) {
                        callBackSDKError(cbRequestSendVerifyCode, jsonObject);
                    } else {
                        SDKLog.d("module context is null");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didChangeUserPassword(GizWifiErrorCode result) {
            Log.e("=========================8", "result="+result);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", result.getResult());
                jsonObject.put("description", result.name());
                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    sendResultEvent(cbChangePassword, jsonObject, null, false);
                } else {
                    callBackSDKError(cbChangePassword, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didChannelIDBind(GizWifiErrorCode result) {
            Log.e("=========================9", "result="+result);
            super.didChannelIDBind(result);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", result.getResult());
                jsonObject.put("description", result.name());
                if (result ==GizWifiErrorCode.GIZ_SDK_SUCCESS){
                    sendResultEvent(cbChannelIDBindInfo, jsonObject, null, false);
                }else {
                    callBackSDKError(cbChannelIDBindInfo, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didChannelIDUnBind(GizWifiErrorCode result) {
            Log.e("=========================10", "result="+result);
            super.didChannelIDUnBind(result);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", result.getResult());
                jsonObject.put("description", result.name());
                if (result ==GizWifiErrorCode.GIZ_SDK_SUCCESS){
                    sendResultEvent(cbChannelIDBindInfo, jsonObject, null, false);
                }else {
                    callBackSDKError(cbChannelIDBindInfo, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didChangeUserInfo(GizWifiErrorCode result) {
            Log.e("=========================11", "result=" + result);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", result.getResult());
                jsonObject.put("description", result.name());
                if (result ==GizWifiErrorCode.GIZ_SDK_SUCCESS){
                    sendResultEvent(cbChangeUserInfo, jsonObject, null, false);
                }else {
                    callBackSDKError(cbChangeUserInfo, jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID, String eventMessage) {
            try {
                Log.e("=========================didNotifyEvent", "eventMessage="+eventMessage +"eventType="+eventType);
                WritableMap resultMap = Arguments.createMap();
                resultMap.putInt("errorCode",eventID.getResult());
                resultMap.putString("description",eventID.name());
                SDKLog.d("eventType: "+eventType+", resultmap: "+resultMap);
                WritableMap infoMap = Arguments.createMap();
                infoMap.putMap(eventType.name(),resultMap);
                callbackEventNotification(infoMap);
                if (cbAppID == null)
                    return;
                // The numeric results are compared, not the enum constants, so any constant that
                // carries the same number also counts as a start success.
                if (eventID.getResult() ==  GizWifiErrorCode.GIZ_SDK_START_SUCCESS.getResult()){
                    sendResultEvents(cbAppID, resultMap, null, false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void didGetUserInfo(GizWifiErrorCode result, GizUserInfo userInfo) {
            Log.e("=========================13","GizWifiErrorCode="+result);
            JSONObject jsonObject = new JSONObject();
            try {
                if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS || userInfo == null) {
                    jsonObject.put("code", result.getResult());
                    jsonObject.put("description", result.name());
                    callBackSDKError(cbGetUserInfo, jsonObject);
                } else {
                    jsonObject.put("uid", userInfo.getUid());
                    jsonObject.put("username", userInfo.getUsername());
                    jsonObject.put("email", userInfo.getEmail());
                    jsonObject.put("phone", userInfo.getPhone());
                    jsonObject.put("isAnonymous", userInfo.isAnonymous());
                    jsonObject.put("name", userInfo.getName());
                    // The gender enum becomes text: male gives "Male", female gives "Female", and
                    // every other value gives "Unknown".
                    if (userInfo.getUserGender().equals(GizUserGenderType.GizUserGenderMale)) {
                        jsonObject.put("gender", "Male");
                    } else {
                        if (userInfo.getUserGender().equals(GizUserGenderType.GizUserGenderFemale)) {
                            jsonObject.put("gender", "Female");
                        } else {
                            jsonObject.put("gender", "Unknown");
                        }
                    }
                    jsonObject.put("birthday", userInfo.getBirthday());
                    jsonObject.put("address",userInfo.getAddress());
                    jsonObject.put("remark", userInfo.getRemark());
                    sendResultEvent(cbGetUserInfo, jsonObject, null, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> cloudServiceInfo) {
            Log.e("=========================14","GizWifiErrorCode="+result);
            JSONObject jsonObject = new JSONObject();
            try {
                if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS || cloudServiceInfo == null) {
                    jsonObject.put("code", result.getResult());
                    jsonObject.put("description", result.name());
                    callBackSDKError(cbCurrentCloudService, jsonObject);
                } else {
                    jsonObject.put("openAPIDomain", cloudServiceInfo.get("openAPIDomain"));
                    jsonObject.put("openAPIPort", cloudServiceInfo.get("openAPIPort"));
                    jsonObject.put("siteDomain", cloudServiceInfo.get("siteDomain"));
                    jsonObject.put("sitePort", cloudServiceInfo.get("sitePort"));
                    sendResultEvent(cbCurrentCloudService, jsonObject, null, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };


    @ReactMethod
    public void startWithAppID(final String args, final Callback errorCallback, final Callback successCallback) {
        Log.e("=========================startWithAppID", "argss received");
        try {
            com.alibaba.fastjson.JSONObject params = com.alibaba.fastjson.JSONObject.parseObject(args);
            SDKLog.d("args====ok");
            String appID = params.getString("appID");
            SDKLog.d("argss====appID :" + appID);
            com.alibaba.fastjson.JSONArray specialProductKeys;
            com.alibaba.fastjson.JSONObject cloudServiceInfo = null;
            com.alibaba.fastjson.JSONArray specialProductKeySecrets;
            // Set before any other parsing, so even a request that fails afterwards replaces the
            // previous start callback.
            cbAppID = successCallback!=null?successCallback:errorCallback;
            if (params.containsKey("cloudServiceInfo")){
                cloudServiceInfo = params.getJSONObject("cloudServiceInfo");
            }
            // The request must carry a specialProductKeys array, though it may be empty. Without
            // it this line throws, the catch at the end tells the error callback, and the SDK is
            // not started. An empty array is treated like no keys.
            if (!params.getJSONArray("specialProductKeys").isEmpty()){
                specialProductKeys = params.getJSONArray("specialProductKeys");
            }else {
                specialProductKeys = null;
            }
            // autoSetDeviceDomain and disableLog default to false when their keys are absent.
            boolean autoSetDeviceDomain = false;
            if (params.containsKey("autoSetDeviceDomain")){
                autoSetDeviceDomain = params.getBoolean("autoSetDeviceDomain");
            }
            boolean disableLog = false;
            if (params.containsKey("disableLog")){
                disableLog = params.getBoolean("disableLog");
            }
            if (params.containsKey("specialProductKeySecrets")){
                specialProductKeySecrets = params.getJSONArray("specialProductKeySecrets");
            }else {
                specialProductKeySecrets = null;
            }
            ConcurrentHashMap<String, String> cloudServiceInfoMap = null;
            // Only the openAPIInfo, siteInfo and pushInfo entries are copied, each as a string;
            // other keys of cloudServiceInfo are dropped.
            if (cloudServiceInfo != null){
                cloudServiceInfoMap = new ConcurrentHashMap<String, String>();
                if (cloudServiceInfo.containsKey("openAPIInfo")){
                    cloudServiceInfoMap.put("openAPIInfo", cloudServiceInfo.getString("openAPIInfo"));
                }
                if (cloudServiceInfo.containsKey("siteInfo")){
                    cloudServiceInfoMap.put("siteInfo", cloudServiceInfo.getString("siteInfo"));
                }
                if (cloudServiceInfo.containsKey("pushInfo")){
                    cloudServiceInfoMap.put("pushInfo", cloudServiceInfo.getString("pushInfo"));
                }
            }
            // Only entries that are strings are kept, so ["pk1", 5] becomes ["pk1"].
            List specialProductKeyList = new ArrayList<String>();
            if (specialProductKeys != null) {
                for (int i = 0; i < specialProductKeys.size(); i++) {
                    if (specialProductKeys.get(i) instanceof String) {
                        specialProductKeyList.add(specialProductKeys.get(i));
                    }
                }
            }
            // Secrets are paired with product keys by position. Keys ["a","b"] with secrets
            // ["s1","s2"] give [{productKey:a, productSecret:s1}, {productKey:b,
            // productSecret:s2}]. The keys array must therefore have an entry at every index where
            // the secrets array holds a string.
            List secretList = new ArrayList<ConcurrentHashMap<String, String>>();
            if (specialProductKeySecrets != null) {
                for (int j = 0; j < specialProductKeySecrets.size(); j++) {
                    if (specialProductKeySecrets.get(j) instanceof String ) {
                        ConcurrentHashMap map = new ConcurrentHashMap<String, String>();
                        map.put("productKey", specialProductKeys.getString(j));
                        map.put("productSecret", specialProductKeySecrets.getString(j));
                        secretList.add(map);
                    }
                }
            }
            // Logging is turned off before the SDK is started, so the start itself is not logged.
            if (disableLog){
                GizWifiSDK.sharedInstance().disableLog();
            }
            // When autoSetDeviceDomain is false, the request must carry appSecret, possibly empty:
            // getString returns null for a missing key, isEmpty then throws, and the catch reports
            // to errorCallback.
            if (!autoSetDeviceDomain){
                if (params.getString("appSecret").isEmpty()){
                    // An empty appSecret starts the SDK with the app ID alone;
                    // specialProductKeySecrets is then ignored.
                    GizWifiSDK.sharedInstance().startWithAppID(reactContext, appID, specialProductKeyList, cloudServiceInfoMap, autoSetDeviceDomain);
                }else {
                    String appSecret = params.getString("appSecret");
                    // Given a secret and a secrets array, the SDK starts with the app info map and
                    // the paired key/secret list. The plain product key list is not passed in that
                    // case.
                    if (specialProductKeySecrets != null) {
                        ConcurrentHashMap appInfo = new ConcurrentHashMap<String,String>();
                        appInfo.put("appId",appID);
                        appInfo.put("appSecret",appSecret);
                        GizWifiSDK.sharedInstance().startWithAppInfo(reactContext,appInfo,secretList,cloudServiceInfoMap,autoSetDeviceDomain);
                        // Returning here keeps the secret-based startWithAppID below from starting
                        // the SDK a second time.
                        return;
                    }
                    GizWifiSDK.sharedInstance().startWithAppID(reactContext, appID, appSecret, specialProductKeyList, cloudServiceInfoMap, autoSetDeviceDomain);
                }
            }else {
                // With autoSetDeviceDomain true, the four-argument start is used, so appSecret and
                // any product secrets are ignored.
                GizWifiSDK.sharedInstance().startWithAppID(reactContext,appID,specialProductKeyList,cloudServiceInfoMap);
            }

        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.d("args==== :" + e.getMessage());
            // The message is plain text, "Can't start SDK: " followed by the exception message,
            // not a {code, description} map.
            if (errorCallback != null) errorCallback.invoke("Can't start SDK: " + e.getMessage());
        }
    }

    /**
     * The callback is stored for binding and unbinding alike.
     */
    private void channelIDBind(JSONObject obj, Callback errorCallback, Callback successCallback) {
        // A null success callback ends the request before the SDK is called, and errorCallback is
        // not used.
        if (successCallback == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String token = obj.optString("token");
        String channelID = obj.optString("channelId");
        boolean isNeedBind = obj.optBoolean("isBind");
        cbChannelIDBindInfo = successCallback;
        if (isNeedBind){
            // pushType 0 selects Baidu, 1 JiGuang and 2 AWS. Any other number keeps the JiGuang
            // default, and a missing pushType reads as 0 and so selects Baidu.
            int pushType = obj.optInt("pushType");
            String alias = obj.optString("alias");
            GizPushType type =GizPushType.GizPushJiGuang;
            switch (pushType){
                case 0:
                    type = GizPushType.GizPushBaiDu;
                    break;
                case 1:
                    type = GizPushType.GizPushJiGuang;
                    break;
                case 2:
                    type = GizPushType.GizPushAWS;
                    break;
            }
            GizWifiSDK.sharedInstance().channelIDBind(token,channelID,alias,type);
        }else {
            GizWifiSDK.sharedInstance().channelIDUnBind(token,channelID);
        }
    }

    private void disableLan(JSONObject object){
        // A missing isDisableLan reads as false, so the call turns LAN handling on.
        boolean isDisableLan = object.optBoolean("isDisableLan");
        GizWifiSDK.sharedInstance().disableLAN(isDisableLan);
    }

    private void requestSendVerifyCode(JSONObject args, Callback errorCallback, Callback successCallback) {
        // Keeps the success callback, and the SDK later answers through
        // didRequestSendPhoneSMSCode. Note that the SDK call takes appSecret first and phone
        // second.
        if (successCallback == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String phone = args.optString("phone");
        String appSecret = args.optString("appSecret");
        cbRequestSendVerifyCode = successCallback;
        GizWifiSDK.sharedInstance().requestSendPhoneSMSCode(appSecret, phone);
    }

    private void registerUser(JSONObject args, Callback errorCallback, Callback successCallback) {
        // Sends registration to the SDK and answers through didRegisterUser. accountType 0 means
        // normal, 1 phone and 2 email; any other number keeps the phone default, and a missing
        // value reads as 0 and so means normal.
        if (successCallback == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String usernameStr = args.optString("userName");
        String passwordStr = args.optString("password");
        String verificationCodeStr = args.optString("verifyCode");
        int typeInt = args.optInt("accountType");
        GizUserAccountType type = GizUserAccountType.GizUserPhone;
        this.cbRegisterUser = successCallback;
        switch (typeInt){
            case 0:
                type = GizUserAccountType.GizUserNormal;
                break;
            case 1:
                type = GizUserAccountType.GizUserPhone;
                break;
            case 2:
                type = GizUserAccountType.GizUserEmail;
                break;
        }
        GizWifiSDK.sharedInstance().registerUser(usernameStr, passwordStr, verificationCodeStr,type);
    }

    private void changeUserPassword(JSONObject args, Callback errorCallback, Callback successCallback) {
        // The answer comes back through didChangeUserPassword on cbChangePassword.
        if (successCallback == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String tokenStr = args.optString("token");
        String oldPasswordStr = args.optString("oldPassword");
        String newPasswordStr = args.optString("newPassword");
        this.cbChangePassword = successCallback;
        GizWifiSDK.sharedInstance().changeUserPassword(tokenStr, oldPasswordStr, newPasswordStr);
    }

    private void resetPassword(JSONObject args, Callback errorCallback, Callback successCallback) {
        // Uses the same accountType mapping as registerUser. It stores its callback in
        // cbChangePassword, which replaces any pending changeUserPassword callback.
        if (successCallback == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String accountStr = args.optString("userName");
        String verifyCodeStr = args.optString("verifyCode");
        String passwordStr = args.optString("newPassword");
        int typeInt = args.optInt("accountType");
        this.cbChangePassword = successCallback;
        GizUserAccountType type = GizUserAccountType.GizUserPhone;
        switch (typeInt){
            case 0:
                type = GizUserAccountType.GizUserNormal;
                break;
            case 1:
                type = GizUserAccountType.GizUserPhone;
                break;
            case 2:
                type = GizUserAccountType.GizUserEmail;
                break;
        }
        GizWifiSDK.sharedInstance().resetPassword(accountStr, verifyCodeStr, passwordStr,type);
    }

    private void getUserInfo(JSONObject args, Callback errorCallback, Callback successCallback) {
        // The answer comes through didGetUserInfo; a missing token is sent as "".
        if (successCallback == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String tokenStr = args.optString("token");
        this.cbGetUserInfo = successCallback;
        GizWifiSDK.sharedInstance().getUserInfo(tokenStr);
    }

    private void getCurrentCloudService(Callback errorCallback, Callback successCallback) {
        // Takes no parameters; the domains and ports come back through didGetCurrentCloudService.
        if (successCallback == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        this.cbCurrentCloudService = successCallback;
        GizWifiSDK.sharedInstance().getCurrentCloudService();
    }

    private void changeUserInfo(JSONObject args, Callback errorCallback, Callback successCallback) {
        // Uses the same accountType mapping as registerUser. A GizUserInfo is built only when
        // additionalInfo is present; otherwise null goes to the SDK and the answer arrives through
        // didChangeUserInfo.
        if (successCallback == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String tokenStr = args.optString("token");
        String accountStr = args.optString("userName");
        String verifyCodeStr = args.optString("verifyCode");
        int typeInt = args.optInt("accountType");
        this.cbChangeUserInfo = successCallback;
        GizUserAccountType type = GizUserAccountType.GizUserPhone;
        switch (typeInt){
            case 0:
                type = GizUserAccountType.GizUserNormal;
                break;
            case 1:
                type = GizUserAccountType.GizUserPhone;
                break;
            case 2:
                type = GizUserAccountType.GizUserEmail;
                break;
        }
        JSONObject userInfoObj = args.optJSONObject("additionalInfo");
        GizUserInfo userInfo = null;
        if (userInfoObj != null) {
            // Inside additionalInfo, a missing name, birthday, address or remark becomes "", so
            // the SDK is given empty text for those fields rather than no value.
            String name = userInfoObj.optString("name");
            String birthday = userInfoObj.optString("birthday");
            String address = userInfoObj.optString("address");
            String remark = userInfoObj.optString("remark");
            // The default of -1 marks gender as absent, and in that case the gender is not set. 0
            // maps to male, 1 to female, and any other non-negative number, for example 5, to
            // unknown.
            int gender = userInfoObj.optInt("gender", -1);
            userInfo = new GizUserInfo();
            if (gender >= 0) {
                GizUserGenderType genderType = GizUserGenderType.GizUserGenderUnknown;
                switch (gender) {
                    case 0:
                        genderType = GizUserGenderType.GizUserGenderMale;
                        break;
                    case 1:
                        genderType = GizUserGenderType.GizUserGenderFemale;
                        break;
                    default:
                        break;
                }
                userInfo.setUserGender(genderType);
            }
            userInfo.setName(name);
            userInfo.setBirthday(birthday);
            userInfo.setAddress(address);
            userInfo.setRemark(remark);
        }
        GizWifiSDK.sharedInstance().changeUserInfo(tokenStr, accountStr, verifyCodeStr,type, userInfo);
    }

    @ReactMethod
    public void getBoundDevices(final String args, final Callback errorCallback, final Callback successCallback) {
        if (successCallback == null && errorCallback == null) {
            SDKLog.d("getBoundDevices is null");
            return;
        }

        Log.e("===============getBoundDevices", "request");
        com.alibaba.fastjson.JSONObject params = com.alibaba.fastjson.JSONObject.parseObject(args);
        String uidStr = params.getString("uid");
        String tokenStr = params.getString("token");
        com.alibaba.fastjson.JSONArray specialProductKeyArray = params.getJSONArray("specialProductKeys");
        List specialProductKeyList = new ArrayList<String>();
        this.cbDiscover = successCallback!=null?successCallback:errorCallback;
        if (specialProductKeyArray != null && specialProductKeyArray.size() > 0) {
            try {
                for (int i = 0; i < specialProductKeyArray.size(); i++) {
                    Object obj = specialProductKeyArray.get(i);
                    // Uses an exact class check, so ["pk1", 7, null] yields ["pk1"], and an
                    // exception while reading is printed, leaving the keys gathered so far.
                    if (obj != null && obj.getClass() == String.class) {
                        specialProductKeyList.add((String) obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        GizWifiSDK.sharedInstance().getBoundDevices(uidStr, tokenStr, specialProductKeyList);
    }

    /**
     * Public, so Java code can also call it; no stored callback is invoked here.
     */
    public void stopDeviceOnboarding() {
        GizWifiSDK.sharedInstance().stopDeviceOnboarding();
    }

    private void bindRemoteDevice(JSONObject args, Callback errorCallback, Callback successCallback) {
        // The answer comes back through didBindDevice on cbBindRemoteDevice.
        if (successCallback == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String uidStr = args.optString("uid");
        String tokenStr = args.optString("token");
        String macStr = args.optString("mac");
        String productKeyStr = args.optString("productKey");
        // The SDK's passcode argument is filled from the "productSecret" key of the request.
        String passcodeStr = args.optString("productSecret");
        this.cbBindRemoteDevice = successCallback;
        GizWifiSDK.sharedInstance().bindRemoteDevice(uidStr, tokenStr, macStr, productKeyStr, passcodeStr);
    }

    private void unbindDevice(JSONObject args, Callback errorCallback, Callback successCallback) {
        // The answer comes back through didUnbindDevice on cbUnbindDevice.
        if (successCallback == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String uidStr = args.optString("uid");
        String tokenStr = args.optString("token");
        String didStr = args.optString("did");

        this.cbUnbindDevice = successCallback;
        GizWifiSDK.sharedInstance().unbindDevice(uidStr, tokenStr, didStr);
    }

    //设备蓝牙配网
    @ReactMethod
    public void setDeviceBleOnboarding(ReadableMap params, Callback error,Callback success){
        // Converts the bridge map with RNGizwitsBleSdkModule.readable2JsonObject, so missing
        // fields become "", false or 0. It then starts Bluetooth-assisted Wi-Fi setup for the
        // device with the given uuid, and the outcome arrives through didSetDeviceOnboarding.
        JSONObject object = RNGizwitsBleSdkModule.readable2JsonObject(params);
        String uuid = object.optString("uuid");
        String ssid = object.optString("ssid");
        String rawSsid = object.optString("rawSsid");
        String rawKey = object.optString("rawKey");
        String key = object.optString("key");
        boolean isBind = object.optBoolean("isBind");
        int timeout = object.optInt("timeout");
        // A null callback leaves the field as the previous request set it, so that request's
        // callback can receive this result.
        if (success!= null){
            cbSetDeviceOnboarding = success;
        }

        if (error!= null){
            cbSetDeviceOnboardingerr = error;
        }
        GizWifiSDK.sharedInstance().setDeviceOnboardingEspBleDeploy(ssid,rawSsid,key,rawKey,uuid,timeout,isBind);
    }

    @ReactMethod
    public void setDeviceOnboardingDeploy(String arg,Callback error,Callback success){
        if (success == null && error == null){
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        Log.e("===============新设备配网setDeviceOnboarding", "request");
        com.alibaba.fastjson.JSONObject params = com.alibaba.fastjson.JSONObject.parseObject(arg);
        String ssid = params.getString("ssid");
        String key = params.getString("key");
        String encryToken = params.getString("encryHandle");
        int mode = params.getInteger("mode");
        int timeout = params.getInteger("timeout");
        String softAPSSIDPrefix = params.getString("softAPSSIDPrefix");
        com.alibaba.fastjson.JSONArray gagentTypes = params.getJSONArray("gagentTypes");
        boolean isBind = params.getBoolean("bind");
        if (success!= null){
            cbSetDeviceOnboarding = success;
        }

        if (error!= null){
            cbSetDeviceOnboardingerr = error;
        }
        // Module codes 0 to 12 map in order to MXCHIP, HF, RTK, WM, ESP, QCA, TI, FSK, MXCHIP3,
        // BL, AtmelEE, Other and FlyLink, and any other number maps to ESP. For example, [1, 99]
        // gives [HF, ESP].
        List typeList = new ArrayList<GizWifiGAgentType>();
        if (gagentTypes != null) {
            try {
                for (int i = 0; i < gagentTypes.size(); i++) {
                    switch (gagentTypes.getIntValue(i)) {
                        case 0:
                            typeList.add(GizWifiGAgentType.GizGAgentMXCHIP);
                            break;
                        case 1:
                            typeList.add(GizWifiGAgentType.GizGAgentHF);
                            break;
                        case 2:
                            typeList.add(GizWifiGAgentType.GizGAgentRTK);
                            break;
                        case 3:
                            typeList.add(GizWifiGAgentType.GizGAgentWM);
                            break;
                        case 4:
                            typeList.add(GizWifiGAgentType.GizGAgentESP);
                            break;
                        case 5:
                            typeList.add(GizWifiGAgentType.GizGAgentQCA);
                            break;
                        case 6:
                            typeList.add(GizWifiGAgentType.GizGAgentTI);
                            break;
                        case 7:
                            typeList.add(GizWifiGAgentType.GizGAgentFSK);
                            break;
                        case 8:
                            typeList.add(GizWifiGAgentType.GizGAgentMXCHIP3);
                            break;
                        case 9:
                            typeList.add(GizWifiGAgentType.GizGAgentBL);
                            break;
                        case 10:
                            typeList.add(GizWifiGAgentType.GizGAgentAtmelEE);
                            break;
                        case 11:
                            typeList.add(GizWifiGAgentType.GizGAgentOther);
                            break;
                        case 12:
                            typeList.add(GizWifiGAgentType.GizGAgentFlyLink);
                            break;
                        default:
                            typeList.add(GizWifiGAgentType.GizGAgentESP);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Mode 0 uses SoftAP with the SSID prefix, and mode 1 uses AirLink with no prefix. For any
        // other mode the SDK is never called and neither callback fires.
        switch (mode) {
            case 0:
                GizWifiSDK.sharedInstance().setDeviceOnboardingEncrypt(encryToken,ssid, key, GizWifiConfigureMode.GizWifiSoftAP, softAPSSIDPrefix, timeout, typeList,isBind);
                break;
            case 1:
                GizWifiSDK.sharedInstance().setDeviceOnboardingEncrypt(encryToken,ssid, key, GizWifiConfigureMode.GizWifiAirLink, null, timeout, typeList,isBind);
                break;
            default:
                break;
        }
    }

    private void setDeviceOnboardingByBind(JSONObject args, Callback error, Callback success) {
        // Reads with org.json, so a missing mode or timeout becomes 0, and a missing mode
        // therefore selects SoftAP.
        if (success == null && error == null) {
            SDKLog.d("ReactApplicationContext is null");
            return;
        }
        String ssid = args.optString("ssid");
        String key = args.optString("key");
        int mode = args.optInt("mode");
        int timeout = args.optInt("timeout");
        String softAPSSIDPrefix = args.optString("softAPSSIDPrefix");
        JSONArray gagentTypes = args.optJSONArray("gagentTypes");
        // Each slot falls back to the other callback when its own is null.
        this.cbSetDeviceOnboarding = success!= null?success:error;
        this.cbSetDeviceOnboardingerr = error!= null?error:success;
        List typeList = new ArrayList<GizWifiGAgentType>();
        if (gagentTypes != null) {
            try {
                // getInt accepts numbers and numeric text but throws on anything else. The catch
                // then ends the loop, so ["1", "x", 2] yields only [HF].
                for (int i = 0; i < gagentTypes.length(); i++) {
                    switch (gagentTypes.getInt(i)) {
                        case 0:
                            typeList.add(GizWifiGAgentType.GizGAgentMXCHIP);
                            break;
                        case 1:
                            typeList.add(GizWifiGAgentType.GizGAgentHF);
                            break;
                        case 2:
                            typeList.add(GizWifiGAgentType.GizGAgentRTK);
                            break;
                        case 3:
                            typeList.add(GizWifiGAgentType.GizGAgentWM);
                            break;
                        case 4:
                            typeList.add(GizWifiGAgentType.GizGAgentESP);
                            break;
                        case 5:
                            typeList.add(GizWifiGAgentType.GizGAgentQCA);
                            break;
                        case 6:
                            typeList.add(GizWifiGAgentType.GizGAgentTI);
                            break;
                        case 7:
                            typeList.add(GizWifiGAgentType.GizGAgentFSK);
                            break;
                        case 8:
                            typeList.add(GizWifiGAgentType.GizGAgentMXCHIP3);
                            break;
                        case 9:
                            typeList.add(GizWifiGAgentType.GizGAgentBL);
                            break;
                        case 10:
                            typeList.add(GizWifiGAgentType.GizGAgentAtmelEE);
                            break;
                        case 11:
                            typeList.add(GizWifiGAgentType.GizGAgentOther);
                            break;
                        case 12:
                            typeList.add(GizWifiGAgentType.GizGAgentFlyLink);
                            break;
                        default:
                            typeList.add(GizWifiGAgentType.GizGAgentESP);
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        switch (mode) {
            case 0:
                System.gc();
                // When the key ends with this suffix, the SSID and key sent to the device come
                // from the phone's own saved hotspot configuration, not from the request.
                if (key.endsWith("Hellogizwits")) {
                    try {
                        // getWifiApConfiguration is not public API, so it is found by reflection
                        // on the runtime class. If the lookup or the call fails, the catch below
                        // only prints, and onboarding is not started.
                        Method method = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
                        WifiConfiguration wifiConfiguration = (WifiConfiguration) method.invoke(wifiManager);
                        if (wifiConfiguration.SSID != null) {
                            String SSID = wifiConfiguration.SSID;
                            String Key = wifiConfiguration.preSharedKey;
                            GizWifiSDK.sharedInstance().setDeviceOnboardingByBind(SSID, Key, GizWifiConfigureMode.GizWifiSoftAP, softAPSSIDPrefix, timeout, typeList);
                            // LAN is disabled and the hotspot is then enabled by
                            // startGizwitsHacker, in that order, after the SDK has been given the
                            // hotspot credentials.
                            GizWifiSDK.sharedInstance().disableLAN(true);
                            startGizwitsHacker(SSID, Key, true);

                        } else {
                            // With no saved hotspot SSID, the phone model name is used as the SSID
                            // of an open hotspot, and the device gets an empty key.
                            String modelName = Build.MODEL;
                            GizWifiSDK.sharedInstance().setDeviceOnboardingByBind(modelName, "", GizWifiConfigureMode.GizWifiSoftAP, softAPSSIDPrefix, timeout, typeList);
                            startGizwitsHacker(modelName, null, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {GizWifiSDK.sharedInstance().setDeviceOnboardingByBind(ssid, key, GizWifiConfigureMode.GizWifiSoftAP, softAPSSIDPrefix, timeout, typeList);}
                break;
            case 1:
                // AirLink needs no SSID prefix, so null is passed.
                GizWifiSDK.sharedInstance().setDeviceOnboardingByBind(ssid, key, GizWifiConfigureMode.GizWifiAirLink, null, timeout, typeList);
                break;
            default:
                break;
        }
    }

    @ReactMethod
    private void setDeviceOnboarding(String arg, Callback error, Callback success) {
        // Same parsing as setDeviceOnboardingDeploy, so mode and timeout must be present. The SDK
        // is called without an encryption handle or bind flag.
        if (success == null && error == null) {
            SDKLog.d("setDeviceOnboarding is null");
            return;
        }
        Log.e("===============设备配网setDeviceOnboarding", "request");
        com.alibaba.fastjson.JSONObject params = com.alibaba.fastjson.JSONObject.parseObject(arg);
        String ssid = params.getString("ssid");
        String key = params.getString("key");
        int mode = params.getInteger("mode");
        int timeout = params.getInteger("timeout");
        String softAPSSIDPrefix = params.getString("softAPSSIDPrefix");
        com.alibaba.fastjson.JSONArray gagentTypes = params.getJSONArray("gagentTypes");

        // As in the other onboarding entry points, a null callback keeps the field from the
        // earlier request.
        if (success!= null){
            cbSetDeviceOnboarding = success;
        }

        if (error!= null){
            cbSetDeviceOnboardingerr = error;
        }
        List typeList = new ArrayList<GizWifiGAgentType>();
        if (gagentTypes != null) {
            try {
                for (int i = 0; i < gagentTypes.size(); i++) {
                    switch (gagentTypes.getIntValue(i)) {
                        case 0:
                            typeList.add(GizWifiGAgentType.GizGAgentMXCHIP);
                            break;
                        case 1:
                            typeList.add(GizWifiGAgentType.GizGAgentHF);
                            break;
                        case 2:
                            typeList.add(GizWifiGAgentType.GizGAgentRTK);
                            break;
                        case 3:
                            typeList.add(GizWifiGAgentType.GizGAgentWM);
                            break;
                        case 4:
                            typeList.add(GizWifiGAgentType.GizGAgentESP);
                            break;
                        case 5:
                            typeList.add(GizWifiGAgentType.GizGAgentQCA);
                            break;
                        case 6:
                            typeList.add(GizWifiGAgentType.GizGAgentTI);
                            break;
                        case 7:
                            typeList.add(GizWifiGAgentType.GizGAgentFSK);
                            break;
                        case 8:
                            typeList.add(GizWifiGAgentType.GizGAgentMXCHIP3);
                            break;
                        case 9:
                            typeList.add(GizWifiGAgentType.GizGAgentBL);
                            break;
                        case 10:
                            typeList.add(GizWifiGAgentType.GizGAgentAtmelEE);
                            break;
                        case 11:
                            typeList.add(GizWifiGAgentType.GizGAgentOther);
                            break;
                        case 12:
                            typeList.add(GizWifiGAgentType.GizGAgentFlyLink);
                            break;
                        default:
                            typeList.add(GizWifiGAgentType.GizGAgentESP);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only modes 0 (SoftAP) and 1 (AirLink) start onboarding; other values return with no
        // callback.
        switch (mode) {
            case 0:
                GizWifiSDK.sharedInstance().setDeviceOnboarding(ssid, key, GizWifiConfigureMode.GizWifiSoftAP, softAPSSIDPrefix, timeout, typeList);
                break;
            case 1:
                GizWifiSDK.sharedInstance().setDeviceOnboarding(ssid, key, GizWifiConfigureMode.GizWifiAirLink, null, timeout, typeList);
                break;
            default:
                break;
        }
    }



    private void userFeedback(JSONObject args, Callback error, Callback success) {
        // The success callback is only checked, never stored or invoked. A missing sendLog reads
        // as false.
        if (success == null) {
            SDKLog.d("用户反馈接口successCallback is null");
            return;
        }
        String contactInfoStr = args.optString("contactInfo");
        String messageStr = args.optString("feedbackInfo");
        boolean isSendLog = args.optBoolean("sendLog");
        GizWifiSDK.sharedInstance().userFeedback(contactInfoStr, messageStr, isSendLog);
    }

    private void registerDeviceListNotifications(Callback errCallBack, Callback successCallBack) {
        // A later registration replaces the earlier one, and only one discovery callback is kept
        // at a time.
        if (successCallBack == null) {
            SDKLog.d("moduleContext is null");
            return;
        }
        cbNotification = successCallBack;
    }

    /**
     * The bridge takes no org.json objects, so a reply is handed to JS as a map, keys in order.
     */
    private static WritableMap toWritableMap(JSONObject dict) {
        // Serialises the org.json object to text, parses it with fastjson while keeping the field
        // order of that text, and converts the result with makeNativeMap. Nested objects and
        // arrays become nested bridge maps and arrays.
        return Arguments.makeNativeMap(com.alibaba.fastjson.JSON.parseObject(dict.toString(), com.alibaba.fastjson.parser.Feature.OrderedField));
    }

    //获取JSON数据，错误返回一个错误信息
    private void sendResultEvent(Callback callback, JSONObject
            dataDict, JSONObject errDict, boolean needClean) {
        // A non-empty errDict takes precedence over dataDict. Either way the callback receives one
        // map, not an array, and a null callback means the result is dropped.
        Log.e("=========================","callback="+callback +"errDict" + errDict);
        if (callback == null)
            return;
        // An empty errDict counts as no error, so the data branch runs.
        if(errDict != null && errDict.length() != 0){
            try {
                callback.invoke(toWritableMap(errDict));
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            try {
                callback.invoke(toWritableMap(dataDict));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void sendResultEvents(Callback callback,WritableMap dataDict,WritableMap errDict,boolean needClean){
        // Builds an error-first array. With an errDict that has a non-null "code", the callback
        // gets [errDict]; otherwise it gets [null, dataDict]. For example, didDiscovered yields
        // [null, {device: [...]}].
        Log.e("=========================s","callback="+callback +"dataDict="+dataDict+"errDict" + errDict);
        if (callback == null)
            return;
        WritableArray data = Arguments.createArray();
        try {
            if(errDict != null && !errDict.isNull("code")){
                data.pushMap(errDict);
                callback.invoke(data);
            }else {
                data.pushNull();
                data.pushMap(dataDict);
               callback.invoke(data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void callBackSDKError(Callback callback, JSONObject errMessage) {
        // The error map goes to the same callback as a success would, as a single map; JavaScript
        // tells the two apart by the presence of code.
        sendResultEvent(callback, null, errMessage, true);
    }

    private void callBackSDKErrors(Callback callback, WritableMap errMessage) {
        // The WritableMap form of callBackSDKError; through sendResultEvents the callback gets
        // [errMessage].
        sendResultEvents(callback,null,errMessage,true);
    }

    /**
     * Toggles the phone's Wi-Fi hotspot through the hidden WifiManager methods, reached by
     * reflection. With enable true it turns Wi-Fi off and then the hotspot on; with false it turns
     * Wi-Fi back on and asks for the hotspot to be off. Any reflection or cast failure is
     * swallowed and the method returns false.
     */
    private boolean startGizwitsHacker(String SSID, String Key, boolean enable) {
        System.out.println("WifiHostBiz:开启热点");
        if (enable) {
            // Wi-Fi is switched off before the hotspot is turned on; with enable false, Wi-Fi is
            // switched back on first.
            this.wifiManager.setWifiEnabled(false);
            System.out.println("WifiHostBiz:关闭Wi-Fi");
        } else this.wifiManager.setWifiEnabled(true);
        try {
            WifiConfiguration newConfiguration = new WifiConfiguration();
            // The saved configuration is read on both paths, but only the path with a non-null Key
            // uses it.
            Method getWifiApConfiguration = this.wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
            WifiConfiguration savedConfiguration = (WifiConfiguration) getWifiApConfiguration.invoke(this.wifiManager);
            // With a key, the hotspot uses the saved configuration unchanged, so the Key value
            // itself is not applied here.
            if (Key != null) {
                return (Boolean) this.wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE).invoke(this.wifiManager, savedConfiguration, enable);
            }
            // Without a key, a fresh configuration carrying only the SSID is used.
            newConfiguration.SSID = SSID;
            Method setWifiApEnabled = this.wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            return (Boolean) setWifiApEnabled.invoke(this.wifiManager, newConfiguration, enable);
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public String getName() {
        // JavaScript finds this module under this name in NativeModules.
        return "RNToNativeEventMoudle";
    }
}
