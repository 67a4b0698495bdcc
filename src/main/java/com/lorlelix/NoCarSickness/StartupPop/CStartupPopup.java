/*
 * Asks the server which startup popup to show and opens at most one. DispOptionStartUP posts
 * device and mode details, and the shared instance's IsRunning flag lets only one request be in
 * flight. On success HdlData parses the body and HdlStartupPopupData saves the notify flag and
 * grant info, then opens the first popup kind found in a fixed order of keys. On failure an alert
 * is shown only if the caller gave a message. All dialogs are opened on MainActivity.Instance().
 */
package com.lorlelix.NoCarSickness.StartupPop;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorlelix.NoCarSickness.Main.CFuncBase;
import com.lorlelix.NoCarSickness.Main.CPayManager;
import com.lorlelix.NoCarSickness.Main.MainActivity;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.lorlelix.carsound.UQCommon.Util;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

public class CStartupPopup {
    /**
     * Created eagerly when the class loads, so every caller shares the same IsRunning flag.
     */
    static CStartupPopup sStartupPopup = new CStartupPopup();
    /**
     * Set just before the request and cleared in both the success and the failure callback; a call
     * made while it is set returns without sending anything or showing an error.
     */
    boolean IsRunning = false;

    public static CStartupPopup Instance() {
        return sStartupPopup;
    }

    public void AddWeb(JSONObject jsonObject) {
        AdWebDialog.CreateNew(MainActivity.Instance(), jsonObject);
    }

    public void AddImage(JSONObject jsonObject) {
        AdImageDialog.CreateNew(MainActivity.Instance(), jsonObject);
    }

    public void DoUsageList(JSONObject jsonObject) {
        UsageListDialog.CreateNew(MainActivity.Instance(), jsonObject);
    }

    void SaveIsNotifyXYDL(JSONObject jsonObject) {
        // The flag is stored in the Config preferences under the same key, where other code can
        // read it later.
        boolean IsNotifyXYDL = Util.CheckNull(jsonObject.getBoolean("IsNotifyXYDL"));
        SharedPreferences.Editor editor = CAutoApp.MyContext.getSharedPreferences("Config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("IsNotifyXYDL", IsNotifyXYDL);
        editor.apply();
        String str = String.format("SaveIsNotifyXYDL---IsNotifyXYDL[%b]", IsNotifyXYDL);
        Log.v("LorleLixDrvIsNotifyXYDL", str);
    }

    public void HdlStartupPopupData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // The notify flag and grant info are saved for every parsed response, before any popup is
        // chosen and even when none is shown.
        SaveIsNotifyXYDL(jsonObject);

        JSONObject grantArray = jsonObject.getJSONObject("Grant");
        CPayManager.Instance().SaveGrantInfo(grantArray);

        // Only the first popup kind present in the response is shown
        JSONObject adWebData = jsonObject.getJSONObject("AdWebData");
        if (adWebData != null) {
            AddWeb(adWebData);
            return;
        }
        JSONObject adImageData = jsonObject.getJSONObject("AdImageData");
        if (adImageData != null) {
            AddImage(adImageData);
            return;
        }
        JSONObject usageListData = jsonObject.getJSONObject("UsageListData");
        if (usageListData != null) {
            DoUsageList(usageListData);
            return;
        }
        // Both branches open CommonPopDialog, whose PopType picks the WeChat-register layout or,
        // when missing or other, the share layout.
        JSONObject commonPop = jsonObject.getJSONObject("CommonPop");
        if (commonPop != null) {
            if (Util.CheckNull(commonPop.getString("PopType")).equalsIgnoreCase("wxregister")) {
                CommonPopDialog.CreateNew(MainActivity.Instance(), commonPop);
                return;
            } else {
                CommonPopDialog.CreateNew(MainActivity.Instance(), commonPop);
                return;
            }
        } else {
            // Reached only when CommonPop is absent. For example, a response with both WXShare and
            // GrantToUseM opens only the WXShare dialog, because WXShare is checked first.
            JSONObject wxmpShare = jsonObject.getJSONObject("WXMPShare");
            if (wxmpShare != null) {
                WXMPShareDialog.CreateNew(MainActivity.Instance(), wxmpShare);
                return;
            }
            JSONObject wxShare = jsonObject.getJSONObject("WXShare");
            if (wxShare != null) {
                // The WXShare data is shown with CommonPopDialog, not WXMPShareDialog.
                CommonPopDialog.CreateNew(MainActivity.Instance(), wxShare);
                return;
            }
            JSONObject grantToUseT = jsonObject.getJSONObject("GrantToUseT");
            if (grantToUseT != null) {
                // The key name is passed along with its data so one dialog class can serve all
                // three grant kinds.
                GrantToUseDialog.CreateNew(MainActivity.Instance(), "GrantToUseT", grantToUseT);
                return;
            }
            JSONObject grantToUseM = jsonObject.getJSONObject("GrantToUseM");
            if (grantToUseM != null) {
                GrantToUseDialog.CreateNew(MainActivity.Instance(), "GrantToUseM", grantToUseM);
                return;
            }
            JSONObject grantToUseR = jsonObject.getJSONObject("GrantToUseR");
            if (grantToUseR != null) {
                GrantToUseDialog.CreateNew(MainActivity.Instance(), "GrantToUseR", grantToUseR);
                return;
            }
        }
    }

    void HdlData(byte[] responseBody) {
        if (responseBody != null) {
            // new String uses the platform default charset; an empty body or one that is not a JSON
            // object shows nothing.
            JSONObject jsonObject = null;
            try {
                jsonObject = JSON.parseObject(new String(responseBody));
            } catch (JSONException e) {
            }
            if (jsonObject != null) {
                HdlStartupPopupData(jsonObject);
            }
        }
    }

    /**
     * Sends no error message and no share word; for example, DispOptionStartUP("UsageList") adds
     * ForceUsageList true and shows nothing on a network failure.
     */
    public void DispOptionStartUP(String Mode) {
        DispOptionStartUP(Mode, null);
    }

    public void DispOptionStartUP(String Mode, String ErrMsg) {
        DispOptionStartUP(Mode, ErrMsg, null);
    }

    /**
     * Mode selects the server's response; ErrMsg, when not null, is shown as an alert on network
     * failure; ShareWord is sent only when not null.
     */
    public void DispOptionStartUP(String Mode, final String ErrMsg, String ShareWord) {
        // Repeated calls are dropped rather than queued, so a second mode asked for during a
        // request is lost.
        if (this.IsRunning ) {
            return;
        }
        this.IsRunning = true;
        RequestParams params = new RequestParams();
        // With the JSON streamer, loopj sends the parameters as a JSON body, keeping the boolean
        // and number values typed.
        params.setUseJsonStreamer(true);
        params.put("uid", CAutoApp.GenUinStr());
        params.put("phone", "And");
        params.put("StorageCount", 0);
        params.put("Version", 1);
        // True when the WeChat app is not installed on the device.
        params.put("NoWechat", !CFuncBase.Instance().wxapi.isWXAppInstalled());
        if (ShareWord != null) {
            params.put("ShareWord", ShareWord);
        }
        params.put("IsWifi", CAutoApp.isWifiConnected());
        params.put("Mode", Mode);
        // The mode is matched ignoring case, so "usagelist" also forces the usage list.
        if (Mode.equalsIgnoreCase("UsageList")) {
                    params.put("ForceUsageList", true);
                }
        // Falls back to "Detection" when no FuncVersion has been stored in the Config preferences.
        params.put("FuncVersion", CAutoApp.MyContext.getSharedPreferences("Config", Context.MODE_PRIVATE).getString("FuncVersion", "Detection"));
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The timeout is in milliseconds; a slow response ends in onFailure after 3 seconds.
        client.setTimeout(3000);
        client.post("https://p.popup-service.example/tsvr/DispOptionStartUP", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The flag is cleared before the response is handled, so a popup opened from it
                // can start a new request at once.
                IsRunning = false;
                HdlData(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                IsRunning = false;
                // A null ErrMsg makes the failure silent, apart from clearing the flag.
                if (ErrMsg != null) {
                    final iosAlertDialog builder = new iosAlertDialog(MainActivity.Instance()).builder();
                    builder.setTitle("网络故障").setMsg(ErrMsg).setCancelable(true).show();
                }
            }
        });
    }

}
