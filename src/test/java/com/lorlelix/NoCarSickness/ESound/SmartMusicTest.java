package com.lorlelix.NoCarSickness.ESound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import com.NorteTix.CAutoMgr;
import com.NorteTix.CFuncBeepPlayer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.Main.MainActivity;
import com.lorlelix.NoCarSickness.host.AppHost;
import com.lorlelix.carsound.UQCommon.CAutoApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SmartMusicTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    AppHost host;
    CESoundFunc f;

    @After
    public void tearDown() {
        // The engine manager is a process-wide instance, so it is closed before the next test
        // runs.
        CAutoMgr.Instance().Close();
        System.clearProperty("server.report");
    }

    /** Boots past the agreement to the main screen showing the first catalog item. */
    void boot() throws Exception {
        host = new AppHost().startAgreed();
        host.until(() -> host.texts().toString().contains("平稳巡航："), 6000);
        f = ((MainActivity) host.frontActivity()).ESoundFunc;
    }

    String status() {
        return f.StatusTips.getText().toString();
    }

    JSONObject playFunc(int i) {
        return f.MsgList.getJSONObject(i).getJSONObject("Data").getJSONObject("PlayFunc");
    }

    File cached() {
        // This is where a downloaded sound is cached; tests write to it directly to set up the
        // size rules.
        return new File(host.app.getFilesDir(), "uqchecom/files/sound/es01.m4a");
    }

    byte[] served() throws Exception {
        return Files.readAllBytes(new File("stubs/server/data/files/sound/es01.m4a").toPath());
    }

    void startMusic() throws Exception {
        assertTrue(host.click("menu_startwork"));
        assertTrue(host.answerPermissions(true));
        // The status shows "配置 2 项" once the engine has its settings.
        host.until(() -> status().contains("配置 2 项"), 6000);
    }

    // With location granted an enabled item downloads its sound, binds the service, and the engine's tips reach StatusTips.
    @Test
    public void startDownloadsSoundAndShowsEngineTips() throws Exception {
        boot();
        startMusic();
        assertNotNull(host.service);
        assertTrue(CAutoMgr.Instance().IsWorking());
        // The cached file must be byte-for-byte what the server serves.
        assertArrayEquals(served(), Files.readAllBytes(cached().toPath()));
        // A 36 km/h fix must appear in the status, joined to the engine's own tips.
        host.gps(36);
        host.until(() -> status().equals("车速 36 km/h，音效文件已打开，配置 2 项"), 6000);
        assertTrue(host.texts().contains("txt_play: 暂停"));
    }

    // The button stops the service and the engine threads, and the server gets the work report.
    @Test
    public void stopEndsServiceAndThreadsAndReportsWork() throws Exception {
        File log = tmp.newFile();
        // The server writes the work report as the first line of this file.
        System.setProperty("server.report", log.getPath());
        boot();
        startMusic();
        // The thread is captured before stopping, so it can be checked once stop has run.
        Thread calc = ReflectionHelpers.getField(CAutoMgr.Instance(), "CalcThread");
        assertTrue(host.click("menu_startwork"));
        assertNull(host.service);
        assertFalse(CAutoMgr.Instance().IsWorking());
        // This is checked right after the click, so the thread must have ended before the click
        // returned.
        assertFalse(calc.isAlive());
        assertTrue(host.texts().contains("txt_play: 音乐启动"));
        host.until(() -> log.length() > 0, 6000);
        JSONObject report = JSON.parseObject(Files.readAllLines(log.toPath()).get(0));
        assertEquals(CAutoApp.GenUinStr(), report.getString("uid"));
    }

    // An item not enabled shows its tip and starts nothing; with GPS off the settings prompt opens the settings.
    @Test
    public void disabledItemAndGpsOff() throws Exception {
        boot();
        // Location is granted, so the tap reaches the item's enabled check instead of a permission
        // prompt.
        shadowOf(host.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Item 2 is not enabled.
        f.recyclerView.smoothScrollToPosition(2);
        host.until(() -> host.texts().contains("baseinfo_tips: 城市拥堵：走走停停也不晕"), 6000);
        assertTrue(host.click("menu_startwork"));
        assertEquals("城市拥堵没有开通", host.latestToast());
        assertEquals("MainActivity", host.frontName());
        host.waitFor(500);
        assertNull(host.service);
        assertFalse(CAutoMgr.Instance().IsWorking());

        host.gpsEnabled(false);
        f.recyclerView.smoothScrollToPosition(0);
        host.until(() -> host.texts().toString().contains("平稳巡航："), 6000);
        host.waitFor(1000);
        assertTrue(host.click("menu_startwork"));
        assertTrue(host.texts().toString(), host.texts().contains("title: GPS速度信息"));
        assertTrue(host.click("button1"));
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside().getAction());
        host.until(() -> CAutoMgr.Instance().IsWorking(), 6000);
    }

    // Rules: a cached sound of the right size plays without download; a wrong size is re-downloaded; none and no download tips,
    // as does no sound URL.
    @Test
    public void cachedAndWrongSizeSound() throws Exception {
        boot();
        byte[] served = served();
        cached().getParentFile().mkdirs();
        // Zeros of the served length: only the size is compared, so these zeros are played and
        // kept as they are.
        Files.write(cached().toPath(), new byte[served.length]);
        f.DownloadAndStartESound(playFunc(0), true);
        assertEquals("平稳巡航浪起来", status());
        assertArrayEquals(new byte[served.length], Files.readAllBytes(cached().toPath()));

        // Three bytes is the wrong size, so the sound is downloaded again.
        Files.write(cached().toPath(), new byte[3]);
        // Clearing the status lets the wait below see only the new text.
        f.StatusTips.setText("");
        f.DownloadAndStartESound(playFunc(0), true);
        host.until(() -> status().equals("平稳巡航浪起来"), 6000);
        assertArrayEquals(served, Files.readAllBytes(cached().toPath()));

        f.StatusTips.setText("");
        // Item 2 gives a toast with three dots; a missing SoundURL gives one with two, so the two
        // cases can be told apart.
        f.DownloadAndStartESound(playFunc(2), false);
        assertEquals("智能音乐不见了...", host.latestToast());
        // The item is cloned so the catalog's own item keeps its SoundURL.
        JSONObject noUrl = (JSONObject) playFunc(0).clone();
        noUrl.remove("SoundURL");
        f.DownloadAndStartESound(noUrl, true);
        assertEquals("智能音乐不见了..", host.latestToast());
        assertEquals("", status());
        host.until(() -> CAutoMgr.Instance().IsWorking(), 6000);
    }

    // Rule: a sound in the app's assets (es02) is copied out and played, with no download.
    @Test
    public void assetSoundIsCopiedAndPlayed() throws Exception {
        boot();
        f.DownloadAndStartESound(playFunc(1), false);
        assertNull(host.latestToast());
        assertEquals("山路护航浪起来", status());
        File copy = new File(host.app.getFilesDir(), "uqchecom/m4a/GoodRoad.m4a");
        // The copy must be the asset's full length.
        assertEquals(host.app.getAssets().openFd("m4a/GoodRoad.m4a").getLength(), copy.length());
        host.until(() -> CAutoMgr.Instance().IsWorking(), 6000);
    }

    /** The cue player's next allowed cue time, set first when set is given. */
    long nextBeep(Long set) throws Exception {
        Field nb = CFuncBeepPlayer.class.getDeclaredField("NextBeepTime");
        nb.setAccessible(true);
        if (set != null) nb.set(CFuncBeepPlayer.Instance(), set);
        return nb.getLong(CFuncBeepPlayer.Instance());
    }

    /** Sends the service's phone-in-hand status; true when the cue player took a cue. */
    boolean inHandBeeps(boolean expect) throws Exception {
        // NextBeepTime is reset to 0, so a value above 0 afterwards means a cue was taken.
        nextBeep(0L);
        Bundle b = new Bundle();
        b.putString("Msg", "请把手机放稳");
        f.ESoundFuncMgn.repo.send(Message.obtain(null, 2, 1, 0, b));
        host.pump();
        assertEquals("请把手机放稳", status());
        if (expect) host.until(() -> nextBeep(null) > 0, 6000);
        else host.waitFor(300);
        return nextBeep(null) > 0;
    }

    // The phone-in-hand signal plays its cue at most once a minute.
    @Test
    public void inHandCueAtMostOncePerMinute() throws Exception {
        boot();
        Field ok = CFuncBeepPlayer.class.getDeclaredField("OK");
        ok.setAccessible(true);
        // The cue player must be ready before any cue is tested, or a missing cue would look like
        // throttling.
        host.until(() -> ok.getInt(CFuncBeepPlayer.Instance()) == 1, 6000);
        assertTrue(inHandBeeps(true));
        // A second signal straight after the first gets no cue.
        assertFalse(inHandBeeps(false));
        // 59 s after the last cue is still inside the minute, so there is no cue. At 60 s a cue
        // plays again.
        f.ESoundFuncMgn.LastInHandNotify = System.currentTimeMillis() - 59000;
        assertFalse(inHandBeeps(false));
        f.ESoundFuncMgn.LastInHandNotify = System.currentTimeMillis() - 60000;
        assertTrue(inHandBeeps(true));
    }

    // Share copies the ShareWord and opens the share screen; its button tries WeChat (no toast unless that throws) and closes.
    @Test
    public void shareCopiesWordAndOpensShareScreen() throws Exception {
        boot();
        assertTrue(host.click("menu_share"));
        ClipboardManager cm = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share word is NCS-SHARE- followed by the item's id.
        assertEquals("NCS-SHARE-es01", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ActivityFullScreenCommon", host.frontName());
        assertTrue(host.texts().contains("bonusinfo: 口令已复制，好友粘贴后即可体验平稳巡航"));
        assertTrue(host.click("btn_OK"));
        assertEquals("MainActivity", host.frontName());
        // No toast means the WeChat attempt did not throw.
        assertNull(host.latestToast());
    }
}
