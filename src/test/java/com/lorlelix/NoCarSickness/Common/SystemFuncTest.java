package com.lorlelix.NoCarSickness.Common;

import static com.lorlelix.NoCarSickness.host.AppHost.FIRST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.lorlelix.NoCarSickness.StartupPop.CStartupPopup;
import com.lorlelix.NoCarSickness.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SystemFuncTest {
    AppHost host;

    @Before
    public void setUp() throws Exception {
        AppHost.resetPopupAndWeChat();
        System.clearProperty("server.data");
        host = new AppHost().startAgreed();
        host.until(() -> host.texts().contains(FIRST), 10000);
        // The startup popup is finished before any test clicks or checks the front screen.
        host.until(() -> !ReflectionHelpers.<Boolean>getField(CStartupPopup.Instance(), "IsRunning"), 10000);
        watchMiniProgram();
    }

    void run(String func) {
        CSystemFunc.NewSystemFunc(JSON.parseObject(func));
        host.pump();
    }

    /** The arguments of the last mini-program launch the SDK asked WeChat's provider for. */
    String[] launched;

    void watchMiniProgram() {
        // The WeChat SDK launches a mini-program through a query to this provider, and the cursor
        // records that query's arguments.
        shadowOf(host.app.getContentResolver()).setCursor(
                Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"), new BaseCursor() {
                    @Override
                    public void setQuery(Uri uri, String[] p, String sel, String[] args, String order) {
                        launched = args;
                    }

                    // BaseCursor's own methods throw, and the SDK closes the cursor after querying
                    // it, so close does nothing here.
                    @Override
                    public void close() {
                    }
                });
    }

    /** The request that reached WeChat (started as its entry activity); Back returns to the app. */
    Intent wechat() throws Exception {
        host.until(() -> host.outside() != null, 10000);
        Intent i = host.outside();
        assertEquals("com.tencent.mm", i.getComponent().getPackageName());
        // Back returns to the app, so the next command starts from the main screen.
        host.back();
        return i;
    }

    // On the main screen BaseInfo (FuncCode 103) opens help, MoreInfo (UsageList) the usage list.
    @Test
    public void infoActionsFromMainScreen() throws Exception {
        assertTrue(host.click("baseinfo"));
        assertEquals("CWebDialog", host.frontName());
        assertTrue(host.texts().contains("TitleBarTitle: 帮助"));
        host.back();
        assertTrue(host.click("moreinfo"));
        host.until(() -> host.find("L1") != null, 10000);
    }

    // FuncCodes 1, 2, 117 and 400 and the StartupPopup command do what they name.
    @Test
    public void codesAndPopupCommand() throws Exception {
        // Installs a browser activity, so FuncCode 2's VIEW intent has an activity to resolve to.
        host.install(new ComponentName(AppHost.BROWSER, AppHost.BROWSER + ".BrowserActivity"));
        run("{FuncCode:1,Content:'file:///android_asset/agreement.html',Name:'协议'}");
        assertEquals("file:///android_asset/agreement.html", host.frontActivity().getIntent().getStringExtra("URL"));
        assertTrue(host.texts().contains("TitleBarTitle: 协议"));
        host.back();
        run("{FuncCode:2,Content:'http://p.example/files/img/es01.png'}");
        assertEquals(Intent.ACTION_VIEW, host.outside().getAction());
        assertEquals("http://p.example/files/img/es01.png", host.outside().getDataString());
        host.back();
        run("{FuncCode:117,Content:'gh_1',Name:'pages/a'}");
        // Indexes 1 to 3 of the query arguments are the app id, the path and the type. Code 117
        // gives type 0; PREVIEW gives 2 in the next test.
        assertEquals("[gh_1, pages/a, 0]", Arrays.toString(Arrays.copyOfRange(launched, 1, 4)));
        run("{FuncCode:400}");
        assertEquals("功能开发中,敬请期待", host.latestToast());
        run("{FuncCmd:'StartupPopup',StartupPopupData:{WXShare:{Content:'share'}}}");
        assertTrue(host.texts().contains("Content: share"));
    }

    // WXShareURL, WXShareImgURL and WXShareMP send their share to WeChat.
    @Test
    public void sharesReachWeChat() throws Exception {
        run("{FuncCmd:'WXShareURL',URL:'http://p.example/a',Title:'T',Content:'C',IsTimeline:true}");
        Intent i = wechat();
        assertEquals("http://p.example/a", i.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("T", i.getStringExtra("_wxobject_title"));
        assertEquals("C", i.getStringExtra("_wxobject_description"));
        // IsTimeline true sends scene 1; the image share, which omits it, sends scene 0.
        assertEquals(1, i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        run("{FuncCmd:'WXShareImgURL',URL:'http://p.example/files/img/es02.png'}");
        i = wechat();
        assertNotNull(i.getByteArrayExtra("_wximageobject_imageData"));
        assertEquals(0, i.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        run("{FuncCmd:'WXShareMP',AppId:'gh_1',URL:'pages/a',Version:'RELEASE',Title:'MP',Description:'D',"
                + "ThumbURL:'http://p.example/files/img/es02.png'}");
        i = wechat();
        assertEquals("gh_1", i.getStringExtra("_wxminiprogram_username"));
        assertEquals("pages/a", i.getStringExtra("_wxminiprogram_path"));
        assertEquals("MP", i.getStringExtra("_wxobject_title"));
        assertNotNull(i.getByteArrayExtra("_wxobject_thumbdata"));
    }

    // Rule: a positive FuncCode wins over FuncCmd, which runs otherwise; missing fields open nothing.
    @Test
    public void codeOverCommandAndMissingFields() throws Exception {
        run("{FuncCode:400,FuncCmd:'WXShareURL',URL:'http://p.example/a',Title:'T'}");
        assertEquals("功能开发中,敬请期待", host.latestToast());
        // No outside intent means the WXShareURL command never ran.
        assertEquals(null, host.outside());
        run("{FuncCode:-1,FuncCmd:'openwxmp',AppId:'gh_2',URL:'p',Version:'PREVIEW'}");
        assertEquals("[gh_2, p, 2]", Arrays.toString(Arrays.copyOfRange(launched, 1, 4)));
        // Cleared here, so a null at the end shows that none of the inputs below launched a
        // mini-program.
        launched = null;
        // A null command must do nothing and not throw.
        CSystemFunc.NewSystemFunc(null);
        for (String f : new String[]{"{}", "{FuncCode:2}", "{FuncCmd:'StartupPopup'}", "{FuncCmd:'OpenWXMP'}",
                "{FuncCmd:'WXShareURL'}"})
            run(f);
        host.waitFor(500);
        assertEquals(null, launched);
        // A stack of one shows that no input opened a screen.
        assertEquals(1, host.stack.size());
        assertEquals("MainActivity", host.frontName());
    }
}
