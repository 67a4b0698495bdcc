/*
 * Shows a full-screen popup configured by a JSON object, using one of two layouts chosen by its
 * PopType entry. Data is set by CreateNew before the host activity is built, because GetLayoutId,
 * Init and the click handlers all read it. The OK button runs the "Func" object through
 * CSystemFunc.NewSystemFunc. When a CheckUrl is present, each resume after the first posts a check
 * to that URL. The dialog closes when the check returns errorCode 0 or when the request fails.
 */
package com.lorlelix.NoCarSickness.StartupPop;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommon;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommonFunc;
import com.lorlelix.NoCarSickness.Common.CSystemFunc;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.lorlelix.carsound.UQCommon.Util;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;

public class CommonPopDialog implements ActivityFullScreenCommonFunc {
    /**
     * Supplied by CreateNew and read again on every OK tap, so the handlers see the same object
     * that chose the layout.
     */
    JSONObject Data;
    String CheckUrl=null;
    /**
     * Held weakly so the click handlers and the HTTP callback do not keep a finished activity
     * reachable; each use tests get() for null first.
     */
    WeakReference<ActivityFullScreenCommon> MyActivity;


    public static void CreateNew(Activity parent, JSONObject data) {
        CommonPopDialog func = new CommonPopDialog();
        func.Data = data;
        ActivityFullScreenCommon.CreateNew(parent, func);
    }

    @Override
    public int GetLayoutId() {
        // The match ignores case, so "wxregister" and "WXRegister" both pick the register layout,
        // and every other value picks the share layout.
        String type = Util.CheckNull(Data.getString("PopType"));
        if(type.equalsIgnoreCase("wxregister"))
            return R.layout.ad_wxregister;
        return R.layout.ad_wxshare;
    }

    @Override
    public void Init(ActivityFullScreenCommon activity) {
        MyActivity = new WeakReference<>(activity);

        // Read once here; it decides both whether OK closes the dialog at once and whether later
        // resumes send a check request.
        CheckUrl = Util.CheckNull(Data.getString("CheckUrl"));

        String str = Util.CheckNull(Data.getString("Content"));
        if (!str.isEmpty()) {
            // Both layouts can come through here, so a view may be missing from the inflated one;
            // hence the null check.
            TextView view = activity.findViewById(R.id.Content);
            if (view != null)
                view.setText(str);
        }

        TextView BtnCancel = activity.findViewById(R.id.BtnCancel);
        if (BtnCancel != null) {
            BtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyActivity.get() == null)
                        return;
                    MyActivity.get().finish();
                }
            });
        }

        TextView view = activity.findViewById(R.id.BtnOK);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject func = Data.getJSONObject("Func");
                    func = Util.CheckNull(func);

                    CSystemFunc.NewSystemFunc(func);
                    // The dialog closes on OK only when the layout has no cancel button and no
                    // CheckUrl is set. With a CheckUrl it stays open until a later resume's check
                    // closes it.
                    if (BtnCancel == null) {
                        if (CheckUrl == null || CheckUrl.isEmpty()) {
                            if (MyActivity.get() == null)
                                return;
                            MyActivity.get().finish();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Cleared by the first onResume, so only returns to this screen reach UrlCheckCmd.
     */
    boolean IsFirstResume = true;
    @Override
    public void onResume() {
        // The first resume is the dialog opening; only later resumes trigger the check.
        if(IsFirstResume) {
            IsFirstResume = false;
            return;
        }
        if(MyActivity.get()==null)
            return;
        UrlCheckCmd();
    }

    /**
     * Shared by both HTTP outcomes; it finishes the host activity only if that activity is still
     * referenced.
     */
    void DoOK() {
        if(MyActivity.get()==null)
            return;
        MyActivity.get().finish();
    }
    void UrlCheckCmd(){
        if (CheckUrl == null || CheckUrl.isEmpty())
            return;

        RequestParams params = new RequestParams();
        // With the JSON streamer enabled, the loopj client sends these params as a JSON body.
        params.setUseJsonStreamer(true);
        params.put("uid", CAutoApp.GenUinStr());
        params.put("phone", "And");
        params.put("IsWifi", CAutoApp.isWifiConnected());
        params.put("Version", 1);
        params.put("StorageCount", 0);

        AsyncHttpResponseHandler rsp = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                if (bytes == null)
                    return;
                // Decoded with the platform default charset.
                String str = new String(bytes);
                JSONObject json = JSON.parseObject(str);
                if (json == null)
                    return;
                // The message is shown whatever the code is. For example,
                // {"errorCode":0,"errorMessage":"ok"} shows "ok" and closes the dialog. A non-zero
                // code leaves it open, so the next resume checks again.
                int errorCode = Util.CheckNull(json.getIntValue("errorCode"));
                str = Util.CheckNull(json.getString("errorMessage"));

                if (!str.isEmpty())
                    CAutoApp.Tips(str);
                if (errorCode != 0) {
                    return;
                }
                DoOK();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A failed request closes the dialog, the same way a success with code 0 does.
                DoOK();
            }
        };

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.post(CheckUrl, params, rsp);
    }

    @Override
    public void onDestroy() {

    }
}
