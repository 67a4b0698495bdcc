package com.lorlelix.NoCarSickness.StartupPop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommon;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommonFunc;
import com.lorlelix.NoCarSickness.Main.CPayManager;
import com.lorlelix.NoCarSickness.Main.MainActivity;
import com.lorlelix.NoCarSickness.host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StartupPopupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File data;
    AppHost host;

    @Before
    public void setUp() throws Exception {
        // Popup and WeChat state is static, so it is reset before each test.
        AppHost.resetPopupAndWeChat();
        // The app's requests are answered from files in this copy; popup() writes popup.json into
        // it.
        data = AppHost.serveCopy(tmp.newFolder());
    }

    @After
    public void tearDown() {
        // failedRequestShowsAlert points server.data at an empty folder; clearing the property
        // keeps that out of later tests.
        System.clearProperty("server.data");
    }

    /** popup.json: StartUp answers startUp, the mode Fix gives a FixDelay, OnlyGrantInfo nothing. */
    void popup(String startUp) throws Exception {
        // The text uses fastjson's lenient syntax (unquoted keys, single quotes); parsing and
        // writing it back stores strict JSON. FixDelay 58 is the value the "缩减58秒" toast shows.
        String s = "{StartUp:" + startUp + ",Fix:{Grant:{FixDelay:58}},OnlyGrantInfo:{}}";
        Files.writeString(new File(data, "popup.json").toPath(), JSON.parseObject(s).toJSONString());
    }

    boolean popupShown() {
        return host.frontActivity() instanceof ActivityFullScreenCommon;
    }

    void boot(String startUp) throws Exception {
        popup(startUp);
        host = new AppHost().startAgreed();
        host.until(this::popupShown, 10000);
    }

    /** The server answers StartUp with startUp; the app asks again (as at start) and shows its popup. */
    void ask(String startUp) throws Exception {
        popup(startUp);
        // Waits for any request still running, so the new one starts from a known state.
        host.until(() -> !CStartupPopup.sStartupPopup.IsRunning, 10000);
        CStartupPopup.Instance().DispOptionStartUP("StartUp");
        host.until(this::popupShown, 10000);
    }

    void close() throws Exception {
        host.frontActivity().finish();
        host.until(() -> host.frontActivity() instanceof MainActivity, 10000);
    }

    String layout() throws Exception {
        // That is private; the popup's layout id is read from it by reflection.
        Field f = ActivityFullScreenCommon.class.getDeclaredField("That");
        f.setAccessible(true);
        int id = ((ActivityFullScreenCommonFunc) f.get(host.frontActivity())).GetLayoutId();
        return host.app.getResources().getResourceEntryName(id);
    }

    // The StartUp answer opens its popup; IsNotifyXYDL and the grant info (unpaid) are saved.
    @Test
    public void startupAnswerOpensPopupAndSavesInfo() throws Exception {
        boot("{IsNotifyXYDL:true,Grant:{IsPayed:true,GrantToUseT:true},"
                + "AdImageData:{URL:'http://p.example/files/img/es01.png',IsFullScreen:true}}");
        assertEquals("ad_image", layout());
        SharedPreferences p = host.app.getSharedPreferences("Config", 0);
        assertTrue(p.getBoolean("IsNotifyXYDL", false));
        // The answer says true for IsPayed and GrantToUseT, yet both are stored as false.
        assertFalse(p.getBoolean("Grant.IsPayed", true));
        assertFalse(p.getBoolean("Grant.GrantToUseT", true));
    }

    // An answer that is not JSON (an error page) shows nothing; a failed popup request given a
    // message shows the "网络故障" alert with it.
    @Test
    public void failedRequestShowsAlert() throws Exception {
        boot("{WXShare:{}}");
        close();
        // Bytes that are not JSON must open no popup.
        CStartupPopup.Instance().HdlData("<html>502 Bad Gateway</html>".getBytes());
        host.pump();
        assertFalse(popupShown());
        // An empty data folder makes the request fail, so the given message is shown in the alert.
        System.setProperty("server.data", tmp.newFolder().getPath());
        CStartupPopup.Instance().DispOptionStartUP("StartUp", "请检查网络");
        host.until(() -> host.texts().contains("message: 请检查网络"), 10000);
        assertTrue(host.texts().contains("title: 网络故障"));
    }

    // Rule: with several kinds in one answer the first in CStartupPopup's order wins; each kind
    // opens its screen (CommonPop in both layouts, GrantToUse T/M/R).
    @Test
    public void firstKindInCodeOrderWins() throws Exception {
        String[][] kinds = {
                {"AdWebData", "{URL:'file:///android_asset/agreement.html'}", "ad_web", null},
                {"AdImageData", "{URL:'http://p.example/files/img/es01.png'}", "ad_image2", null},
                {"UsageListData", "{}", "ad_usagelist", null},
                {"CommonPop", "{PopType:'wxregister',Content:'reg'}", "ad_wxregister", "Content: reg"},
                {"CommonPop", "{Content:'pop'}", "ad_wxshare", "Content: pop"},
                {"WXMPShare", "{MPName:'mp'}", "ad_wxmpshare", "MPName: mp"},
                {"WXShare", "{Content:'share'}", "ad_wxshare", "Content: share"},
                {"GrantToUseT", "{DelaySeconds:60,MoreTips:'T'}", "ad_granttouse", "MoreTips: T"},
                {"GrantToUseM", "{DelaySeconds:60,MoreTips:'M'}", "ad_granttouse", "MoreTips: M"},
                {"GrantToUseR", "{DelaySeconds:60,MoreTips:'R'}", "ad_granttouse", "MoreTips: R"}};
        boot("{WXShare:{}}");
        close();
        for (int i = 0; i < kinds.length; i++) {
            JSONObject answer = new JSONObject();
            // Answer i holds kind i and every kind after it, added last-first, so kind i must win.
            // CommonPop appears twice: the later put wins, so row 3 checks the wxregister layout
            // and row 4 the other one.
            for (int j = kinds.length - 1; j >= i; j--)
                answer.put(kinds[j][0], JSON.parseObject(kinds[j][1]));
            ask(answer.toJSONString());
            assertEquals(kinds[i][0], kinds[i][2], layout());
            if (kinds[i][3] != null)
                assertTrue(host.texts().toString(), host.texts().contains(kinds[i][3]));
            close();
        }
    }

    TextView view(String id) {
        return (TextView) host.find(id);
    }

    // The grant countdown shows the seconds left and closes the screen when it runs out.
    @Test
    public void grantCountdownClosesScreen() throws Exception {
        boot("{GrantToUseT:{DelaySeconds:3}}");
        // DelaySeconds 3 shows 2 at once and 1 after a second, and the screen closes after the
        // next second.
        assertEquals("2秒\n免费测试", view("BtnCancel").getText().toString());
        host.waitFor(1000);
        assertEquals("1秒\n免费测试", view("BtnCancel").getText().toString());
        host.waitFor(1000);
        assertTrue(host.frontActivity() instanceof MainActivity);
    }

    // FixDelay in the CheckMode answer shortens the wait, CloseParent sets DisableUse,
    // a negative DelaySeconds shows the plain close button and no countdown.
    @Test
    public void grantFixDelayCloseParentAndNoCountdown() throws Exception {
        boot("{GrantToUseM:{DelaySeconds:60,CheckMode:'Fix'}}");
        // FixDelay 58 takes 58 of the 60 seconds off, so the screen closes by itself within the
        // wait.
        host.until(() -> host.frontActivity() instanceof MainActivity, 10000);
        assertEquals("已经为您缩减58秒等待时间", host.latestToast());

        ask("{GrantToUseR:{DelaySeconds:60,CloseParent:true}}");
        // DisableUse is still false while the popup shows; only the CloseParent click sets it.
        assertFalse(CPayManager.Instance().DisableUse);
        assertTrue(host.click("CloseParent"));
        assertTrue(CPayManager.Instance().DisableUse);
        assertTrue(host.frontActivity() instanceof MainActivity);

        ask("{GrantToUseT:{DelaySeconds:-1}}");
        // With a negative DelaySeconds the countdown button is hidden and BtnCancel2 is the way
        // out.
        assertEquals(View.GONE, host.find("BtnCancel").getVisibility());
        // With no countdown, the screen is still open 2 seconds later.
        host.waitFor(2000);
        assertTrue(popupShown());
        assertTrue(host.click("BtnCancel2"));
        assertTrue(host.frontActivity() instanceof MainActivity);
    }

    // Back on the common popup after OK, the refused CheckUrl answer is shown and it stays.
    @Test
    public void commonPopCheckRefusedKeepsScreen() throws Exception {
        boot("{CommonPop:{PopType:'wxregister',CheckUrl:'http://p.example/tsvr/CheckTask',"
                + "Func:{FuncCode:1,Content:'file:///android_asset/webDrvHelp/drvHelp.html',Name:'帮助'}}}");
        // OK runs Func code 1, which opens the help page in a CWebDialog.
        assertTrue(host.click("BtnOK"));
        assertEquals("CWebDialog", host.frontName());
        host.back();
        assertTrue(popupShown());
        // Coming back asks CheckUrl, and the refusal is shown as this toast.
        host.until(() -> "任务还没有完成".equals(host.latestToast()), 10000);
        // The extra wait shows the popup does not close after the refusal.
        host.waitFor(500);
        assertEquals("ad_wxregister", layout());
    }

    // Rule: IsGrantToUse answers each grant name from its own stored flag; other names never.
    @Test
    public void isGrantToUsePerName() {
        // Initialize must run before Instance is used.
        CPayManager.Initialize(RuntimeEnvironment.getApplication());
        CPayManager pm = CPayManager.Instance();
        // IsPayed and VIP are saved too, but they are not grant names. A later save replaces the
        // flags: after saving only GrantToUseR, GrantToUseT reads false.
        pm.SaveGrantInfo(JSON.parseObject("{IsPayed:true,VIP:true,GrantToUseT:true}"));
        assertTrue(pm.IsGrantToUse("GrantToUseT"));
        assertFalse(pm.IsGrantToUse("GrantToUseR"));
        assertFalse(pm.IsGrantToUse("GrantToUseM"));
        assertFalse(pm.IsGrantToUse("IsPayed"));
        assertFalse(pm.IsGrantToUse("VIP"));
        pm.SaveGrantInfo(JSON.parseObject("{GrantToUseR:true}"));
        assertTrue(pm.IsGrantToUse("GrantToUseR"));
        assertFalse(pm.IsGrantToUse("GrantToUseT"));
        assertFalse(pm.IsGrantToUse("GrantToUseM"));
    }
}
