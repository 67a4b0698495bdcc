package com.lorlelix.NoCarSickness.Main;

import static com.lorlelix.NoCarSickness.host.AppHost.FIRST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.NorteTix.CAutoMgr;
import com.lorlelix.NoCarSickness.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @After
    public void stopEngine() {
        // CAutoMgr is a singleton, so it is closed after each test and the next test starts with
        // it not working.
        CAutoMgr.Instance().Close();
    }

    /** Starts the app with the agreement accepted and waits for the first catalog item. */
    static AppHost boot() throws Exception {
        AppHost host = new AppHost().startAgreed();
        host.until(() -> host.texts().contains(FIRST), 10000);
        return host;
    }

    // The logo's menu: About shows the version; Agreement and Privacy open their pages.
    @Test
    public void menuShowsAboutAndPages() throws Exception {
        AppHost host = boot();
        String version = host.app.getPackageManager().getPackageInfo(host.app.getPackageName(), 0).versionName;
        assertTrue(host.click("esound_logo"));
        assertEquals("MainPopupMenu", host.frontName());
        assertTrue(host.click("MenuAbout"));
        assertTrue(host.texts().toString(), host.texts().contains("Version: NoCarSickness" + version));
        assertTrue(host.click("BtnOK"));
        String[][] pages = {{"MenuAgreement", "agreement.html", "用户协议"}, {"MenuPrivate", "privage.html", "隐私政策"}};
        for (String[] p : pages) {
            assertTrue(host.click("esound_logo"));
            assertTrue(host.click(p[0]));
            host.assertPage(p[1], p[2]);
            host.back();
            assertEquals("MainActivity", host.frontName());
        }
    }

    // While working, Back and screen off send the task back and unlock brings it to front;
    // once stopped, screen off does nothing and Back ends the app, and its screen receiver with it.
    @Test
    public void workingKeepsRunningInBackground() throws Exception {
        AppHost host = boot();
        Activity main = host.frontActivity();
        assertTrue(host.click("menu_startwork"));
        assertTrue(host.answerPermissions(true));
        host.until(() -> CAutoMgr.Instance().IsWorking(), 10000);

        host.back();
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());

        // The shadow keeps the flag from the Back above; it is cleared so only screen off can set
        // it again.
        ReflectionHelpers.setField(shadowOf(main), "isTaskMovedToBack", false);
        host.screen(Intent.ACTION_SCREEN_OFF);
        assertTrue(shadowOf(main).isTaskMovedToBack());

        int[] toFront = {0};
        spyActivityManager(main, toFront);
        host.screen(Intent.ACTION_USER_PRESENT);
        assertEquals(1, toFront[0]);

        host.waitFor(1100); // the play button ignores a second tap within a second
        assertTrue(host.click("menu_startwork"));
        host.until(() -> !CAutoMgr.Instance().IsWorking(), 5000);
        // Cleared again so the false result below shows that neither screen off nor Back moved the
        // task once stopped.
        ReflectionHelpers.setField(shadowOf(main), "isTaskMovedToBack", false);
        host.screen(Intent.ACTION_SCREEN_OFF);
        host.back();
        assertFalse(shadowOf(main).isTaskMovedToBack());
        assertEquals("nothing: the app has ended", host.frontName());
        // No receiver for ACTION_SCREEN_OFF may remain registered after the app ends.
        assertTrue(shadowOf(host.app).getRegisteredReceivers().stream().noneMatch(r -> r.getIntentFilter().hasAction(Intent.ACTION_SCREEN_OFF)));
    }

    /**
     * Gives the activity an ActivityManager listing the app's task after another one, counting its
     * moveTaskToFront calls (Robolectric's task service records none; that call asks its context
     * for the package name).
     */
    static void spyActivityManager(Activity main, int[] toFront) throws Exception {
        // Only getOpPackageName calls made from within moveTaskToFront are counted; other callers
        // go through uncounted.
        Context spy = new ContextWrapper(main) {
            @Override
            public String getOpPackageName() {
                if (Arrays.stream(new Throwable().getStackTrace()).anyMatch(e -> e.getMethodName().contains("moveTaskToFront")))
                    toFront[0]++;
                return super.getOpPackageName();
            }
        };
        // The constructor is not public, so it is reached by reflection; the handler runs on the
        // main looper.
        Constructor<ActivityManager> c = ActivityManager.class.getDeclaredConstructor(Context.class, Handler.class);
        c.setAccessible(true);
        ActivityManager am = c.newInstance(spy, new Handler(Looper.getMainLooper()));
        // The app's task is listed second, so it has to be matched by its baseActivity rather than
        // taken first.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.baseActivity = new ComponentName("com.other", "com.other.Main");
        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        // The task's base activity is StartupActivity, the screen a start goes through.
        ours.baseActivity = new ComponentName(main, StartupActivity.class);
        shadowOf(am).setTasks(Arrays.asList(other, ours));
        ((ShadowContextImpl) Shadow.extract(main.getBaseContext())).setSystemService(Context.ACTIVITY_SERVICE, am);
    }
}
