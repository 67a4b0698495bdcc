package com.lorlelix.NoCarSickness.JsInterface;

import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

class CWebviewJsBrige
{
	private CWebviewJs Parent=null;
	Handler hdl =new Handler();

	public CWebviewJsBrige(CWebviewJs _Parent,WebView _WebView)
	{
		Parent=_Parent;
		_WebView.addJavascriptInterface(this, "lorlelix");
	}

	@JavascriptInterface
	public String GetTodayString(final int days)
	{
		return Parent.GetTodayString(days);
	}
	@JavascriptInterface
	public String nativeFn()
	{
		return Parent.nativeFn();
	}
	@JavascriptInterface
	public void ShowRedPointTip(String ID,int _CNT)
	{
		Parent.ShowRedPointTip(ID,_CNT);
	}



	@JavascriptInterface
	public void ClosePreview()
	{
		Parent.ClosePreview();
	}


	@JavascriptInterface
	public void joinqqgroup(String _groupNum,String key)
	{
		Parent.joinqqgroup(_groupNum,key);
	}

	@JavascriptInterface
	public void openbrower(final String _Url)
	{
		hdl.post(new Runnable() {
			@Override
			public void run()
			{
				Parent.openbrower(_Url);
			}
		});

	}


	@JavascriptInterface
	public void shareURL(final String Platform,final String Url,final String Title)
	{
		hdl.post(new Runnable() {
			@Override
			public void run()
			{
				Parent.shareURL(Platform,Url,Title);
			}
		});


	}



	@JavascriptInterface
	public String Getuid()
	{
		return Parent.Getuid();
	}
	@JavascriptInterface
	public void DoSystemFunc(final String Func,final String Url)
	{
		hdl.post(new Runnable() {
			@Override
			public void run()
			{
				Parent.DoSystemFunc(Func,Url);
			}
		});
	}


	@JavascriptInterface
	public void PInjectJS(final String JS)
	{
		hdl.post(new Runnable() {
			@Override
			public void run()
			{
				Parent.PInjectJS(JS);
			}
		});
	}

	@JavascriptInterface
	public void PLoadURL(final String URL)
	{
		hdl.post(new Runnable() {
			@Override
			public void run()
			{
				Parent.PLoadURL(URL);
			}
		});
	}
	@JavascriptInterface
	public void PRegCallBackJS(final String JS)
	{
		hdl.post(new Runnable() {
			@Override
			public void run()
			{
				Parent.PRegCallBackJS(JS);
			}
		});
	}
	@JavascriptInterface
	public String IsAPPExist(String PackageName)
	{
		return Parent.IsAPPExist(PackageName);
	}
	@JavascriptInterface
	public String StartupAPP(String PackageName)
	{
		return Parent.StartupAPP(PackageName);
	}
	@JavascriptInterface
	public void SetClipboard(String Content)
	{
		Parent.SetClipboard(Content);
	}
	@JavascriptInterface
	public String GetFootprint()
	{
		return Parent.GetExitClipboard();
	}

	@JavascriptInterface
	public void SetFootprint(String Content)
	{
		Parent.SetExitClipboard(Content);
	}
	@JavascriptInterface
	public void AppendFootprint(String Content)
	{
		Parent.AppendExitClipboard(Content);
	}


	@JavascriptInterface
	public void webdisp(final String Url,final String Title)
	{
		hdl.post(new Runnable() {
			@Override
			public void run()
			{
				Parent.webdisp(Url,Title);
			}
		});
	}

	@JavascriptInterface
	public void OpenWXMP(final String Uuid,final String Path,final String Version)
	{
		hdl.post(new Runnable() {
			@Override
			public void run()
			{
				Parent.OpenWXMP(Uuid,Path,Version);
			}
		});

	}

}
