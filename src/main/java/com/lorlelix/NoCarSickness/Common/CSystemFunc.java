/*
 * Routes in-app function requests to actions such as a web dialog, the bundled help page, a mini
 * program, the browser or a short tip. Requests arrive either as a numeric code with content and
 * name strings, or as a JSON object. The JSON object is handled by NewSystemFunc. A positive
 * "FuncCode" in it is passed on to SystemFunc. Otherwise its "FuncCmd" string is matched against
 * command names, and the fields that command needs are read from the same object.
 */
package com.lorlelix.NoCarSickness.Common;

import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.JsInterface.CWebDialog;
import com.lorlelix.NoCarSickness.Main.CFuncBase;
import com.lorlelix.NoCarSickness.Main.MainActivity;
import com.lorlelix.NoCarSickness.StartupPop.CStartupPopup;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.lorlelix.carsound.UQCommon.Util;

public class CSystemFunc {


    /**
     * Codes 102 and 400 and any unlisted code have no effect beyond a tip for 400. Codes 0 and 2
     * call isEmpty on Content, so callers must pass a non-null Content.
     */
    public static void SystemFunc(int FuncCode,String Content,String Name) {


        // The activity is fetched before the switch for every code, though only the dialog, help
        // and browser cases use it.
        MainActivity activity = MainActivity.Instance();

        switch (FuncCode) {
            case 102://空
                break;
            case 103://帮助页
                // The help case ignores Content and Name and always opens the fixed asset page.
                CWebDialog.Show(activity, "file:///android_asset/webDrvHelp/drvHelp.html", "帮助");
                break;
            case 1://网页对话框
                CWebDialog.Show(activity, Content,Name);
                break;
            case 117://小程序打开
                // Here Content and Name fill the first two OpenMP arguments, which NewSystemFunc
                // fills with AppId and URL, and the third is always "RELEASE".
                CFuncBase.OpenMP(Content, Name, "RELEASE");
                break;

            case 0:
            case 2: //打开Brower
                // An empty Content skips the call, so code 2 with "" does nothing.
                if (!Content.isEmpty()) {
                    CFuncCommon.OpenBrower(activity, Content);
                }
                break;
            case 400://功能开发中
                CAutoApp.ShortTips("功能开发中,敬请期待");
                break;
            default://空
                break;
        }
    }

    public static void NewSystemFunc(final JSONObject objHandle)
    {

        if (objHandle == null) {
            return;
        }

        // fastjson's getIntValue yields 0 for a missing key, so a missing, zero or negative
        // FuncCode falls through to the FuncCmd branch.
        int iFuncCode = Util.CheckNull(objHandle.getIntValue("FuncCode"));
        // For example, {"FuncCode":103} reaches SystemFunc(103, ...) and shows the help page.
        if (iFuncCode > 0) {
            String Content = Util.CheckNull(objHandle.getString("Content"));
            String Name = Util.CheckNull(objHandle.getString("Name"));

            CSystemFunc.SystemFunc(iFuncCode,Content,Name);
       }
       else
        {
            // Command names are compared ignoring case, so "openwxmp" and "OpenWXMP" both match.
            String FuncCmd = Util.CheckNull(objHandle.getString("FuncCmd"));
            if (FuncCmd != null && !FuncCmd.isEmpty())
            {
                if (FuncCmd.equalsIgnoreCase("OpenWXMP"))
                {
                    String AppId = Util.CheckNull(objHandle.getString("AppId"));
                    String Url = Util.CheckNull(objHandle.getString("URL"));
                    String Version = Util.CheckNull(objHandle.getString("Version"));

                    // Returning here ends the whole request, but no other command name can match
                    // "OpenWXMP" anyway.
                    if (AppId==null || Url==null || Version == null) {
                        return;
                    }
                    CFuncBase.OpenMP(AppId,Url,Version);
                }
                if (FuncCmd.equalsIgnoreCase("WXShareImgURL"))
                {
                    String Title = Util.CheckNull(objHandle.getString("Title"));
                    String Content = Util.CheckNull(objHandle.getString("Content"));
                    String Url = Util.CheckNull(objHandle.getString("URL"));
                    String Logo = Util.CheckNull(objHandle.getString("Logo"));
                    boolean IsTimeline = Util.CheckNull(objHandle.getBoolean("IsTimeline"));
                    // Only the URL and the timeline flag are passed to the image share.
                    CFuncBase.WXShareImgURL(Url, IsTimeline);
                }
                else if (FuncCmd.equalsIgnoreCase("WXShareURL"))
                {
                    String Title = Util.CheckNull(objHandle.getString("Title"));
                    String Content = Util.CheckNull(objHandle.getString("Content"));
                    String Url = Util.CheckNull(objHandle.getString("URL"));
                    String Logo = Util.CheckNull(objHandle.getString("Logo"));
                    boolean IsTimeline = Util.CheckNull(objHandle.getBoolean("IsTimeline"));
                    CFuncBase.WXShareURL(Url, Title, Content, IsTimeline);
                }
                if (FuncCmd.equalsIgnoreCase("WXShareMP"))
                {
                    String AppId = Util.CheckNull(objHandle.getString("AppId"));
                    String Url = Util.CheckNull(objHandle.getString("URL"));
                    String Version = Util.CheckNull(objHandle.getString("Version"));

                    String Title = Util.CheckNull(objHandle.getString("Title"));
                    String Description = Util.CheckNull(objHandle.getString("Description"));
                    String ThumbURL = Util.CheckNull(objHandle.getString("ThumbURL"));
                    // All six fields are passed through as read, in this order.
                    CFuncBase.WXShareMP(AppId, Url, Version, Title, Description, ThumbURL);
                }
                if (FuncCmd.equalsIgnoreCase("StartupPopup"))
                {
                    // The nested popup object sits under "StartupPopupData" and nothing is done
                    // when that key is absent.
                    JSONObject IOSStartupPopupData = objHandle.getJSONObject("StartupPopupData");
                    if (IOSStartupPopupData != null) {
                        CStartupPopup.Instance().HdlStartupPopupData(IOSStartupPopupData);
                    }
                }
                if (FuncCmd.equalsIgnoreCase("UsageList"))
                {
                    // UsageList takes no fields from the object and passes the fixed key
                    // "UsageList".
                    CStartupPopup.Instance().DispOptionStartUP("UsageList");
                }
            }

        }

    }
}
