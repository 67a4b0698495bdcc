package com.lorlelix.NoCarSickness.JsInterface;

import android.webkit.WebView;

public class CWebviewJs
{

    private CWebviewJsBrige Bridge =null;

    public CWebviewJs(WebView _WebView)
	{
        Bridge =new CWebviewJsBrige(this,_WebView);
	}

    public void joinqqgroup(String _groupNum,String key)
    {
    }
    public void PRegCallBackJS(String JS)
    {
    }
    public void PLoadURL(String URL)
    {
    }
    public void PInjectJS(String JS)
    {
    }
    public void openbrower(String _Url)
    {
    }

    public String Getuid()
    {
    	return "";
    }
    public String GetHolderHeight()
    {

    	return "0";
    }
    public String GetHeight()
    {
    	return "0";
    }
    public void ClosePreview()
    {

    }

    public void ShowRedPointTip(String ID,int _CNT)
    {

    }
    public void shareURL(String platform,String url,String title)
    {

    }
    public String nativeFn()
    {
        return "";
    }


    public void DoSystemFunc(String FuncId,String Param1)
    {

    }
    public String IsAPPExist(String PackageName)
    {
        return "0";
    }
    public String StartupAPP(String PackageName)
    {
        return "0";
    }
    public void SetClipboard(String Content)
    {

    }
    public String GetExitClipboard()
    {
        return "";
    }
    public void SetExitClipboard(String Content)
    {
    }
    public void AppendExitClipboard(String Content)
    {

    }
    public void webdisp(String Url,String Title)
    {

    }
    public void OpenWXMP(String Uuid,String Path,String Version)
    {

    }
    public String GetTodayString(int days)
    {
        return "";
    }
}
