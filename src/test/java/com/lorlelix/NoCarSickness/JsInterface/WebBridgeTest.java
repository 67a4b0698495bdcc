package com.lorlelix.NoCarSickness.JsInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlelix.NoCarSickness.Main.CFuncBase;
import com.lorlelix.NoCarSickness.Main.MainActivity;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.NoCarSickness.host.AppHost;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * HOME is on appsite.example, so the home-site check passes for it.
     */
    static final String HOME = "http://www.appsite.example/a.html";
    AppHost host;
    IWXAPI realApi;

    @Before
    public void boot() throws Exception {
        host = new AppHost().startAgreed();
        host.until(() -> host.frontActivity() instanceof MainActivity, 3000);
    }

    /** Opens a CWebDialog over the main screen, as the app's pages do. */
    CWebDialog open(String url, String title) {
        CWebDialog.Show(host.frontActivity(), url, title);
        host.pump();
        return (CWebDialog) host.frontActivity();
    }

    WebView web(int id) {
        return host.frontActivity().findViewById(id);
    }

    CWebviewJsBrige bridge() {
        // The bridge is looked up under its JavaScript name "lorlelix" on the first dialog
        // WebView; the second page's WebView is web_diag_2.
        return (CWebviewJsBrige) shadowOf(web(R.id.web_diag_1)).getJavascriptInterface("lorlelix");
    }

    @After
    public void restore() {
        // wxapi is a field on the shared CFuncBase instance, so the stub set in bridgeCalls is put
        // back here; otherwise later tests would send through it.
        if (realApi != null) CFuncBase.Instance().wxapi = realApi;
    }

    // The dialog shows its page under its title; a failed load shows the error page; Back closes it.
    @Test
    public void pageLoadsAndFailsToErrorPage() throws Exception {
        open(HOME, "活动");
        assertEquals("CWebDialog", host.frontName());
        assertTrue(host.texts().toString(), host.texts().contains("TitleBarTitle: 活动"));
        WebView w = web(R.id.web_diag_1);
        assertEquals(HOME, shadowOf(w).getLastLoadedUrl());
        // getUrl gives HOME, isForMainFrame gives true and any other method gives false, so the
        // error counts as a main-frame failure of the page itself.
        WebResourceRequest req = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (p, m, a) -> m.getName().equals("getUrl") ? Uri.parse(HOME) : m.getName().equals("isForMainFrame"));
        shadowOf(w).getWebViewClient().onReceivedError(w, req, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals("file:///android_asset/web/error-network.html", shadowOf(w).getLastLoadedUrl());
        assertTrue(host.click("BtnBack"));
        assertEquals("MainActivity", host.frontName());
    }

    // Each bridge call a page makes does what it says.
    @Test
    public void bridgeCalls() throws Exception {
        open(HOME, "活动");
        CWebviewJsBrige js = bridge();
        assertEquals(String.valueOf(CAutoApp.GetUin()), js.Getuid());

        String pkg = "com.android.browser";
        // Both calls answer as strings, so "00" is "not installed" and "not started" joined; after
        // install it is "11".
        assertEquals("00", js.IsAPPExist(pkg) + js.StartupAPP(pkg));
        ComponentName cn = new ComponentName(pkg, pkg + ".Main");
        host.install(cn);
        assertEquals("11", js.IsAPPExist(pkg) + js.StartupAPP(pkg));
        host.pump();
        assertEquals(cn, host.outside().getComponent());
        host.back();
        // openbrower is checked with DefaultBrowser set to the package installed above.
        CAutoApp.DefaultBrowser = pkg;
        js.openbrower("http://p.example/news");
        host.pump();
        assertEquals(Intent.ACTION_VIEW + " http://p.example/news", host.outside().getAction() + " " + host.outside().getDataString());
        host.back();

        js.SetClipboard("口令123");
        ClipboardManager cm = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("口令123", cm.getPrimaryClip().getItemAt(0).getText().toString());
        js.DoSystemFunc("400", "");
        host.pump();
        assertEquals("功能开发中,敬请期待", host.latestToast());

        List<BaseReq> sent = new ArrayList<>();
        realApi = CFuncBase.Instance().wxapi;
        // The stub records each sendReq request and returns true; every other method returns
        // false.
        CFuncBase.Instance().wxapi = (IWXAPI) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (p, m, a) -> m.getName().equals("sendReq") && sent.add((BaseReq) a[0]));
        js.OpenWXMP("gh_1", "pages/i", "PREVIEW");
        host.pump();
        WXLaunchMiniProgram.Req mp = (WXLaunchMiniProgram.Req) sent.get(0);
        assertEquals("gh_1 pages/i " + WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW, mp.userName + " " + mp.path + " " + mp.miniprogramType);

        assertEquals("0", ((CWebDialog) host.frontActivity()).webBase.WebviewJsMain.GetHolderHeight()); // no list around it
        js.webdisp("http://www.appsite.example/b.html", "B页");
        host.pump();
        assertTrue(host.texts().toString(), host.texts().contains("TitleBarTitle: B页"));
        assertEquals("http://www.appsite.example/b.html", shadowOf(web(R.id.web_diag_1)).getLastLoadedUrl());
    }

    // Rule (CWebBase home-site check): PLoadURL, PInjectJS and PRegCallBackJS act (in the second page) only
    // for a dialog showing a page of appsite.example or its subdomains; the second page's own calls reach
    // the first page only while it too shows one.
    @Test
    public void homeSiteOnly() throws Exception {
        // Host case, a subdomain, a port and a query all pass. The result reads: URL loaded in the
        // second page, injected JS, then the callback run after that page finishes.
        for (String u : new String[]{HOME, "https://APPSITE.example/", "http://m.appsite.example:8080/x?y=1"})
            assertEquals(u, "http://p.example/x inj() cb()", parentCalls(u));
        // A lookalike domain, a name ending in the site's name, the site only in a query, and a
        // file URL are refused: the second WebView loads and evaluates nothing.
        for (String u : new String[]{"http://appsite.example.evil.example/", "http://evilappsite.example/",
                "http://p.example/?u=http://appsite.example/", "file:///android_asset/agreement.html"})
            assertEquals(u, "null null", parentCalls(u));
        open(HOME, "");
        bridge().PLoadURL("http://p.example/x");
        host.pump();
        CWebviewJsBrige second = (CWebviewJsBrige) shadowOf(web(R.id.web_diag_2)).getJavascriptInterface("lorlelix");
        // The second page shows p.example, so this call must not reach the first page.
        second.PInjectJS("back()");
        host.pump();
        assertNull(shadowOf(web(R.id.web_diag_1)).getLastEvaluatedJavascript());
        // With HOME loaded in the second page, its calls reach the first page.
        bridge().PLoadURL(HOME);
        host.pump();
        second.PInjectJS("back()");
        host.pump();
        assertEquals("back()", shadowOf(web(R.id.web_diag_1)).getLastEvaluatedJavascript());
        ((CWebDialog) host.frontActivity()).webBase.LoadURL("http://p.example/");
        // The first dialog now shows p.example, so its PLoadURL is ignored and the second page
        // keeps HOME.
        bridge().PLoadURL("http://p.example/z");
        host.pump();
        assertEquals(HOME, shadowOf(web(R.id.web_diag_2)).getLastLoadedUrl());
    }

    String parentCalls(String url) throws Exception {
        open(url, "");
        CWebviewJsBrige js = bridge();
        js.PRegCallBackJS("cb()");
        js.PLoadURL("http://p.example/x");
        js.PInjectJS("inj()");
        host.pump();
        WebView w2 = web(R.id.web_diag_2);
        ShadowWebView s = shadowOf(w2);
        String r = s.getLastLoadedUrl() + " " + s.getLastEvaluatedJavascript();
        // A leading "null" means nothing loaded in the second page, so there is no finished load
        // to drive.
        if (r.startsWith("null")) return r;
        // The second page finishes loading: the registered callback runs in it.
        s.getWebViewClient().onPageFinished(w2, "http://p.example/x");
        return r + " " + s.getLastEvaluatedJavascript();
    }
}
