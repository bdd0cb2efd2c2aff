/*
 * Replays a scripted session against the React Native module inside a Robolectric app, printing
 * what comes back. The script is a JSON array of step objects read from the file named by the
 * "script" property. Each step acts through one key: a module call, BLE onboarding, a wait,
 * Bluetooth on or off, a scan start or stop, a fake advertisement, a device put in range, or a
 * phone hotspot setting. Callbacks print their arguments and save uid, token and did into kept, so
 * later call steps can use "$uid", "$token" and "$did". After every step the main looper is idled
 * and new SDK and BlufiClient log lines are printed, and the module is destroyed at the end.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gizwits.gizwifisdk.RNToNativeEventMoudle;
import com.gizwits.gizwifisdk.RNToNativeEventPackage;
import com.gizwits.gizwifisdk.api.BlufiManage;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.log.SDKLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host example: plays React Native and the phone around the module and replays a JSON script
 * of steps (see README). Run with: mvn test -Dtest=ReactHostExample -Dscript=example/FILE.json
 */
@RunWith(RobolectricTestRunner.class)
public class ReactHostExample {
    /** What JS keeps from the answers: the last uid, token and did, for "$uid", "$token", "$did". */
    private static final Map<String, String> kept = new HashMap<>();
    /**
     * Index into ShadowLog.getLogs() of the first entry not yet examined; it only grows, so each
     * log line is considered once across all showLogs calls.
     */
    private int logsShown;

    @Test
    public void run() throws Exception {
        // Without -Dscript the session script is used.
        String script = System.getProperty("script", "example/session.json");
        Application app = RuntimeEnvironment.getApplication();
        ReactApplicationContext context = new ReactApplicationContext(app);
        // Events the module sends through the device event emitter arrive here as a name and data
        // and are printed instead of reaching JS.
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> System.out.println("    event " + name + ": " + data));
        // The package returns a list holding exactly one module, so get(0) is always the
        // RNToNativeEventMoudle.
        RNToNativeEventMoudle module = (RNToNativeEventMoudle) new RNToNativeEventPackage().createNativeModules(context).get(0);
        module.initialize();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

        System.out.println("== " + module.getName() + " playing " + script);
        // The whole file is read as UTF-8 text; every element must be a JSON object or
        // getJSONObject throws.
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8));
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            String label = "step " + (i + 1);
            System.out.println("> " + label + ": " + step);
            // Keys are tested in this fixed order, so a step with several keys runs only the first
            // match. A step with none of them still idles the looper and shows logs.
            if (step.has("call")) {
                // Read fresh on each call step, so an SMS code sent by an earlier step is the one
                // substituted.
                String code = GizWifiSDK.sharedInstance().lastSentSMSCode();
                String args = step.has("args") ? step.get("args").toString() : "[]";
                // Substitution is plain text on the JSON string, so placeholders must sit inside
                // quotes in the script: ["$uid"] with uid "u1" kept becomes ["u1"]. With no code
                // sent yet, "$sms" becomes an empty string.
                args = args.replace("$sms", code == null ? "" : code);
                for (Map.Entry<String, String> k : kept.entrySet()) {
                    args = args.replace("$" + k.getKey(), k.getValue());
                }
                // Both callbacks are labelled with the step, and the boolean execute returns is
                // printed after them.
                boolean handled = module.execute(step.getString("call"), Arguments.makeNativeArray(JSON.parseArray(args)), print(label, "error"), print(label, "success"));
                System.out.println("    returned " + handled);
            } else if (step.has("ble")) {
                module.setDeviceBleOnboarding(toMap(step.getJSONObject("ble")), print(label, "error"), print(label, "success"));
            } else if (step.has("wait")) {
                // The wait runs in two parts. Real time lets other threads progress for at most
                // 300 ms, then the looper clock advances by the full amount so delayed tasks fire.
                // For example, wait 5000 sleeps 300 ms and advances 5000 ms.
                long ms = step.getLong("wait");
                Thread.sleep(Math.min(ms, 300));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            } else if (step.has("bluetooth")) {
                shadowOf(adapter).setEnabled(step.getBoolean("bluetooth"));
            } else if (step.has("scan")) {
                BlufiManage blufi = BlufiManage.getInstance(app);
                // A JSON null stops scanning; a string is passed to startScanDevice and its
                // boolean result is printed.
                if (step.isNull("scan")) {
                    blufi.stopScanDevice();
                } else {
                    System.out.println("    returned " + blufi.startScanDevice(step.getString("scan")));
                }
            } else if (step.has("advertise")) {
                JSONObject ad = step.getJSONObject("advertise");
                BluetoothDevice device = adapter.getRemoteDevice(ad.getString("address"));
                shadowOf(device).setName(ad.optString("name", null));
                // The record is hex text, and the result is built with a fixed signal of -60 and
                // timestamp 0. It only reaches callbacks registered at that moment, so an
                // advertisement sent with no scan running is lost.
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(hex(ad.getString("record"))), -60, 0);
                for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            } else if (step.has("device")) {
                JSONObject d = step.getJSONObject("device");
                // The type defaults to GizGAgentESP; a type name that is not an enum constant
                // makes valueOf throw and ends the run.
                GizWifiSDK.sharedInstance().putDeviceInRange(d.getString("mac"), d.optString("productKey"), d.optString("productName"),
                        GizWifiGAgentType.valueOf(d.optString("type", "GizGAgentESP")), d.optString("softAPSSID"));
            } else if (step.has("hotspot")) {
                JSONObject h = step.getJSONObject("hotspot");
                WifiConfiguration config = new WifiConfiguration();
                // A missing ssid or key is left null in the configuration.
                config.SSID = h.optString("ssid", null);
                config.preSharedKey = h.optString("key", null);
                wifi.setWifiApConfiguration(config);
            }
            // Runs the main-looper tasks that are due now, so callbacks a step caused are printed
            // under that step.
            shadowOf(Looper.getMainLooper()).idle();
            showLogs();
        }
        // After destroying the module, the looper is idled once more so anything the destroy
        // posted is printed too.
        module.onCatalystInstanceDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        showLogs();
        System.out.println("== done");
    }

    /**
     * Every callback made here writes into the static kept map, so whichever reply arrives last
     * wins for each key.
     */
    private static Callback print(final String label, final String which) {
        return args -> {
            Arguments.fromJavaArgs(args);
            System.out.println("    " + label + " " + which + " callback: " + Arrays.deepToString(args));
            for (Object arg : args) {
                if (arg instanceof ReadableMap) {
                    Map<String, Object> reply = ((ReadableMap) arg).toHashMap();
                    // Only non-null uid, token and did values are kept, stored as strings; a reply
                    // without them leaves earlier values in place.
                    for (String key : new String[]{"uid", "token", "did"}) {
                        if (reply.get(key) != null) {
                            kept.put(key, String.valueOf(reply.get(key)));
                        }
                    }
                }
            }
        };
    }

    /** What the SDK stand-in and the BluFi device logged since the last step. */
    private void showLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            // Entries with other tags are skipped but still counted, so they are never examined
            // again.
            if (item.tag.equals(SDKLog.TAG) || item.tag.equals("BlufiClient")) {
                System.out.println("    log " + (item.type == Log.ERROR ? "E " : "") + item.msg);
            }
        }
    }

    /**
     * Only Boolean and Integer keep their type; everything else becomes text. For example,
     * {"timeout":30,"isBind":true,"ssid":"Home","x":1.5} gives an int, a boolean, "Home" and
     * "1.5". A nested object becomes its JSON text and JSON null becomes "null".
     */
    private static WritableMap toMap(JSONObject json) throws Exception {
        WritableMap map = Arguments.createMap();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                map.putInt(key, (Integer) value);
            } else {
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    /**
     * Two hex digits make one byte, and an odd trailing digit is dropped by the integer division:
     * "0A1" gives one byte, 10. Non-hex text throws NumberFormatException.
     */
    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
