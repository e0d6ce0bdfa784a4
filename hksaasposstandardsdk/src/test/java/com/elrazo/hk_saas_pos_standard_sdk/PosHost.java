package com.elrazo.hk_saas_pos_standard_sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elrazo.hk_saas_pos_standard_sdk.activity.LandscapeActivity;
import com.elrazo.hk_saas_pos_standard_sdk.activity.LandscapeBeforeActivity;
import com.elrazo.hk_saas_pos_standard_sdk.activity.ShowSuccessActivity;
import com.elrazo.hk_saas_pos_standard_sdk.base.BaseController;
import com.elrazo.hk_saas_pos_standard_sdk.base.HkSdkCallback;
import com.elrazo.hk_saas_pos_standard_sdk.controller.LandiController;
import com.elrazo.hk_saas_pos_standard_sdk.controller.NewlandController;
import com.elrazo.hk_saas_pos_standard_sdk.controller.SunmiController;
import com.elrazo.hk_saas_pos_standard_sdk.http.HttpManager;
import com.elrazo.hk_saas_pos_standard_sdk.http.UrlConfig;
import com.elrazo.hk_saas_pos_standard_sdk.utils.SharedPreferencesHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pos.standin.PaymentPlatform;

/**
 * Plays the host cashier app under Robolectric: starts the platform stand-in, calls a controller,
 * starts each activity the SDK asks for and taps what a person taps.
 */
public class PosHost implements HkSdkCallback {

    public static final String DEFAULT_CARD = "ic:6222021234567890128=3012201123456789";
    /**
     * Started once and then reused by every later PosHost in the JVM.
     */
    private static PaymentPlatform platform;
    /**
     * Non-null once this class has made a receipt file of its own.
     */
    private static String ownReceipt;

    /**
     * Callbacks in arrival order. has, last and tradeId all match entries by startsWith on the
     * leading name.
     */
    public final List<String> calls = new ArrayList<>();
    public final Application app = RuntimeEnvironment.getApplication();
    /** The host cashier app's own screen, the context it hands to the trade calls. */
    public final Activity cashier = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every activity run has built, in order; the newest entry is taken as the screen now showing.
     */
    public final List<Activity> started = new ArrayList<>();
    public BaseController controller;
    /**
     * The newest swing-card screen. run taps its OK button, and signature results are delivered to
     * it.
     */
    private Activity swingCard;

    /**
     * Synchronized so that only one platform is ever started. Its base URL and public key are
     * published as hksdk.server and hksdk.pubkey before any controller exists.
     */
    public static synchronized PaymentPlatform platform() throws Exception {
        if (platform == null) {
            platform = PaymentPlatform.start();
            System.setProperty("hksdk.server", platform.baseUrl());
            System.setProperty("hksdk.pubkey", platform.publicKey());
        }
        return platform;
    }

    /** A fresh process of the host app on the given device (SUNMI, LANDI or NEWLAND), initialised. */
    public PosHost(String device) throws Exception {
        platform();
        // A fresh temp file is made when no pos.printer.out is set, and again for every later host
        // once this class owns the file. A path given from outside while ownReceipt is still null
        // is kept for all hosts.
        if (System.getProperty("pos.printer.out") == null || ownReceipt != null) {
            ownReceipt = File.createTempFile("receipt", ".txt").getPath();
            System.setProperty("pos.printer.out", ownReceipt);
        }
        // In these five classes, every static field whose type is the class itself is set to null.
        // This drops the singletons an earlier PosHost left behind, so the getInstance calls below
        // start from nothing and take this host as the callback.
        for (Class<?> type : new Class<?>[]{HttpManager.class, NewlandController.class, SharedPreferencesHelper.class,
                SunmiController.class, LandiController.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        UrlConfig.path1 = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        // Any name other than LANDI or NEWLAND, a misspelling included, gets the Sunmi controller.
        switch (device) {
            case "LANDI":
                controller = LandiController.getInstance(app, this);
                break;
            case "NEWLAND":
                controller = NewlandController.getInstance(app, this);
                break;
            default:
                controller = SunmiController.getInstance(app, this);
        }
        controller.init(app);
        // Runs whatever init queued on the main looper before the constructor returns.
        idle();
    }

    /**
     * The callback that arrived is not checked, so a failed sign-in shows only as an onError entry
     * in calls.
     */
    public PosHost signedIn() throws InterruptedException {
        controller.toDeviceSignIn(app);
        run(() -> has("onSignInSuccess") || has("onError"));
        return this;
    }

    /** Runs a trade call (toConsume, toRevoke, toRefund) until it has ended in a callback. */
    public PosHost trade(String call, String... keyValues) throws InterruptedException {
        Map<String, Object> params = params(keyValues);
        // Marks where this trade's callbacks begin, so an onError left by an earlier call does not
        // end the wait.
        int before = calls.size();
        switch (call) {
            case "toConsume":
                controller.toConsume(cashier, params);
                break;
            case "toRevoke":
                controller.toRevoke(cashier, params);
                break;
            default:
                controller.toRefund(cashier, params);
        }
        // Likewise marks the screens that existed before, so only a success screen opened by this
        // trade counts.
        int shown = started.size();
        // The trade ends on its first onError or once its own success screen has stopped printing.
        // A success callback alone does not end it, so printing is finished before trade returns.
        run(() -> calls.subList(before, calls.size()).toString().contains("onError(") || shownResult(shown));
        return this;
    }

    /** The map of a trade call from key, value, key, value... */
    public static Map<String, Object> params(String... keyValues) {
        // Each key is paired with the value after it, and a repeated key keeps its later value. An
        // odd count throws on the last key, and no arguments give an empty map.
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /** The success screen is up and no longer printing. */
    private boolean shownResult(int startedBefore) {
        // Only the newest screen is looked at, and only if one was started after the count was
        // taken.
        Activity shown = started.size() == startedBefore ? null : started.get(started.size() - 1);
        // Any tip text other than the printing text, an empty one included, counts as finished.
        return shown instanceof ShowSuccessActivity
                && !"正在打印".equals(((TextView) shown.findViewById(R.id.consumePrintTip)).getText().toString());
    }

    /** Everything the printer has printed. */
    public static String printed() {
        try {
            // A missing or unreadable file, such as the directory a test swaps in to make printing
            // fail, gives an empty string instead of an exception.
            return new String(java.nio.file.Files.readAllBytes(new File(System.getProperty("pos.printer.out")).toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** The tradeId in the JSON of the last call of that name. */
    public String tradeId(String call) {
        // Cuts the name, the opening parenthesis and the final ')' from the newest matching entry
        // and parses the rest with Gson: onConsumeSuccess({"tradeId":"T9"}) gives T9. The call
        // must already be in the log, because last gives null otherwise and substring throws.
        return new com.google.gson.JsonParser().parse(last(call).substring(call.length() + 1, last(call).length() - 1))
                .getAsJsonObject().get("tradeId").getAsString();
    }

    public boolean has(String call) {
        for (String c : calls) {
            if (c.startsWith(call)) {
                return true;
            }
        }
        return false;
    }

    public String last(String call) {
        // The whole log is scanned, so the newest match wins; null means no entry matched.
        String found = null;
        for (String c : calls) {
            if (c.startsWith(call)) {
                found = c;
            }
        }
        return found;
    }

    /** Lets time pass on the device, as a person waiting would. */
    public static void waitSeconds(int seconds) {
        // idleFor moves the paused main-looper clock forward and runs the tasks that fall due, so
        // long device timeouts pass at once in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the device like a person until done: starts activities, taps OK, signs, waits. */
    public void run(BooleanSupplier done) throws InterruptedException {
        // This limit is real wall-clock time, unlike waitSeconds. Each pass drains the looper,
        // starts at most one activity and then checks the condition again before anything else.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out; callbacks: " + calls);
            }
            idle();
            // Robolectric records startActivity instead of running it; building the recorded
            // intent here is what brings each SDK screen up.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                start(intent);
                continue;
            }
            if (swingCard != null && !swingCard.isFinishing()) {
                View ok = swingCard.findViewById(R.id.btn_ok);
                // The tag marks the button once it is tapped, so OK is pressed once per swing-card
                // screen even though the loop comes back here many times.
                if (ok.isEnabled() && ok.getTag() == null) {
                    ok.setTag("tapped");
                    ok.performClick();
                }
            }
            // The short sleep gives threads other than the main one time to move between passes.
            Thread.sleep(5);
        }
        // A last drain runs the tasks queued by whatever made the condition true.
        idle();
    }

    private void start(Intent intent) {
        ActivityController<? extends Activity> activityController;
        try {
            // setup takes the activity through create, start and resume, using the recorded intent
            // so its extras arrive.
            activityController = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = activityController.get();
        started.add(activity);
        if (activity instanceof LandscapeActivity) {
            // The signature screen is signed at once, and its result code and intent are handed to
            // the swing-card screen as an activity result. A swing-card screen must therefore
            // already have been started.
            sign(activity);
            shadowOf(swingCard).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        } else if (activity instanceof LandscapeBeforeActivity) {
            // Three seconds of device time pass right after this screen is built, running whatever
            // it schedules in that span.
            waitSeconds(3);
        } else if (activity.getClass().getSimpleName().endsWith("SwingCardActivity")) {
            swingCard = activity;
        }
    }

    private static void sign(Activity activity) {
        View pad = activity.findViewById(R.id.signature);
        long t = SystemClock.uptimeMillis();
        // One stroke of three segments through real touch events, 10 ms apart from the current
        // uptime, so the pad has something drawn before confirm is pressed.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, 60, 0));
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    private void record(String call) {
        calls.add(call);
        // The printed line is the output HostAppExample shows.
        System.out.println("HkSdkCallback." + call);
    }

    /**
     * Each callback records its name with its arguments in parentheses, the format that has, last
     * and tradeId parse.
     */
    @Override
    public void onError(String errorCode, String errorMsg) {
        record("onError(" + errorCode + ", " + errorMsg + ")");
    }

    @Override
    public void onInitSuccess() {
        record("onInitSuccess()");
    }

    @Override
    public void onSignInSuccess() {
        record("onSignInSuccess()");
    }

    @Override
    public void onGetMerchantInfo(Map<String, Object> merchantInfo) {
        record("onGetMerchantInfo(" + merchantInfo + ")");
    }

    @Override
    public void onConsumeSuccess(String resultDesc) {
        record("onConsumeSuccess(" + resultDesc + ")");
    }

    @Override
    public void onRevokeSuccess(String resultDesc) {
        record("onRevokeSuccess(" + resultDesc + ")");
    }

    @Override
    public void onRefundSuccess(String resultDesc) {
        record("onRefundSuccess(" + resultDesc + ")");
    }

    @Override
    public void onGetCardPayDetail(String resultDesc) {
        record("onGetCardPayDetail(" + resultDesc + ")");
    }

    @Override
    public void onGetSecretText(String secret) {
        record("onGetSecretText(" + secret + ")");
    }

    @Override
    public void onTicketUploadSuccess() {
        record("onTicketUploadSuccess()");
    }

    @Override
    public void onTicketPrintSuccess() {
        record("onTicketPrintSuccess()");
    }
}
