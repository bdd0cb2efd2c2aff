/*
 * Sets up Robolectric tests that build the module through its package, as a host would, over a
 * context whose device event emitter records each emit into events as "name data". Before each
 * test, the SDK and BluFi singletons are cleared, a fresh context is made, and the module is
 * created and initialized. After each test, the singletons are cleared again. Tests drive the
 * module through call, which hands execute the arguments and two recording callbacks. Answers
 * posted to the main looper show up in those callbacks only after idle, idleFor or await. start
 * and login chain such calls into the steps a session takes.
 */
package com.gizwits.gizwifisdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.gizwits.gizwifisdk.api.BlufiManage;
import com.gizwits.gizwifisdk.api.GizWifiSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

/** The module as the host joins it: made by the package, initialized, JS events recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleHarness {
    protected ReactApplicationContext context;
    protected RNToNativeEventMoudle module;
    /**
     * Each entry is the event name, a space, then the data's toString, which for maps and arrays
     * from Arguments reads as JSON.
     */
    protected final List<String> events = new ArrayList<>();
    /**
     * error and success are shared by every two-argument call in a test and keep all answers, so
     * tests read the last one or compare counts.
     */
    protected final Calls error = new Calls();
    protected final Calls success = new Calls();

    /** A JS callback that keeps what the bridge passed it, each invocation as one string. */
    protected static class Calls implements Callback {
        final List<String> got = new ArrayList<>();

        @Override
        public void invoke(Object... args) {
            // The result is dropped: this only makes an argument type the bridge would refuse
            // throw here rather than be recorded.
            Arguments.fromJavaArgs(args);
            // One argument is kept as its string, so a map gives its JSON text. Several arguments
            // give deepToString, for example "[a, 1]".
            got.add(args.length == 1 ? String.valueOf(args[0]) : Arrays.deepToString(args));
        }

        String last() {
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }

        JSONObject lastJson() throws Exception {
            // This fails when nothing was recorded or the last answer is not JSON object text.
            return new JSONObject(last());
        }
    }

    @Before
    public void makeModule() throws Exception {
        // Clearing first means a test starts without instances left over from an earlier test
        // class as well as from an earlier test.
        resetSingletons();
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // This stands in for the JS runtime loading: every emit from the module goes to this
        // lambda.
        context.registerJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(name + " " + data));
        // This assumes the module is the first entry the package returns.
        module = (RNToNativeEventMoudle) new RNToNativeEventPackage().createNativeModules(context).get(0);
        // Called before any execute, as a host does after creating the module.
        module.initialize();
    }

    @After
    public void resetSingletons() throws Exception {
        Field blufi = BlufiManage.class.getDeclaredField("mInstance");
        blufi.setAccessible(true);
        BlufiManage old = (BlufiManage) blufi.get(null);
        // Cancelling the old manager's timer before dropping it stops its scheduled tasks from
        // firing into the next test.
        if (old != null) {
            Field timer = BlufiManage.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((Timer) timer.get(old)).cancel();
            blufi.set(null, null);
        }
        // The private static field is set through reflection, so no SDK object from this test
        // stays reachable through it.
        Field sdk = GizWifiSDK.class.getDeclaredField("instance");
        sdk.setAccessible(true);
        sdk.set(null, null);
    }

    protected boolean call(String action, String argsJson) throws Exception {
        return call(action, argsJson, error, success);
    }

    /** execute as JS calls it: argsJson is the one element of the args array. */
    protected boolean call(String action, String argsJson, Callback onError, Callback onSuccess) throws Exception {
        // The text is wrapped as one array element: "{appID: 'app-1'}" becomes "[{appID:
        // 'app-1'}]", and "" becomes an empty args array. fastjson's objects and arrays are Maps
        // and Lists, so makeNativeArray turns them into nested maps and arrays.
        return module.execute(action, Arguments.makeNativeArray(JSON.parseArray("[" + argsJson + "]")), onError, onSuccess);
    }

    protected static void idle() {
        // Runs every task already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Moves the looper clock forward, so posts delayed by up to ms also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper run until calls holds n answers (the start runs on its own thread). */
    protected static void await(Calls calls, int n) throws Exception {
        // At most 500 rounds of a 10 ms sleep, about five seconds. The sleep gives the other
        // thread time to post, and idle then runs what it posted.
        for (int i = 0; i < 500 && calls.got.size() < n; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("waited for " + n + " answers, got " + calls.got, calls.got.size() >= n);
    }

    /** Starts the SDK with two product keys and their secrets, as JS does. */
    protected void start() throws Exception {
        call("startWithAppID", "{appID: 'app-1', appSecret: 'app-secret', specialProductKeys: ['pk-a', 'pk-b'],"
                + " specialProductKeySecrets: ['sec-a', 'sec-b'], cloudServiceInfo: {openAPIInfo: 'api.test:8443'}}");
        // Waits for one answer more than success held before the call, so answers from earlier
        // steps don't count.
        await(success, success.got.size() + 1);
    }

    /** Registers a phone account with the SMS code and logs in; returns {uid, token}. */
    protected JSONObject login(String phone) throws Exception {
        call("requestSendVerifyCode", "{appSecret: 'app-secret', phone: '" + phone + "'}");
        // Each idle runs the posted answer before the next step, which depends on it.
        idle();
        // The code is read back from the SDK right after it was sent, so registration uses the
        // current code.
        call("registerUser", "{userName: '" + phone + "', password: 'pw', accountType: 1, verifyCode: '"
                + GizWifiSDK.sharedInstance().lastSentSMSCode() + "'}");
        idle();
        call("userLogin", "{userName: '" + phone + "', password: 'pw'}");
        idle();
        // This is whatever success received last. If login answered through error, it is an
        // earlier step's answer.
        return success.lastJson();
    }
}
