package com.lorlelix.NoCarSickness.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorlelix.NoCarSickness.ESound.ESoundService.ESoundService;
import com.lorlelix.NoCarSickness.Main.CFuncBase;
import com.lorlelix.NoCarSickness.Main.StartupActivity;
import com.lorlelix.NoCarSickness.StartupPop.CStartupPopup;
import com.lorlelix.NoCarSickness.server.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Plays Android's part for the app under Robolectric (used by AppLauncher and the tests): starts the
 * server stand-in, launches the activities the app starts (an intent no activity of the app answers
 * stays on top as "outside the app" until Back), runs ESoundService while the app binds it, and acts
 * for the user and the device. Each action ends with pump().
 */
public class AppHost {
    /** The first catalog item's text on the main screen. */
    public static final String FIRST = "baseinfo_tips: 平稳巡航：匀速行驶时的柔和音乐";
    /**
     * The Application Robolectric built from the manifest, shared by every action.
     */
    public final Application app;
    /** The task's screens, bottom first: an ActivityController or an Intent started outside the app. */
    public final List<Object> stack = new ArrayList<>();
    /** ESoundService while the app has it bound, else null. */
    public ServiceController<ESoundService> service;
    /**
     * Talks to the real service's binder; it is replaced together with service whenever a fresh
     * service is created.
     */
    Messenger serviceMessenger;
    /**
     * Each gps() call moves this 0.0001 degrees east, so no two fixes share a position.
     */
    double longitude = 121.47;

    /** Boots the app (Robolectric made MyApplication from the manifest); launches nothing yet. */
    public AppHost() throws Exception {
        // Started before any activity is launched, so the app's first requests already find it.
        AppServer.start();
        app = RuntimeEnvironment.getApplication();
        // Without this, hasSystemFeature(FEATURE_LOCATION_GPS) answers false on the Robolectric
        // device.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        // Every media source plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Robolectric hands out the binder fixed before the bind; this one creates the service at its
        // first message and passes each message on.
        Handler toService = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Null at the first message after a bind, and again after pump() destroyed the
                // service on unbind, so each new binding gets a freshly created service.
                if (service == null) {
                    Intent intent = new Intent(app, ESoundService.class);
                    service = Robolectric.buildService(ESoundService.class, intent).create();
                    // The bind hands out only the fixed toService binder, so the service's own
                    // binder is fetched by calling onBind directly.
                    serviceMessenger = new Messenger(service.get().onBind(intent));
                }
                try {
                    // A copy is sent because the looper recycles msg once handleMessage returns,
                    // while the service may handle it later.
                    serviceMessenger.send(Message.obtain(msg));
                } catch (RemoteException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        // Binding ESoundService now yields toService's binder, so the service is only created once
        // the app sends its first message.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ESoundService.class), new Messenger(toService).getBinder());
    }

    /** Launches StartupActivity, as the launcher icon does. */
    public AppHost start() {
        // Launched directly rather than through startActivity, so no started intent is left for
        // pump() to pick up.
        launch(new Intent(app, StartupActivity.class));
        pump();
        return this;
    }

    /** Stores the agreement as accepted, then start(). */
    public AppHost startAgreed() {
        // commit writes synchronously, so the flag is stored before start() launches anything.
        app.getSharedPreferences("Config", 0).edit().putBoolean("IsUserProtocol", true).commit();
        return start();
    }

    /**
     * A check for until(); throwing AssertionError counts as not yet holding.
     */
    public interface Cond {
        boolean holds() throws Exception;
    }

    /**
     * Lets time pass (waitFor steps) until cond holds; after about ms asserts it, so a cond that
     * asserts (with its own message) counts as not yet holding until then.
     */
    public void until(Cond cond, long ms) throws Exception {
        // Polls every 50 ms. With ms 120 it checks at 0, 50 and 100, so the final check comes
        // after 150 ms have passed.
        for (long t = 0; t < ms; t += 50) {
            try {
                if (cond.holds()) return;
            } catch (AssertionError notYet) {
            }
            waitFor(50);
        }
        // This last check is outside the try, so a cond's own AssertionError surfaces with its
        // message instead of "timed out".
        assertTrue("timed out", cond.holds());
    }

    /** Points the server at a copy of its data in dir; returns dir. */
    public static File serveCopy(File dir) throws Exception {
        // Relative, so it resolves against the working directory the tests run in.
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> s = Files.walk(from)) {
            // Files.walk visits a directory before its contents. Copying a directory creates an
            // empty one, so subdirectories exist before their files arrive. The walk root maps to
            // dir itself and is skipped. A file already present in dir makes Files.copy throw.
            for (Path p : (Iterable<Path>) s::iterator) {
                // The relative path is passed as a string because resolving a Path from another
                // file system provider would throw.
                Path to = dir.toPath().resolve(from.relativize(p).toString());
                if (!Files.isDirectory(to)) Files.copy(p, to);
            }
        }
        System.setProperty("server.data", dir.getPath());
        return dir;
    }

    /** Clears the singletons a popup or WeChat call leaves behind: no popup request running, no WeChat API. */
    public static void resetPopupAndWeChat() {
        // Both are reset so that state left by one test does not carry into the next.
        ReflectionHelpers.setField(CStartupPopup.Instance(), "IsRunning", false);
        ReflectionHelpers.setStaticField(CFuncBase.class, "instance", null);
    }

    /** Asserts that a CWebDialog in front shows that asset page under that title. */
    public void assertPage(String file, String title) {
        assertEquals("CWebDialog", frontName());
        assertEquals("file:///android_asset/" + file, shadowOf((WebView) find("web_diag_1")).getLastLoadedUrl());
        // The shown texts are the failure message, so a wrong title shows what was on screen.
        assertTrue(texts().toString(), texts().contains("TitleBarTitle: " + title));
    }

    /** The stock browser, which CAutoApp prefers when no other is found. */
    public static final String BROWSER = "com.android.browser";

    /** Installs an app with that launcher activity. */
    public void install(ComponentName cn) throws Exception {
        // An ACTION_MAIN filter with CATEGORY_LAUNCHER makes the activity turn up in launcher
        // queries.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, launcher);
    }

    /** The shown views of that class in the front window, outermost first. */
    public <T extends View> List<T> shown(Class<T> cls) {
        List<T> out = new ArrayList<>();
        View root = frontView();
        if (root != null) addShown(root, cls, out);
        return out;
    }

    <T extends View> void addShown(View v, Class<T> cls, List<T> out) {
        // isShown is false for a whole hidden subtree, so stopping here skips all of its children.
        if (!v.isShown()) return;
        if (cls.isInstance(v)) out.add(cls.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                addShown(((ViewGroup) v).getChildAt(i), cls, out);
    }

    /**
     * Moves the front window's list one page on (up) or back as a finger does, a short drag then a
     * fling, and lets it settle; false when it has none.
     */
    public boolean swipe(boolean up) {
        List<RecyclerView> lists = shown(RecyclerView.class);
        if (lists.isEmpty()) return false;
        RecyclerView list = lists.get(0);
        // Half the maximum fling velocity, in pixels per second.
        int v = ViewConfiguration.get(app).getScaledMaximumFlingVelocity() / 2;
        // A drag of a tenth of the list's height comes first; for a 1000 px list that is 100 px.
        list.scrollBy(0, (up ? 1 : -1) * list.getHeight() / 10);
        list.fling(0, up ? v : -v);
        pump();
        return true;
    }

    /** Runs what is due on the main looper, launches started activities and closes finished ones, until quiet. */
    public void pump() {
        // Repeats until a full pass changes nothing, because launching or closing an activity can
        // post more work and start or finish further activities.
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            List<Intent> started = new ArrayList<>();
            // Each intent is placed in front of those drawn before it, which reverses the order
            // getNextStartedActivity hands them out in.
            for (Intent it; (it = shadowOf(app).getNextStartedActivity()) != null; )
                started.add(0, it);
            for (Intent it : started) {
                launch(it);
                changed = true;
            }
            // Iterates over a copy because close() removes entries from stack.
            for (Object o : new ArrayList<>(stack)) {
                if (o instanceof ActivityController && ((ActivityController<?>) o).get().isFinishing()) {
                    close((ActivityController<?>) o);
                    changed = true;
                }
            }
            // Once no connection is left, the service is destroyed; the next bind makes toService
            // create a new one.
            if (service != null && shadowOf(app).getBoundServiceConnections().isEmpty()) {
                service.destroy();
                service = null;
            }
        }
    }

    /** Lets ms pass, on the clock and for the network and engine threads. */
    public void waitFor(long ms) {
        // Real sleeps let the network and engine threads run, while idleFor moves the main
        // looper's clock by the same amount. For ms 50 the steps are 20, 20 and 10.
        for (long left = ms; left > 0; left -= 20) {
            try {
                Thread.sleep(Math.min(20, left));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
            pump();
        }
    }

    Object top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    void launch(Intent intent) {
        Object top = top();
        // Mirrors Android's order: the old top loses focus and pauses before the new screen is
        // created, and stops only after the new screen is up.
        if (top instanceof ActivityController)
            ((ActivityController<?>) top).windowFocusChanged(false).pause();
        ComponentName cn = intent.getComponent();
        // An implicit intent, or one naming another package, is pushed as a bare Intent and stands
        // for a screen outside the app.
        if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
            stack.add(intent);
        } else {
            try {
                // asSubclass throws ClassCastException if the named class is not an Activity.
                Class<? extends Activity> cls = Class.forName(cn.getClassName()).asSubclass(Activity.class);
                stack.add(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
        if (top instanceof ActivityController)
            ((ActivityController<?>) top).stop();
    }

    void close(ActivityController<?> c) {
        // Computed before the removal, which changes the indexes.
        boolean wasTop = stack.indexOf(c) == stack.size() - 1;
        stack.remove(c);
        // Only the top activity has focus and is resumed; the ones below were already paused and
        // stopped by launch().
        if (wasTop) {
            c.windowFocusChanged(false).pause();
            uncover();
        }
        c.stop().destroy();
    }

    /** The screen under a closed one comes back. */
    void uncover() {
        // Covered activities were stopped when they were covered, so restart must come before
        // resume.
        if (top() instanceof ActivityController)
            ((ActivityController<?>) top()).restart().resume().windowFocusChanged(true);
    }

    /** The front activity, or null when the front is outside the app (or nothing runs). */
    public Activity frontActivity() {
        return top() instanceof ActivityController ? ((ActivityController<?>) top()).get() : null;
    }

    /** The intent started outside the app that is in front, or null. */
    public Intent outside() {
        return top() instanceof Intent ? (Intent) top() : null;
    }

    /** The root view of the front window: the last shown dialog or popup over the front activity, else its window. */
    public View frontView() {
        Activity a = frontActivity();
        if (a == null) return null;
        View root = a.getWindow().getDecorView();
        // Windows are listed in the order they were added, so the last shown window of the
        // activity wins.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context c = v.getContext();
            // A dialog's or popup's context may wrap the activity, for example in a theme wrapper,
            // so it is unwrapped until it reaches the activity or something that is not a
            // ContextWrapper.
            while (c instanceof ContextWrapper && c != a)
                c = ((ContextWrapper) c).getBaseContext();
            if (c == a && v.isShown())
                root = v;
        }
        return root;
    }

    /** The class of the front window: the activity's, the dialog's or the popup window's. */
    public String frontName() {
        View root = frontView();
        // With no front view, an Intent on top means the user is outside the app; an empty stack
        // means the app has ended.
        if (root == null) return outside() == null ? "nothing: the app has ended" : "outside the app: " + outside();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.getWindow().getDecorView() == root) return d.getClass().getSimpleName();
        PopupWindow p = shadowOf(app).getLatestPopupWindow();
        // A popup is matched by the root of its content view, which is the popup's own window
        // root.
        if (p != null && p.getContentView() != null && p.getContentView().getRootView() == root)
            return p.getClass().getSimpleName();
        return frontActivity().getClass().getSimpleName();
    }

    /** Each shown text of the front window, as "id: text" (id "-" when the view has none). */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (TextView v : shown(TextView.class)) {
            if (v.getText().length() == 0) continue;
            // getResourceEntryName needs a real id, so views without an id are labelled "-".
            String id = v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
            out.add(id + ": " + v.getText());
        }
        return out;
    }

    /** The view with that id name (the app's, else the framework's) in the front window, or null. */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // getIdentifier returns 0 when there is no such resource.
        if (id == 0) // a dialog's own views, such as its buttons button1 and button2
            id = app.getResources().getIdentifier(idName, "id", "android");
        View root = frontView();
        return id == 0 || root == null ? null : root.findViewById(id);
    }

    /** Taps the view with that id name in the front window; false when there is none. */
    public boolean click(String idName) {
        View v = find(idName);
        if (v == null) return false;
        v.performClick();
        pump();
        return true;
    }

    /** Presses Back on the front window; outside the app, Back returns to it. */
    public void back() {
        if (outside() != null) {
            // The outside screen is dropped and the app's screen beneath it is resumed, without
            // any key event.
            stack.remove(stack.size() - 1);
            uncover();
        } else if (frontView() != null) {
            View root = frontView();
            // Down and then up, because many views act only on the up event.
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        pump();
    }

    public String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the permission request in front (the system's dialog) as the system does; false when there is none. */
    public boolean answerPermissions(boolean grant) {
        Intent o = outside();
        if (o == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(o.getAction())) return false;
        // Removed first, so that frontActivity() below is the activity that made the request.
        stack.remove(stack.size() - 1);
        String[] names = o.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Only a grant changes the stored permissions; a denial leaves earlier grants in place.
        if (grant)
            shadowOf(app).grantPermissions(names);
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // receiveResult finds the request code by the original intent o, so it must be the same
        // intent that was started.
        shadowOf(frontActivity()).receiveResult(o, Activity.RESULT_OK, answer);
        // Resumed after the result, as Android delivers the permission result before onResume.
        uncover();
        pump();
        return true;
    }

    public void setClipboard(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Text", text));
        pump();
    }

    /** The device reports a GPS fix at that speed, a little further on each time. */
    public void gps(double kmh) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // At latitude 31.23 this is about 0.0001 × 111,320 m × cos 31.23°, or roughly 9.5 m per
        // fix.
        longitude += 0.0001;
        l.setLatitude(31.23);
        l.setLongitude(longitude);
        // Location speed is in m/s, so 36 km/h becomes 10 m/s.
        l.setSpeed((float) (kmh / 3.6));
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // Both the wall clock and the elapsed-realtime clock are set, so the fix is current by
        // either one.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        pump();
    }

    /** Turns the device's GPS on or off. */
    public void gpsEnabled(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        pump();
    }

    /** Sends a screen broadcast: Intent.ACTION_SCREEN_OFF or ACTION_USER_PRESENT (unlock). */
    public void screen(String action) {
        app.sendBroadcast(new Intent(action));
        pump();
    }
}
