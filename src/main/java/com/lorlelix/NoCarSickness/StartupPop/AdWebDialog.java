/*
 * Shows a web page ad as a full-screen activity configured by a JSON object. CreateNew stores the
 * JSON and hands the instance to ActivityFullScreenCommon; Init wraps the layout's two WebViews in
 * a CWebBase, sets up its JavaScript side and loads the URL from the JSON. The close area finishes
 * the activity.
 */
package com.lorlelix.NoCarSickness.StartupPop;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommon;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommonFunc;
import com.lorlelix.NoCarSickness.JsInterface.CWebBase;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.Util;

public class AdWebDialog implements ActivityFullScreenCommonFunc {
    JSONObject AdWebData;
    /**
     * Stays null until Init runs; the lifecycle callbacks below do not use it.
     */
    CWebBase webBase = null;

    public static void CreateNew(final Activity activity, final JSONObject jsonObject) {
        final AdWebDialog dialog = new AdWebDialog();
        dialog.AdWebData = jsonObject;
        ActivityFullScreenCommon.CreateNew(activity, dialog);
    }

    @Override
    public void Init(final ActivityFullScreenCommon activity) {
        WebView webView1 = activity.findViewById(R.id.web_diag_1);
        WebView webView2 = activity.findViewById(R.id.web_diag_2);
        this.webBase = new CWebBase(activity);
        this.webBase.Init(webView1, null, webView2);
        // JavaScript setup is done before LoadURL, so it is already in place when the page load
        // starts.
        this.webBase.InitJS(activity);
        this.webBase.LoadURL(Util.CheckNull(this.AdWebData.getString("URL")));
        activity.findViewById(R.id.CloseParent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_web;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onDestroy() {
    }
}
