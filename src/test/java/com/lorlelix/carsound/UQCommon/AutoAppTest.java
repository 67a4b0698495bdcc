package com.lorlelix.carsound.UQCommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.PrisaTro.CDes;
import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AutoAppTest {
    final Application app = RuntimeEnvironment.getApplication();

    // GetUin makes an id, stores its seed and reloads the same id; the seed goes through real DES
    @Test
    public void deviceId() throws Exception {
        // Deleted first so that GetUin must create and store a new seed.
        File f = new File(CAutoApp.GetBaseStorageDir(), "lorlelix.cc");
        f.delete();
        long id = CAutoApp.GetUin();
        assertTrue(id > 0 && f.length() == 8);
        assertEquals(String.valueOf(id), CAutoApp.GenUinStr());
        // The second call reloads the stored seed and returns the same id.
        assertEquals(id, CAutoApp.GetUin());
        // a short stored seed is zero-padded; the id is the first 7 bytes of DES(seed, "861uqche")
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        // One 8-byte block in ECB mode without padding, so the 3 stored bytes must be padded with
        // zeros to 8.
        Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("861uqche".getBytes(), "DES"));
        byte[] e = des.doFinal(new byte[]{1, 2, 3, 0, 0, 0, 0, 0});
        // Seven bytes are 56 bits, read as unsigned, so the expected id can never be negative.
        assertEquals(new BigInteger(1, Arrays.copyOf(e, 7)).longValue(), CAutoApp.GetUin());
        assertEquals(0, CDes.Check());
    }

    // IsExtMic follows ACTION_HEADSET_PLUG; a headset without a mic clears it
    @Test
    public void headsetPlug() {
        // Reset because the static flag carries over from earlier tests.
        CAutoAppBase.IsExtMic = false;
        plug(1, 1);
        assertTrue(CAutoApp.IsExtMic);
        plug(0, 1);
        assertFalse(CAutoApp.IsExtMic);
        plug(1, 1);
        plug(0, -1); // no microphone extra: ignored
        assertTrue(CAutoApp.IsExtMic);
        plug(1, 0);
        assertFalse(CAutoApp.IsExtMic);
    }

    /**
     * A negative mic leaves the "microphone" extra out entirely.
     */
    void plug(int state, int mic) {
        Intent i = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
        app.sendBroadcast(mic < 0 ? i : i.putExtra("microphone", mic));
        // Runs the main looper so the receiver handles the broadcast before the check.
        shadowOf(app.getMainLooper()).idle();
    }

    // The storage dir is private unless external storage is mounted; network state
    @Test
    public void storageAndNetwork() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(new File(app.getFilesDir(), "a/b"), CAutoApp.GetBaseStorageDir("a/b"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "1Che8"), CAutoApp.GetBaseStorageDir());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both states are checked. When disconnected there is no active network at all.
        for (boolean on : new boolean[]{true, false}) {
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
            shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            assertEquals(on, CAutoApp.isWifiConnected());
            assertEquals(on, CAutoApp.isNetworkConnected());
        }
    }

    // Bitmap merge, colour and image spans, the corrected clock, no list around a window's view
    @Test
    public void bitmapSpansTime() {
        // The TextView is the content view itself, so it has no list ancestor.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        TextView t = new TextView(a);
        a.setContentView(t);
        assertNull(CAutoApp.GetParentListView(t));
        Bitmap top = Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888);
        top.eraseColor(Color.RED);
        Bitmap low = Bitmap.createBitmap(20, 3, Bitmap.Config.ARGB_8888);
        low.eraseColor(Color.BLUE);
        // The height is 5 for top, plus a 2 px gap, plus 3 for low, giving 10. The gap rows 5 and
        // 6 stay transparent, and low fills rows 7 to 9.
        Bitmap m = CAutoApp.Merge2Bitmap(top, low, 2); // low goes 2 px under top, clipped to top's width
        assertEquals("10x10", m.getWidth() + "x" + m.getHeight());
        assertEquals(Color.RED, m.getPixel(9, 4));
        assertEquals(0, m.getPixel(0, 6));
        assertEquals(Color.BLUE, m.getPixel(9, 9));
        assertEquals(1, CAutoApp.SpannableStringBuilderPackColor("a-b-a", "a", 1).getSpans(0, 5, Object.class).length);
        SpannableStringBuilder sp = CAutoApp.SpannableStringBuilderPackImg("x:)y:)", ":)", R.drawable.play);
        ImageSpan[] im = sp.getSpans(0, 6, ImageSpan.class);
        assertEquals(2, im.length);
        // The second ":)" in "x:)y:)" starts at index 4.
        assertEquals(4, sp.getSpanStart(im[1]));
        long day = 1577934245000L; // 2020-01-02 03:04:05 UTC
        CAutoApp.FixcurrentTimeMillis(day);
        String now = CAutoApp.Now2Str();
        // Cleared straight after reading, so later tests see the real clock.
        CAutoApp.s_fixcurrentTimeMillis = 0;
        assertEquals(CAutoApp.TimeStampStr(day), now);
    }

    // Rules: Util's CheckNull per type; GetJSONObject on missing data
    @Test
    public void utilRules() {
        assertFalse(Util.CheckNull((Boolean) null));
        assertEquals(0, Util.CheckNull((Integer) null));
        assertEquals("", Util.CheckNull((String) null));
        assertEquals(0, Util.CheckNull((JSONObject) null).size());
        JSONObject o = JSONObject.parseObject("{\"a\":{\"b\":\"c\"}}");
        assertEquals(0, Util.GetJSONObject(null, "a").size());
        assertEquals(0, Util.GetJSONObject(o, "x").size());
        assertEquals("c", Util.GetJSONObject(o, "a").getString("b"));
    }
}
