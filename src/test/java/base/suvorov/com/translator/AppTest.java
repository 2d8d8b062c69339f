/*
 * A base for Robolectric tests that drive the app's activities through view clicks and key events
 * while a translation server runs as a separate Java process. The first test starts the server and
 * records its address in a system property, so later tests in the same JVM reuse it; each test
 * then points Translator at it. Helpers advance the main looper in fixed steps, because answers
 * from background threads appear only once their posted callbacks run. waitFor polls conditions
 * that depend on a real network round trip.
 */
package base.suvorov.com.translator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import helpers.AppPrefs;

/** Runs the app as a phone would, against the stand-in translation server, started once. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected ActivityController<? extends Activity> controller;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        // Only the first test in a JVM starts the server; after that, the property holds its URL.
        if (System.getProperty("test.server") == null) {
            // Runs the source file with the current JVM's java binary, merging stderr into stdout.
            Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin"
                    + File.separator + "java", "stubs/TranslationServer.java", "0").redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // Blocks until the server prints its first line, then takes everything from "http"
            // onward as the URL.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            System.setProperty("test.server", line.substring(line.indexOf("http")));
        }
        System.setProperty("server.url", System.getProperty("test.server"));
        app = RuntimeEnvironment.getApplication();
        // Stores the sync prompt as already shown before any activity starts.
        prefs().setSyncPromptShown(true);
    }

    protected AppPrefs prefs() {
        return AppPrefs.getInstance(app);
    }

    protected void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor edit = app.getSharedPreferences(AppPrefs.FILE, 0).edit();
        // Anything that is not a Boolean is cast to Integer. commit writes synchronously, so the
        // next read sees the value.
        if (value instanceof Boolean) edit.putBoolean(key, (Boolean) value); else edit.putInt(key, (Integer) value);
        edit.commit();
    }

    /** Starts the activity that the intent names, or the launcher's with no intent. */
    @SuppressWarnings("unchecked")
    protected Activity launch(Intent intent) throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (intent == null) intent = launcher;
        // An intent carrying only extras or an action is aimed at the launcher activity.
        if (intent.getComponent() == null) intent.setComponent(launcher.getComponent());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives create, start and resume; the idle afterwards runs 300 ms of posted
        // main-looper work.
        controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
        idle(300);
        return activity;
    }

    protected void idle(long ms) {
        // Advances 20 ms per step so delayed posts run in order. A duration that is not a multiple
        // of 20 rounds up: idle(30) advances 40 ms.
        for (long t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeps in real time so worker threads can finish, then runs what they posted. 500 rounds
        // give at least five seconds of wall time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
        // Even once the condition holds, 300 ms more of looper time lets follow-up posts settle.
        idle(300);
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle(300);
    }

    /** The view that an activity without a layout file set as its content. */
    protected View content() {
        // Assumes the activity set a single view as its content, such as FullscreenActivity's
        // ScrollView or HistoryActivity's ListView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    protected void layOut(View view, int width, int height) {
        // Measures and lays out at a fixed pixel size, so the views get real dimensions without a
        // window.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Types the text and presses Enter, then waits for the translation. */
    protected void translate(String input) throws InterruptedException {
        EditText field = view(R.id.et_input);
        field.setText(input);
        // Sends only ACTION_DOWN; the wait then passes once the output view shows any text.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> !text(R.id.tv_output).isEmpty());
    }

    protected void openDrawer() {
        click(R.id.btn_menu);
        settleDrawer();
    }

    protected void back() {
        activity.onBackPressed();
        settleDrawer();
    }

    private void settleDrawer() {
        DrawerLayout drawer = view(R.id.drawer_layout);
        // Runs 100 frames of 16 ms, 1.6 seconds of looper time in all, calling computeScroll each
        // frame so the drawer animation reaches its end.
        for (int i = 0; i < 100; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    protected AlertDialog dialog() {
        // Robolectric keeps the most recently shown android.app.AlertDialog, which is what
        // AlertDialogBuilder and PermissionRequester build.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the latest dialog. */
    protected void tap(int button) {
        // button is one of the AlertDialog.BUTTON_ constants.
        dialog().getButton(button).performClick();
        idle(300);
    }

    /** From now on only the apps installed here are started: one that views the scheme's links. */
    protected void installViewerFor(String scheme) {
        // With this set, startActivity throws ActivityNotFoundException for any intent that no
        // registered activity resolves.
        shadowOf(app).checkActivities(true);
        ComponentName viewer = new ComponentName(scheme, scheme + ".Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    protected Intent nextStarted() {
        // Removes and returns the oldest started intent not yet read, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
