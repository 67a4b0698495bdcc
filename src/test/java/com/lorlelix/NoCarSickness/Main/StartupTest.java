package com.lorlelix.NoCarSickness.Main;

import static com.lorlelix.NoCarSickness.host.AppHost.FIRST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorlelix.NoCarSickness.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    // The agreement at first start; OK stores it and opens the main screen; a second start skips it.
    @Test
    public void firstStartShowsAgreementThenMainScreen() throws Exception {
        AppHost host = new AppHost().start();
        assertEquals("ActivityFullScreenCommon", host.frontName());
        assertTrue(host.texts().contains("BtnOK: 同意"));
        assertTrue(host.click("BtnOK"));
        host.until(() -> host.texts().contains(FIRST), 10000);
        assertEquals("MainActivity", host.frontName());
        // Acceptance is stored as IsUserProtocol in the "Config" preferences; mode 0 is private.
        assertTrue(host.app.getSharedPreferences("Config", 0).getBoolean("IsUserProtocol", false));

        // With that flag stored, a second start goes through StartupActivity and then the main
        // screen, without the agreement.
        host.start();
        assertEquals("StartupActivity", host.frontName());
        host.until(() -> host.frontName().equals("MainActivity"), 3000);
    }

    // Cancel closes both screens and asks the process to exit with status 0.
    @Test
    public void cancelEndsTheApp() throws Exception {
        AppHost host = new AppHost().start();
        int[] exit = {-1};
        // The manager turns System.exit into a SecurityException that records the status, so the
        // test JVM keeps running. The empty checkPermission overrides let every other check,
        // including removing the manager, pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission p) {
            }

            @Override
            public void checkPermission(Permission p, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            host.find("BtnCancel").performClick();
            // Reaching this line means exit was never requested.
            fail("System.exit was not called");
        } catch (SecurityException e) {
            assertEquals(0, exit[0]);
        } finally {
            // Removed in finally so later tests run without it, pass or fail.
            System.setSecurityManager(null);
        }
        // Pumping lets both finishing screens close.
        host.pump();
        assertEquals("nothing: the app has ended", host.frontName());
    }

    // Tips1 and Tips2 open the agreement and the privacy policy; Back returns to the agreement.
    @Test
    public void tipsOpenTheTwoPages() throws Exception {
        AppHost host = new AppHost().start();
        String[][] pages = {{"Tips1", "agreement.html", "用户协议"}, {"Tips2", "privage.html", "隐私政策"}};
        for (String[] p : pages) {
            assertTrue(host.click(p[0]));
            host.assertPage(p[1], p[2]);
            host.back();
            assertEquals("ActivityFullScreenCommon", host.frontName());
        }
    }
}
