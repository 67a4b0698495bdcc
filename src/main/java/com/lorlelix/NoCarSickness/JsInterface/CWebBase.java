package com.lorlelix.NoCarSickness.JsInterface;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.lorlelix.NoCarSickness.Common.CFuncCommon;
import com.lorlelix.NoCarSickness.Common.CSystemFunc;
import com.lorlelix.NoCarSickness.Main.CFuncBase;
import com.lorlelix.carsound.UQCommon.CAutoApp;

public class CWebBase
{
      Activity MyActivity=null;
      WebView webView=null;
      WebView webView2=null;
      public String HomeUrl="http://www.appsite.example";
      public boolean IsLoadOK=false;
      CWebviewJs WebviewJsMain=null;
      public int HolderHeight=0;
      String OrigUrl="";
      String CallBackJS=null;
      boolean IsMaster=true;
      boolean IsHomePage=false;
      public CWebBase(Activity lpAc)
      {
            MyActivity=lpAc;
      }

      CWebBase webBaseP=null;

      void CreateBaseP()
      {
             if(webBaseP!=null)
                 return;
            webBaseP=new CWebBase(MyActivity);
            webBaseP.IsMaster=false;
            webBaseP.webBaseP=this;

            WebView webView3=webView2;
            if(webView3==null)
                  webView3=new WebView(MyActivity);
            webBaseP.Init(webView3,null,webView);
            webBaseP.InitJS(MyActivity);
      }
      public void InitJS(Activity lpAc)
      {
            MyActivity=lpAc;
                  WebviewJsMain = new CWebviewJs(webView)
                  {

                      @Override
                      public void PInjectJS(String JS)
                      {
                            if(JS ==null)
                                  return;
                            if(!IsHomePage)
                                  return;
                            CreateBaseP();
                            webBaseP.webView.evaluateJavascript(JS, new ValueCallback<String>() {
                                  @Override
                                  public void onReceiveValue(String value)
                                  {

                                  }
                            });
                      }
                      @Override
                      public void PLoadURL(String URL)
                      {
                            if(URL ==null)
                                  return;
                            if(!IsHomePage)
                                  return;
                            CreateBaseP();
                            webBaseP.LoadURL(URL);
                      }
                      @Override
                      public void PRegCallBackJS(String JS)
                      {
                            if(JS ==null)
                                  return;
                            if(!IsHomePage)
                                  return;
                            CreateBaseP();
                            webBaseP.CallBackJS=JS;
                      }

                      @Override
                      public void joinqqgroup(String _groupNum,String key)
                      {
                            if(_groupNum ==null || key==null)
                                  return;
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
                            try {
                                  MyActivity.startActivity(intent);
                            } catch (Exception e) {
                                  // 未安装手Q或安装的版本不支持
                                  CAutoApp.Alart("没有安装手机QQ客户端");
                            }
                      }


                      @Override
                      public void openbrower(String URL)
                      {
                            if(URL ==null)
                                  return;
                            if(URL.isEmpty())
                                  return;
                            CFuncCommon.OpenBrower(webView.getContext(), URL);
                      }
                      @Override
                      public String Getuid()
                      {
                            return String.valueOf(CAutoApp.GetUin());
                      }
                      @Override
                      public String GetHolderHeight()
                      {
                            View V1= ((View)(webView.getParent()));
                            while(V1!=null)
                            {
                                  if(V1.getClass()!=ListView.class)
                                        V1=V1.getParent() instanceof View ? (View)V1.getParent() : null;
                                  else
                                        break;
                            }
                            if(V1==null)
                                  return "0";
                            return String.valueOf(V1.getMeasuredHeight());
                      }

                      @Override
                      public String GetHeight()
                      {
                            return String.valueOf(webView.getMeasuredHeight());
                      }

                      @Override
                      public void DoSystemFunc(String FuncId,String Param1)
                      {
                                if(FuncId ==null || Param1 ==null)
                                     return;
                            int iFuncId=CAutoApp.Str2Int(FuncId);
                            CSystemFunc.SystemFunc(iFuncId,Param1,"");
                      }
                      @Override
                      public String IsAPPExist(String PackageName)
                      {
                            if(PackageName==null)
                                  return "0";
                            if(CAutoApp.IsAPPExist(PackageName))
                               return "1";
                            return "0";
                      }
                      @Override
                      public String StartupAPP(String PackageName)
                      {
                            if(PackageName==null)
                                  return "0";
                            Intent LaunchIntent = MyActivity.getPackageManager().getLaunchIntentForPackage(PackageName);
                            if(LaunchIntent==null)
                                  return "0";
                            MyActivity.startActivity(LaunchIntent);
                            return "1";
                      }
                      @Override
                      public void SetClipboard(String Content)
                      {
                            if(Content==null)
                                  return;
                            if(MyActivity ==null)
                                  return ;

                            ClipboardManager cm =
                                    (ClipboardManager) MyActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
                            ClipData mClipData = ClipData.newPlainText("Text", Content);
                            cm.setPrimaryClip(mClipData);
                      }
                      @Override
                      public void webdisp(String Url,String Title)
                      {
                            if(Url==null)
                                  return;
                            if(Title==null)
                                  return;
                            if(MyActivity ==null)
                                  return;

                            CWebDialog.Show(MyActivity,Url,Title);
                      }
                      @Override
                      public void OpenWXMP(String Uuid,String Path,String Version)
                      {
                            CFuncBase.OpenMP(Uuid,Path,Version);
                      }
                  };
      }

      public  WebView GetWebView()
      {
            return webView;
      }
      public void Refresh()
      {
            IsLoadOK=false;
            LoadURL(HomeUrl);
      }
      public void Init(int ViewId,String HomeUrl,int ViewId2)
      {
            this.Init((WebView)MyActivity.findViewById(ViewId),HomeUrl,(WebView)MyActivity.findViewById(ViewId2));
      }
      public void Init(WebView webViewPrt,String HomeUrl,WebView webViewPrt2)
      {
            this.HomeUrl=HomeUrl;
            webView=webViewPrt;
            webView2=webViewPrt2;
            CFuncCommon.InitWebView(webView);
            webView.setWebViewClient(webViewClient);


            if(HomeUrl!=null)
                  this.LoadURL(HomeUrl);

      }

      public void LoadURL(String URL)
      {
            //建立具体的网页路径，此处放置网页路径地址
            this.HomeUrl=URL;
            IsHomePage=false;
            Uri MyUri=Uri.parse(URL);
            if(MyUri!=null)
            {
                  String HostName=MyUri.getHost();
                  if (HostName!=null)
                  {
                        HostName=HostName.toLowerCase();
                        if(HostName.equals("appsite.example") || HostName.endsWith(".appsite.example"))
                              IsHomePage=true;
                  }
            }
            OrigUrl=URL;
            webView.loadUrl(URL);
            webView.invalidate();
      }


      public void setCacheMode(int cachemode)
      {
            webView.getSettings().setCacheMode(cachemode);
      }

      /**
       * WebViewClient：处理网页加载出错与加载完成的回调
       */
      WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                  super.onReceivedError(view, errorCode, description, failingUrl);
                  webView.loadUrl("file:///android_asset/web/error-network.html");
                  IsLoadOK=false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                  IsLoadOK=false;
                  if(IsHomeUrl(url))
                        IsLoadOK=true;


                  if(CallBackJS!=null)
                  {
                        webView.evaluateJavascript(CallBackJS, new ValueCallback<String>()
                        {
                              @Override
                              public void onReceiveValue(String value)
                              {
                              }
                        });
                        CallBackJS=null;
                  }
            }
            boolean IsHomeUrl(String url)
            {
                  if(HomeUrl==null)
                        return false;
                  int mn=Math.min(CWebBase.this.HomeUrl.length(),url.length());
                  return HomeUrl.compareToIgnoreCase(url.substring(0,mn)) == 0;
            }
      };

}
