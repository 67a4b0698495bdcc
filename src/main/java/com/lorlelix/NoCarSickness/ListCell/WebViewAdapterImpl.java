/*
 * Hosts a web page inside a list row. InitId builds one CWebBase for each inflated cell from the
 * activity that owns the view, gives it both WebViews and sets up its JavaScript side. Disp then
 * reloads the current page and asks for the row's URL. A recycled cell keeps its CWebBase and only
 * switches pages.
 */
package com.lorlelix.NoCarSickness.ListCell;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.JsInterface.CWebBase;
import com.lorlelix.NoCarSickness.ListCommon.AdapterLorleLixDrvCommon;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.lorlelix.carsound.UQCommon.Util;

import java.util.TreeMap;

public class WebViewAdapterImpl extends AdapterLorleLixDrvCommon {
    @Override
    public int GetLayoutId() {
        return R.layout.webbase;
    }

    CWebBase webBase = null;
    Activity MyActivity;

    static TreeMap<String, View> ContentViewList
            = new TreeMap<String, View>();

    @Override
    public void InitId(View vRoot)  {
        MyActivity = CAutoApp.getActivityFromView(vRoot);

        WebView WebViewMain  = (WebView)vRoot.findViewById(R.id.WebViewMain);
        WebView WebViewMain2 = (WebView)vRoot.findViewById(R.id.WebViewMain2);

        // A new CWebBase is made on every inflation, and the code here never shares it between
        // cells.
        webBase = new CWebBase(MyActivity);
        webBase.Init(WebViewMain,null,WebViewMain2);
        webBase.InitJS(MyActivity);
    }

    @Override
    protected void Disp(Object _RowData, View vRoot) {
        JSONObject RowData =  (JSONObject)_RowData;
        webBase.GetWebView().reload();

        webBase.LoadURL(Util.CheckNull(RowData.getString("URL")));
    }
}
