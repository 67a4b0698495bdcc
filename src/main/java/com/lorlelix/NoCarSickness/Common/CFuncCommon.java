/*
 * Static helpers for screens: capturing a view as a bitmap, showing dialogs, downloading a file
 * behind a wait dialog, asking for runtime permissions, showing an image from a drawable name or
 * URL, setting up a WebView and opening a URL in a browser. The methods keep no state of their
 * own. The async ones run the caller's Runnable only after their step succeeds.
 */
package com.lorlelix.NoCarSickness.Common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.NorteTix.CFuncBeepPlayer;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.tencent.mm.opensdk.utils.Log;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.lorlelix.carsound.UQCommon.Common.WaitDialog;
import com.lorlelix.carsound.UQCommon.FileProvider7.FileProvider7;
import com.lorlelix.carsound.UQCommon.Util;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;

public class CFuncCommon
{


    /**
     * Returns null without playing the sound when no bitmap could be made. Otherwise it plays the
     * camera sound and returns the bitmap from getViewBitmap.
     */
    static public Bitmap ShareListView(View view)
    {
        Bitmap bit = getViewBitmap(view);
        if(bit==null)return null;
        CFuncBeepPlayer.Instance().PlayCamera();
        return bit;
    }

    /**
     * Drawing-cache settings are changed and put back so the caller's view keeps its state, also
     * on a null cache.
     */
    static public Bitmap getViewBitmap(View view)
    {
        // Focus and pressed states are dropped first so their highlight is not drawn into the
        // capture.
        view.clearFocus();
        view.setPressed(false);
        // A ScrollView goes to CAutoApp.shotScrollView instead and skips the drawing-cache steps
        // and their restore below.
        if(view instanceof  ScrollView)
        {
            return CAutoApp.shotScrollView((ScrollView) view);
        }

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        // With background 0 the cache is drawn without a fill. A cache built earlier with a
        // nonzero color is destroyed so that buildDrawingCache makes a new one.
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0)
        {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();

        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null)
        {
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }


    /**
     * Shows the image only when vip matches one of the two labels below, ignoring case, and hides
     * it otherwise; a null vip throws.
     */
    static public void DrawVipImg(ImageView view,String vip)
    {
        view.setVisibility(View.GONE);
        if(vip.equalsIgnoreCase("会员")||vip.equalsIgnoreCase("Vip"))
        {
            view.setVisibility(View.VISIBLE);
        }
    }
    static public void AlartDialog(Context context,String Title,String content)
    {
        new iosAlertDialog(context).builder().setTitle(Title).setMsg(content).show();
    }


    /**
     * Returns false in every build; the Context overload below reads the real flag.
     */
    static public boolean isApkInDebug()
    {
        return false;
    }

    /**
     * Tests FLAG_DEBUGGABLE in the app's ApplicationInfo; any exception, such as from a null
     * context, gives false.
     */
    static public boolean isApkInDebug(Context context)
    {
        try
        {
            ApplicationInfo info = context.getApplicationInfo();
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (Exception e)
        {
            return false;
        }

    }

    /**
     * Starts an asynchronous GET that writes the body to file and returns null at once, so the
     * outcome is seen only through the callbacks. On success, action runs after the dialog closes.
     * On failure, a tip is shown, the URL and status are logged, and action does not run.
     */
    static public String DownLoadFile(final Context context, String URL, File file,final Runnable action)
    {

        // Each download has its own dialog, closed when that download ends.
        final WaitDialog waitDialog=new WaitDialog(context);
        waitDialog.setMessage("努力下载智能音乐中，请稍候...");
        waitDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Accept-Encoding","identity");
        client.get(URL, new FileAsyncHttpResponseHandler(file)
        {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file)
            {
                waitDialog.dismiss();
                CAutoApp.Tips("下载失败了，请检查网络...");
                Log.v("NoCarSickness", String.format("下载[%s]失败[%d]", URL,statusCode));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file)
            {
                waitDialog.dismiss();
                action.run();
            }

        });
        return null;
    }

    /**
     * Shows a dialog that cannot be cancelled, whose one button opens the system permission
     * settings for the refused permissions through XXPermissions.
     */
    static public void DoPermissionDenied(List<String> permissions,final Context c)
    {
        iosAlertDialog iosDialog = new iosAlertDialog(c);
        iosDialog.builder();
        iosDialog.setTitle("申请权限");
        iosDialog.getTextView().setGravity(Gravity.LEFT);
        iosDialog.setMsg("很遗憾未获得您必要授权,程序无法正常启动,请为我开通权限");
        iosDialog.setPositiveButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XXPermissions.startPermissionActivity(c, permissions);
            }
        });
        iosDialog.setCancelable(false);
        iosDialog.show();
    }

    //开始申请
    static public void DoReqPermissions(final Context c,final Runnable action)
    {
        // Asks for fine and coarse location and audio recording in one request. action runs only
        // when all are granted. A denial shows the settings dialog only when the library reports
        // it as permanent; otherwise nothing further happens.
        XXPermissions.with(c)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.RECORD_AUDIO)
                .request(new OnPermissionCallback()
                {
                    @Override
                    public void onGranted(List<String> permissions, boolean all)
                    {
                        if(all)
                        {
                            action.run();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never)
                    {

                        if(never)
                        {
                            CFuncCommon.DoPermissionDenied(permissions,c);
                        }
                    }
                });
    }

    static public void DoReqPermissionSTORAGE(final Context c,final Runnable action)
    {
        // Same flow as DoReqPermissions, for the storage permission group.
        XXPermissions.with(c)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback()
                {
                    @Override
                    public void onGranted(List<String> permissions, boolean all)
                    {
                        if(all)
                        {
                            action.run();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never)
                    {

                        if(never)
                        {
                            CFuncCommon.DoPermissionDenied(permissions,c);
                        }
                    }
                });
    }

    /**
     * Nothing happens for a null or empty name or a null view. When Util.NameToDrawableId gives a
     * nonzero id, that resource is set directly; with 0 the string is handed to Glide to load into
     * the view.
     */
    static public void DispURLImg(ImageView imageView, String img)
    {
        if(img==null)return;
        if(img.isEmpty())return;
        if(imageView==null)return;
        int id=Util.NameToDrawableId(imageView.getContext(),img);
        if(id!=0)
        {
            imageView.setImageResource(id);
        }
        else
        {
            Glide.with(imageView).load(img).into(imageView);
        }

    }
    /**
     * Leaves JavaScript, DOM storage, databases, app cache under the app's cache directory,
     * geolocation and file access switched on. Zoom ends up off, and every download is handed to
     * OpenBrower.
     */
    public static void InitWebView(final WebView webView)
    {
        webView.requestFocus();
        webView.setDownloadListener(null);
        webView.setWebChromeClient(null);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Remote WebView debugging, for every WebView in the process, in a debuggable build only.
            WebView.setWebContentsDebuggingEnabled(isApkInDebug(webView.getContext()));
        }

        WebSettings webSettings = webView.getSettings();

        // Built-in zoom is switched on here but off again further down, so after this method zoom
        // is off.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 设置页面自适应
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);


        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Compatibility mode lets an HTTPS page load some HTTP content, such as images; this
            // setter exists from Lollipop on.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());

        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);

        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one, normally the UI thread. Each download callback is posted back to that
        // thread.
        final Handler hdl = new Handler();
        webView.setDownloadListener(new DownloadListener()
        {

            @Override
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength)
            {
                hdl.post(new Runnable(){
                    @Override
                    public void run() {
                        OpenBrower(webView.getContext(),url);
                    }
                });

            }
        });


    }

    static public void OpenBrower(Context context,String url)
    {
        try
        {
            String str=url.substring(0,7);
            if(str.contentEquals("file://"))
            {
                File file = new File(Uri.parse(url).getPath());
                url = FileProvider7.getUriForFile(context, file).toString();
            }
        }
        catch (Exception e)
        {
            return;
        }

        // With no DefaultBrowser set, the system picks an app for ACTION_VIEW.
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        if(CAutoApp.DefaultBrowser == null)
        {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        else
        {
            // Otherwise the chosen package's launch intent is reused with its action and data
            // replaced. When that package is not installed or has no launch activity, the intent
            // is null and nothing opens.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(CAutoApp.DefaultBrowser);

            if(intent==null)return;

            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
    }
}
