package com.lorlelix.NoCarSickness.host;

import android.content.ComponentName;
import android.content.Intent;

import com.dueeeke.videoplayer.player.IjkVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Runs the app for a user (stubs/run-app starts it outside surefire, whose name patterns it does not
 * match): reads one action a line from standard input and prints what the user would see.
 * Actions: show, click ID, back, swipe up|down, wait MS, grant, deny, clip TEXT, gps KMH|off|on,
 * screen off|unlock. The device has the stock browser.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    /**
     * A JUnit test only so that Robolectric's runner sets up the Android environment. The run
     * lasts as long as standard input stays open.
     */
    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        // Installed so that intents aimed at a browser find an activity.
        host.install(new ComponentName(AppHost.BROWSER, AppHost.BROWSER + ".BrowserActivity"));
        host.start();
        System.out.println();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Splits at the first space only, so "clip a b" gives the action "clip" and the
            // argument "a b".
            String[] cmd = line.trim().split(" ", 2);
            String arg = cmd.length > 1 ? cmd[1].trim() : "";
            System.out.println("> " + line.trim());
            // A failing action prints its stack trace and the loop goes on to the next line.
            try {
                switch (cmd[0]) {
                    case "show":
                        System.out.println("[" + host.frontName() + "]");
                        for (String t : host.texts())
                            System.out.println("  " + t);
                        for (IjkVideoView v : host.shown(IjkVideoView.class))
                            System.out.println("  video: " + (v.isPlaying() ? "playing " : "stopped ") + ReflectionHelpers.getField(v, "url"));
                        // The latest toast of the whole run, which is not necessarily one shown by
                        // the last action.
                        if (host.latestToast() != null)
                            System.out.println("  toast: " + host.latestToast());
                        break;
                    case "click":
                        if (!host.click(arg)) System.out.println("no view " + arg + " in the front window");
                        break;
                    case "swipe":
                        // Any argument other than "up" swipes down.
                        if (!host.swipe(arg.equals("up"))) System.out.println("no list in the front window");
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        host.waitFor(Long.parseLong(arg));
                        break;
                    case "grant":
                    case "deny":
                        if (!host.answerPermissions(cmd[0].equals("grant"))) System.out.println("no permission request pending");
                        break;
                    case "clip":
                        host.setClipboard(arg);
                        break;
                    case "gps":
                        // Anything other than "off" or "on" is parsed as a speed; a non-number
                        // throws and is printed.
                        if (arg.equals("off") || arg.equals("on")) host.gpsEnabled(arg.equals("on"));
                        else host.gps(Double.parseDouble(arg));
                        break;
                    case "screen":
                        // Anything other than "off" sends an unlock.
                        host.screen(arg.equals("off") ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_USER_PRESENT);
                        break;
                    // A blank line splits to a single empty action and does nothing.
                    case "":
                        break;
                    default:
                        System.out.println("unknown action: " + line);
                }
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
    }
}
