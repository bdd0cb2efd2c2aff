/*
 * Scans for BLE devices whose advertised name starts with a given prefix, then sends Wi-Fi station
 * credentials to a chosen one through BlufiClient. Both scan callbacks feed scanResultHandler,
 * which keeps one list entry per Bluetooth address. A once-a-second timer drops entries not seen
 * within scanTimeout seconds and republishes the list. startConfigDevice picks a listed device and
 * connects, and currentAction moves SEARCH, CONNECT, CONFIG as GATT and BlufiCallback events
 * arrive: security negotiation, then configure. Progress goes out as notify events, while runs
 * ended by timeout, failure or a busy start are reported as a JSON message through
 * stopConfigWithResult.
 */
package com.gizwits.gizwifisdk.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.espressif.blufi.BlufiCallback;
import com.espressif.blufi.BlufiClient;
import com.espressif.blufi.params.BlufiConfigureParams;
import com.espressif.blufi.response.BlufiScanResult;
import com.espressif.blufi.response.BlufiStatusResponse;
import com.espressif.blufi.response.BlufiVersionResponse;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.log.SDKLog;
import com.gizwits.gizwifisdk.protocol.EspBleConfigParse;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乐鑫蓝牙配网协议
 */
public class BlufiManage {

    private static final String TAG = "BlufiManage";

    /**
     * Stages of a run held in currentAction; only ACTION_NONE lets startConfigDevice begin, and
     * only ACTION_CONNECT lets a successful negotiation go on to send credentials.
     */
    private static final int ACTION_NONE = 0x00;
    private static final int ACTION_SEARCH = 0x01;
    private static final int ACTION_CONNECT = 0x02;
    private static final int ACTION_CONFIG = 0x03;

    private int currentAction = ACTION_NONE;
    private Timer timer = new Timer();
    private String prefix = null;
    /**
     * Seconds an entry may go unseen before the timer removes it.
     */
    private int scanTimeout = 6;
    /**
     * Discovered devices, at most one per Bluetooth address; the timer swaps in a new list rather
     * than editing this one in place.
     */
    private List<EspBluetoothDevice> scanBTDeviceList;

    /**
     * Reconnect attempts in the current run; reset by startConfigDevice.
     */
    private int retryCount = 0;


    /**
     * Static, so it holds the client of the latest run; stopConfig closes it.
     */
    private static BlufiClient mBlufiClient;
    private static int timeout;
    private static Handler timeoutHandler;

    private Context mContext;
    private static BlufiManage mInstance;
    private static SDKEventManager mEventHandler = SDKEventManager.getInstance();
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private ScanCallback scanCallback;

    private String deviceAddress;

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Blocks a second startScanDevice; cleared by stopScanDevice or when Bluetooth is off.
     */
    private Boolean scanning = false;

    private ScanFilter scanFilter;
    private ScanSettings scanSettings;

    /**
     * Echoed back as "sn" in the JSON built by callBack.
     */
    private int configSN;

    private String ssid;
    private String pwd;

    /**
     * Pending timeout task; set to null once it has fired, so stopConfig skips removeCallbacks.
     */
    private Runnable timeRunnable = null;

    /**
     * Builds the filter, low-latency settings and both scan callbacks, then starts the pruning
     * timer at once, so discovery events go out every second even before any scan.
     */
    public BlufiManage(Context mContext) {
        this.mContext = mContext;
        scanBTDeviceList = new ArrayList<>();
        // An empty filter matches every advertisement; the name check happens in
        // scanResultHandler.
        scanFilter =new ScanFilter.Builder().build();
        scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                scanResultHandler(device, result.getScanRecord().getBytes());
                super.onScanResult(callbackType, result);
            }

            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                // Only logged; scanning stays true, so startScanDevice refuses until
                // stopScanDevice is called.
                SDKLog.e("BlufiManageonScanFailed:" + errorCode+ " restartble");
            }
        };
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                scanResultHandler(device, scanRecord);
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run(){
                // Holds the instance's lock, as scanResultHandler and startScanDevice do, so the
                // list is not changed while it is pruned and replaced.
                synchronized (BlufiManage.this) {
                 List<EspBluetoothDevice> list = new ArrayList<EspBluetoothDevice>();
                 for(EspBluetoothDevice espDev : scanBTDeviceList){
                        // Keeps entries seen within scanTimeout seconds: with 6, an entry stamped
                        // 6000 ms ago stays and one stamped 6001 ms ago is dropped; both sides use
                        // the same int cast of currentTimeMillis.
                        if (((int) System.currentTimeMillis()) - espDev.cTime <= scanTimeout * 1000){
                            list.add(espDev);
                        } else {
                            SDKLog.d("移除无效设备"+espDev.mac);
                        }
                 }
                 scanBTDeviceList = list;
                 // Published every tick, even when the list is empty or unchanged.
                 mEventHandler.onDidDiscoveredBleDevices(GizWifiErrorCode.GIZ_SDK_SUCCESS, scanBTDeviceList);
                }
            }
        }, 0, 1 * 1000); //每秒钟运行一次
    }

    /**
     * Lazily created; the context from the first call is kept and later ones are ignored.
     */
    public static synchronized BlufiManage getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BlufiManage(context);
        }
        return mInstance;
    }

    /**
     * Linear search using Utils.isMacEqual on each entry's Bluetooth address; -1 when absent.
     */
    private int getDevicesIndex(List<EspBluetoothDevice> devices, String address){
        for (int i = 0; i < devices.size(); i++) {
            if (Utils.isMacEqual(devices.get(i).getAddress(), address)) {
                return i;
            }
        }
        return -1;
    }

    private synchronized void scanResultHandler(BluetoothDevice device, byte[] scanRecord) {
        String name = device.getName();
        String mac = device.getAddress();

        // prefix is set in startScanDevice before any scan starts, so it is non-null whenever a
        // scan result arrives here.
        if (name == null || !name.startsWith(prefix)) {
            return;
        }

        // Devices whose record EspBleConfigParse cannot parse are skipped even when the name
        // matches.
        EspBleConfigParse espScanRecord = new EspBleConfigParse(scanRecord);
        if (!espScanRecord.getSuccess()) {
            SDKLog.d("无法解析ESP MAC");
            return;
        }

        SDKLog.d("BlufiManagefind ble device: " + name);
        EspBluetoothDevice blufiDevice = new EspBluetoothDevice(device, espScanRecord.getMac());


        // Matched on the Bluetooth address, not the parsed MAC; replacing the entry refreshes its
        // cTime, which keeps it from being pruned.
        int existingIndex = getDevicesIndex(scanBTDeviceList, mac);
        if(existingIndex == -1){
            scanBTDeviceList.add(blufiDevice);
        } else {
            scanBTDeviceList.set(existingIndex, blufiDevice);
        }

        mEventHandler.onDidDiscoveredBleDevices(GizWifiErrorCode.GIZ_SDK_SUCCESS, scanBTDeviceList);

    }

    // 搜索当前正在设配的设备
    public synchronized boolean startScanDevice(String prefix) {
        // A second call also ends any running configuration and reports
        // GIZ_SDK_DEVICE_CONFIG_IS_RUNNING.
        if (scanning) {
            stopConfigWithResult(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING);
            return false;
        }
        this.prefix = prefix;
        scanning = true;
        // Devices from an earlier scan cannot be configured until they are seen again.
        scanBTDeviceList.clear();
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // Bluetooth off: the flag is undone so a later call can retry, and only false is returned,
        // with no event.
        if (!mBluetoothAdapter.isEnabled()) {
            scanning = false;
            return false;
        }

        SDKLog.d("BlufiManageStart Ble Config, Finding Device Now");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBluetoothAdapter.getBluetoothLeScanner().startScan(Collections.singletonList(scanFilter), scanSettings, scanCallback);
        } else {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        return true;
    }

    /**
     * Publishes the list once more and stops whichever scanner was started. The list is kept, but
     * the timer still prunes it, so startConfigDevice must come within scanTimeout seconds of a
     * device's last sighting.
     */
    public void stopScanDevice() {
        scanning = false;
        mEventHandler.onDidDiscoveredBleDevices(GizWifiErrorCode.GIZ_SDK_SUCCESS, scanBTDeviceList);
        if (mBluetoothAdapter == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = mBluetoothAdapter.getBluetoothLeScanner();

            // getBluetoothLeScanner returns null while Bluetooth is off.
            if (scanner == null) {
                return;
            }
            scanner.stopScan(scanCallback);
        } else {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Stores the credentials, serial number and timeout, looks the address up in the scanned list,
     * opens a BlufiClient connection and arms the timeout; GattCallback and BlufiCallbackMain
     * carry the run on from there.
     */
    public void startConfigDevice(String ssid, String pwd, String deviceAddress, int configSN, int timeout) {
        // A call during a run ends that run and reports IS_RUNNING instead of starting a new one.
        if (currentAction !=ACTION_NONE) {
            stopConfigWithResult(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING);
            return;
        }
        SDKLog.d("BlufiManage startConfigDevice: " + deviceAddress);
        currentAction = ACTION_SEARCH;
        BlufiManage.timeout = timeout;
        this.configSN = configSN;

        this.ssid = ssid;
        this.pwd = pwd;
        retryCount = 0;
        this.deviceAddress = deviceAddress;
        EspBluetoothDevice blufiDevice;
        // An address missing from the list ends the run at once with an error result.
        int index = getDevicesIndex(scanBTDeviceList, deviceAddress);
        if(index != -1){
            blufiDevice = scanBTDeviceList.get(index);
        }else {
            stopConfigWithResult(GizWifiErrorCode.GIZ_SDK_BLE_BLUETOOTH_FUNCTION_NOT_TURNED_ON);
            return;
        }
        // SDK 通知去连接
        sendNotifEvent(GizWifiErrorCode.GIZ_SDK_BLE_DEVICE_CONNECT_START);
        currentAction = ACTION_CONNECT;
        mBlufiClient = new BlufiClient(mContext, blufiDevice.bluetoothDevice);
        mBlufiClient.setGattCallback(new GattCallback());
        mBlufiClient.setBlufiCallback(new BlufiCallbackMain());
        mBlufiClient.connect();
        // Counts from the connect request through negotiation and sending; with timeout 60,
        // CONFIG_TIMEOUT fires after 60000 ms unless stopConfig removes it first.
        setTimeout(timeout);
    }

    private void setTimeout(int timeout) {
        // Posted on the main looper, so the timeout runs on the main thread whatever thread
        // called.
        timeoutHandler = new Handler(mContext.getMainLooper());
        timeRunnable = new Runnable() {
            @Override
            public void run() {
                stopConfigWithResult(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT);
                timeRunnable = null;
            }

        };
        timeoutHandler.postDelayed(timeRunnable, timeout * 1000);

    }

    private void sendNotifEvent(GizWifiErrorCode err) {
        // Every progress event uses GizEventBleConfig, with the code's enum name as the message.
        mEventHandler.onDidNotifyEvent(GizEventType.GizEventBleConfig, null, err, err.name());
    }

    private void stopConfigWithResult(GizWifiErrorCode err) {
        SDKLog.d("BlufiManagestopConfigWithResult code: " + err);
        // Teardown comes first, so currentAction is ACTION_NONE before the result is sent.
        stopConfig();
        callBack(err);
    }

    /**
     * Closes the client, cancels a pending timeout and resets the stage; scanning is not stopped
     * here.
     */
    public void stopConfig() {
        SDKLog.e("stop ble link");
        if (mBlufiClient != null) {
            mBlufiClient.close();
        }
        if (timeRunnable != null) {
            timeoutHandler.removeCallbacks(timeRunnable);
        }
        currentAction = ACTION_NONE;
        timeout = 0;
    }

    /**
     * Sends errorCode, sn and cmd 1012 as a JSON string in a Message with what 5; it is dropped
     * when MessageHandler has no handler.
     */
    public void callBack(GizWifiErrorCode err) {
        JSONObject data = new JSONObject();
        try {
            data.put("errorCode", err.getResult());
            data.put("sn", configSN);
            data.put("cmd", 1012);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Message msg = new Message();
        msg.what = 5;
        msg.obj = data.toString();
        Handler handle = MessageHandler.getSingleInstance().getHandler();
        if (handle != null) {
            handle.sendMessage(msg);
        }
    }

    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            SDKLog.d("BlufiManageonConnectionStateChange:" + status + ":" + newState);
            if (newState != BluetoothProfile.STATE_CONNECTED) {
                // 重连
                if (retryCount >= 3) {
                    stopConfigWithResult(GizWifiErrorCode.GIZ_SDK_BLE_DEVICE_CONNECT_FAILED);
                    return;
                }
                retryCount += 1;
                new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reuses the same client; an exception is only printed, leaving the
                            // next state change or the timeout to decide.
                            mBlufiClient.connect();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }, 2 * 1000);
            } else {
                // Only an event here; the next step starts from onGattPrepared.
                sendNotifEvent(GizWifiErrorCode.GIZ_SDK_BLE_DEVICE_CONNECT_SUCCESS);

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        }
    }

    private class BlufiCallbackMain extends BlufiCallback {

        @Override
        public void onGattPrepared(BlufiClient client, BluetoothGatt gatt, BluetoothGattService service,
                                   BluetoothGattCharacteristic writeChar, BluetoothGattCharacteristic notifyChar) {
            // Negotiation starts 800 ms after the service and characteristics are ready.
            new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBlufiClient.negotiateSecurity();
                }
            }, 800);
        }

        @Override
        public void onNegotiateSecurityResult(BlufiClient client, int status) {
            // Also fails when the run was stopped or has moved on, since currentAction is then not
            // ACTION_CONNECT.
            if (status == 0 && currentAction ==ACTION_CONNECT) {
                // 通知开始配置
                sendNotifEvent(GizWifiErrorCode.GIZ_SDK_BLE_SEND_CONFIG_START);
                sendConfig();
            } else {
                stopConfigWithResult(GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_SEND_FAILED);
            }
        }

        @Override
        public void onPostConfigureParams(BlufiClient client, int status) {
            // Success only sends an event; currentAction stays ACTION_CONFIG and the timeout stays
            // armed.
            if (status == 0) {
                sendNotifEvent(GizWifiErrorCode.GIZ_SDK_BLE_SEND_CONFIG_SUCCESS);
                SDKLog.d("BlufiManageonPostConfigureParams:" + status);
            } else {
                stopConfigWithResult(GizWifiErrorCode.GIZ_SDK_BLE_SEND_CONFIG_FAIL);
                SDKLog.e("BlufiManageonPostConfigureParams error:" + status);
            }
        }

        private void sendConfig() {
            // Set before configure, so a repeated negotiation result no longer matches
            // ACTION_CONNECT.
            currentAction = ACTION_CONFIG;
            BlufiConfigureParams params = new BlufiConfigureParams();
            // 1: station mode
            params.setOpMode(1);
            // The SSID goes as UTF-8 bytes, the password as a String.
            params.setStaSSIDBytes(ssid.getBytes(StandardCharsets.UTF_8));
            params.setStaPassword(pwd);
            mBlufiClient.configure(params);
        }

        @Override
        public void onDeviceStatusResponse(BlufiClient client, int status, BlufiStatusResponse response) {
            SDKLog.d("BlufiManageonDeviceStatusResponse:" + status);
        }

        @Override
        public void onReceiveCustomData(BlufiClient client, int status, byte[] data) {
            // 这里判断一下让它返回对应的错误码
            if (data.length > 0) {
                // Only the first byte is used: 5 becomes 18005; bytes are signed, so 0x80 and
                // above give codes below 18000. Empty data is ignored.
                int errorCode = data[0] + 18000;
                sendNotifEvent(GizWifiErrorCode.valueOf(errorCode));
            }

        }

        @Override
        public void onError(BlufiClient client, int errCode) {
            // Only logged; another callback or the timeout ends the run.
            SDKLog.e("on esp ble error" + errCode);
        }


        @Override
        public void onDeviceScanResult(BlufiClient client, int status, List<BlufiScanResult> results) {
        }

        @Override
        public void onDeviceVersionResponse(BlufiClient client, int status, BlufiVersionResponse response) {
        }

        @Override
        public void onPostCustomDataResult(BlufiClient client, int status, byte[] data) {
        }
    }


}
