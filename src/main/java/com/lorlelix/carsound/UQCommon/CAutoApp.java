/*
 * Static helpers for the app: once SetContext has stored a Context in MyContext, the other helpers
 * use it for storage paths, device and network state, toasts, resources and styled text. GetUin
 * gives a persistent numeric device id. It reads eight bytes from lorlelix.cc in the base storage
 * directory, or generates and writes new ones, and CalcUin turns those bytes into the id. Other
 * groups capture views into bitmaps saved under the share directory, build SpannableStringBuilder
 * text with colour, underline and image spans, and keep a clock offset that Now2Str applies. Most
 * members dereference MyContext without a null check, so SetContext must run first; the toast
 * helpers instead do nothing when it is null.
 */
package com.lorlelix.carsound.UQCommon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.ParcelableSpan;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.PrisaTro.CDes;
import com.lorlelix.carsound.UQCommon.Math.MathFunc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CAutoApp extends CAutoAppBase {

    /**
     * Set to true by GenUinStr once the device id has been loaded or created.
     */
    public static boolean Initialized = false;
    /**
     * Persists the eight seed bytes, not the derived id, so GetUin can recompute the same id
     * later. The file lives in the directory chosen by GetBaseStorageDir, and write errors are
     * ignored.
     */
    public static void WriteUin(byte[] uin){
        String strpath = GetBaseStorageDir().toString()+"/lorlelix.cc";
        File file = new File(strpath);
        try (OutputStream wrd = new FileOutputStream(file)) {
            wrd.write(uin, 0,8 );

        } catch (IOException e) {
        }
    }
    /**
     * Turns seed bytes into a non-negative id. The bytes are hex-encoded and padded with sixteen
     * zeros, then cut back to exactly 16 hex digits (8 bytes). A 3-byte input therefore becomes
     * its 6 digits plus 10 zeros, and a longer input is truncated. Only the first 14 hex digits of
     * the encoded block are parsed, so the id fits in 56 bits and is never negative.
     */
    public static long CalcUin(byte [] enc){
        String encstr = Base16Encoder.encode(enc)+"0000000000000000";
        byte [] CCBin =Base16Encoder.decode(encstr.substring(0,16));

        byte[] key = "861uqche".getBytes();
        byte [] uin = CDes.Encode(CCBin,key);
        String strID = Base16Encoder.encode(uin).substring(0,14);
        long ID = Long.parseLong(strID,16);
        return ID ;
    }
	/**
	 * Loads or creates the id and stores it both as PhoneId and as its decimal string in uid,
	 * which is also returned.
	 */
	public static String GenUinStr()  {
        Initialized = true;
        PhoneId = GetUin();
        uid = ""+PhoneId;
        return uid;
    }
    /**
     * Prefers the stored seed, so the id stays the same across runs while the file survives. A
     * missing file, a read error or a computed id of 0 all fall through to generating a fresh
     * seed, which is then written back.
     */
    public static long GetUin(){



        File file = new File(GetBaseStorageDir(), "lorlelix.cc");
        long ID = 0;
        if(file.exists()) {
            try (InputStream rdr = new FileInputStream(file)) {
                byte[] load = new byte[8];
                rdr.read(load, 0,8);
                ID = CalcUin(load);
            } catch (IOException e) {
                Log.v("LorleLixDrv", "Could not open GetBaseStorageDir:" + e.getMessage());
            }
        }
        if(ID != 0)return ID;
        // No stored id: derive a new one from random bytes and the current time
        SecureRandom ran = new SecureRandom();
        // The seed is a random long, encoded with the current time in milliseconds as the key, so
        // two devices are unlikely to share a seed.
        byte [] ranbytes = ByteBuffer.allocate(8).putLong(ran.nextLong()).array();
        byte[] key = "861uqche".getBytes();
        CDes.Encode(ranbytes,key);
        byte [] tstbytes = ByteBuffer.allocate(8).putLong(System.currentTimeMillis()).array();
        byte [] enc = CDes.Encode(ranbytes,tstbytes);
        ID = CalcUin(enc);
        // The encoded bytes are saved, not the id, because CalcUin must see the same input on the
        // next start to give the same id.
        WriteUin(enc);
        return ID;
    }

	/**
	 * Application context shared by every helper here; SetContext assigns it.
	 */
	public static Context MyContext = null;
    /**
     * One-time initialisation that must precede the other helpers. It stores the context, caches
     * the version name (falling back to "1.0"), the MD5 digest, SIM info, model name, default
     * browser and location manager. It also records the current wired-headset mic state, registers
     * a receiver to keep that state current, and loads the icon font from assets.
     */
    public static void SetContext(Context ctx)
    {
        MyContext = ctx;
        VersionName = "1.0";
        try {
            VersionName = MyContext.getPackageManager().getPackageInfo(MyContext.getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }
        SIMCardInfo = new CSIMCardInfo(MyContext);
        PhoneModel = android.os.Build.MODEL;
        // Devices from this manufacturer report a fixed model name instead of Build.MODEL.
        if(android.os.Build.MANUFACTURER.equalsIgnoreCase("longcos"))
            PhoneModel="UQBox";

        GetDefaultBrowser();
        Lm = (LocationManager)( ctx).getSystemService(Context.LOCATION_SERVICE);
        AudioManager audiomgr = (AudioManager)MyContext.getSystemService(Context.AUDIO_SERVICE);
        IsExtMic = audiomgr.isWiredHeadsetOn();



        // Keeps IsExtMic following a headset being plugged in or out.
        BroadcastReceiver wiredHeadsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast missing either the state or the microphone extra leaves IsExtMic
                // unchanged.
                if (!intent.hasExtra("state")) {
                    return;
                }
                if (!intent.hasExtra("microphone")) {
                    return;
                }
                int mic = intent.getIntExtra("microphone", 0);
                // A headset without a microphone counts as no external mic, whatever its plug
                // state.
                if (mic != 1) {
                    IsExtMic = false;
                    return;
                }
                // With a mic-equipped headset, state 1 means plugged in and anything else means
                // removed.
                IsExtMic = (intent.getIntExtra("state", 0) == 1);

            }
        };
        MyContext.registerReceiver(wiredHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        iconfont = Typeface.createFromAsset(MyContext.getAssets(),"iconfont.ttf");
    }
	
	/**
	 * Shows a long toast, or nothing if SetContext has not run yet; Tips behaves the same.
	 */
	public static void Alart(String msg){
        if(MyContext == null)return;
        Toast toast=Toast.makeText(MyContext, msg, Toast.LENGTH_LONG);
        toast.show();
	}
    public static void Tips(String msg){
        if(MyContext == null)return;
        Toast toast=Toast.makeText(MyContext, msg, Toast.LENGTH_LONG);
        toast.show();
    }
    public static void ShortTips(String msg){
        if(MyContext == null)return;
        Toast toast=Toast.makeText(MyContext, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Checks directly under the external storage root, without the permission and mount checks
     * that GetBaseStorageDir makes.
     */
    public static boolean ExistsExtStorageDir(String ExtdirName){
        File path= Environment.getExternalStorageDirectory();
        File dir= new File(path, ExtdirName );
        return  dir.exists();
    }
    /**
     * Chooses a root and returns dirName under it, creating it if needed. The internal files
     * directory is the default. The external storage root replaces it only when
     * WRITE_EXTERNAL_STORAGE is granted, the media is mounted and a probe directory can actually
     * be created there. For example, GetBaseStorageDir() yields either <external>/1Che8 or
     * <filesDir>/1Che8.
     */
    public static File GetBaseStorageDir(String dirName){
        File basedir = MyContext.getFilesDir();
        Log.v("GetBaseStorageDir", "getFilesDir:" + basedir.getAbsolutePath());

        PackageManager pkgManager = MyContext.getPackageManager();
        String packageName = MyContext.getPackageName();
        int perm = pkgManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName);
        if(perm ==  PackageManager.PERMISSION_GRANTED) {
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File extdir = Environment.getExternalStorageDirectory();
                    if(extdir!=null) {
                        // Probing with mkdirs shows whether the external volume is really
                        // writable; any exception during the probe keeps the internal directory.
                        File fp = new File(extdir, "1Che8/test");
                        fp.deleteOnExit();
                        fp.mkdirs();
                        if (fp.exists()) basedir = extdir;
                    }
                }
            } catch (Exception e) {
            }
        }

        File dir= new File(basedir, dirName );
        if(! dir.exists())
            dir.mkdirs();

        Log.v("GetBaseStorageDir",dir.getAbsolutePath());
        return dir;
    }

    public static File GetBaseStorageDir(){
        return GetBaseStorageDir("1Che8");
    }
    public static File GetShareStorageDir(){
        return GetBaseStorageDir("uqchecom/share");
    }

    /**
     * Package-name substrings matched by GetDefaultBrowser. Because later matches overwrite
     * earlier ones, the last entry in this list that matches an installed browser wins.
     */
    static String DefaultBrowserList[] = {"UCMobile","sogou.mobile.explorer","com.qihoo.browser","com.baidu.browser.apps","com.tencent.mtt"};
    /**
     * These initial values stay in place only when no activity at all handles web links.
     */
    public static String DefaultBrowserClass = "com.android.browser.BrowserActivity";
    public static String DefaultBrowser = "com.android.browser";

    /**
     * Lists every activity that can open an http link, then searches it for a package containing
     * one of DefaultBrowserList's substrings. Once at least one handler exists, both fields are
     * reset to null, so they stay null unless some handler's package matches.
     */
    public static void GetDefaultBrowser(){
        PackageManager pm = MyContext.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        Uri uri = Uri.parse("http://");
        intent.setDataAndType(uri, null);
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
        int n = resolveInfoList.size();
        if (n == 0) return;
        ComponentName[] set = new ComponentName[n];
        for (int i = 0; i < n; i++) {
            ResolveInfo info = resolveInfoList.get(i);
            ActivityInfo activityInfo = info.activityInfo;
            ComponentName name = new ComponentName(activityInfo.packageName,activityInfo.name);
            set[i] = name;
        }

        // 没有找到浏览器
        if (set.length == 0) return;

        DefaultBrowserClass = null;
        DefaultBrowser = null;
        for(int b = 0; b < DefaultBrowserList.length; b ++) {
            for (int i = 0; i < set.length; i++) {
                ComponentName componentName = set[i];
                String packageName = componentName.getPackageName();
                if (packageName.contains(DefaultBrowserList[b])) {
                    DefaultBrowserClass = componentName.getClassName();
                    DefaultBrowser = componentName.getPackageName();
                }
            }
        }
    }

    public static LocationManager locationManager = null;

    static CSIMCardInfo SIMCardInfo = null;

    static LocationManager Lm;

    /**
     * Returns false on any exception, including when Lm is still null because SetContext has not
     * run.
     */
    public static boolean IsGpsEnabled(){
        try {
            return Lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }catch (Exception e ){
            return false;
        }
    }
    /**
     * Builds the path from the share directory and a yyyyMMddHHmmss timestamp plus ".png", so two
     * saves within the same second use the same path. The path is returned even if saving failed,
     * because errors are swallowed.
     */
    public static String SaveToURL(Bitmap bitmap,String filename,boolean scan) {
        String strUrl =  MathFunc.LongTime2Str(System.currentTimeMillis(), "yyyyMMddHHmmss");
        strUrl = String.format("%s/%s.png",GetShareStorageDir(),strUrl);
        try {
            saveFile(bitmap, strUrl,scan);
        } catch (Exception e) {
        }
        return strUrl;
    }
    /**
     * Same as SaveToURL but JPEG, with filename placed before the timestamp in the name.
     */
    public static String SaveToJPEG(Bitmap bitmap, String filename, boolean scan) {
        String strUrl =  MathFunc.LongTime2Str(System.currentTimeMillis(), "yyyyMMddHHmmss");
        strUrl = String.format("%s/%s%s.jpeg",GetShareStorageDir(),filename,strUrl);
        try {
            saveFileJPEG(bitmap, strUrl,scan);
        } catch (Exception e) {
        }
        return strUrl;
    }
    /**
     * Draws forebmp onto backgroundBmp in place at (dx, dy). A Canvas requires a mutable bitmap,
     * so backgroundBmp must be mutable.
     */
    public static void MergeBitmap(Bitmap backgroundBmp, float dx, float dy, Bitmap forebmp) {

        //准备一个画布，在backgroundBmp上面画
        Canvas canvas = new Canvas(backgroundBmp);
        //将前景bmp画在画布的(dx,dy)处
        canvas.drawBitmap(forebmp, dx, dy, null);
    }
    /**
     * Stacks bb2 under bb1 with a gap of space pixels in a new bitmap as wide as bb1; any wider
     * part of bb2 is clipped. For example, 100x40 and 100x60 with space 10 give 100x110, with bb2
     * drawn at y=50. If allocation or drawing throws, bb1 is returned unchanged.
     */
    public static Bitmap Merge2Bitmap(Bitmap bb1, Bitmap bb2,int space) {
        Bitmap bitmap= null;
        try {
            bitmap = Bitmap.createBitmap(bb1.getWidth(), bb1.getHeight() + bb2.getHeight()+space,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bb1, 0, 0, null);
            canvas.drawBitmap(bb2, 0,bb1.getHeight()+space, null);
        }catch (Exception e){
            return bb1;
        }
        return bitmap;
    }
    /**
     * Renders a view through its drawing cache. The background colour is zeroed and an existing
     * cache is destroyed when it had a colour, so the capture uses a transparent background. A
     * separate bitmap is created before the cache is destroyed, and the view's cache settings are
     * then restored.
     */
    public static Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }
    /**
     * Renders every adapter item, not only the visible rows. Each item gets a fresh view, measured
     * at the list's width with unbounded height and laid out so its drawing cache can be built.
     * The items are then stacked top to bottom through Merge2Bitmap with no gap. An empty adapter
     * gives null.
     */
    public static Bitmap shotListView(ListView view) {
        ListAdapter adapter = view.getAdapter();
        Bitmap fristBitmap= null;
        Bitmap bitmap= null;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, view);
            listItem.measure(
                    View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            listItem.layout(0, 0, listItem.getMeasuredWidth(), listItem.getMeasuredHeight());
            listItem.setDrawingCacheEnabled(true);
            listItem.buildDrawingCache();
            fristBitmap = listItem.getDrawingCache();
            if (fristBitmap != null) {
                if(bitmap==null)
                    bitmap = fristBitmap;
                else
                    bitmap = Merge2Bitmap(bitmap,fristBitmap,0);
            }
        }

        return bitmap;
    }
    /**
     * Sizes the bitmap to the sum of child heights and paints the whole ScrollView into it. Each
     * child's background is permanently set to white first, and RGB_565 stores no transparency.
     */
    public static Bitmap shotScrollView(ScrollView view) {
        int h=0;
        Bitmap bitmap= null;
        for (int i = 0; i < view.getChildCount(); i++) {
            h+=view.getChildAt(i).getHeight();
            view.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }
        Bitmap b = Bitmap.createBitmap(view.getWidth(), h, Bitmap.Config.RGB_565);
//         利用bitmap生成画布
        final Canvas canvas = new Canvas(b);
//          把view中的内容绘制在画布上
        view.draw(canvas);
        return b;
    }

    /**
     * Same steps as saveFile, but the media scan runs when noscan is false.
     */
    public static void saveFileCompress(Bitmap bm, String filename, boolean noscan)  {
        Bitmap.CompressFormat cft = Bitmap.CompressFormat.PNG;
        int compressrate = 90;

        File file = new File(filename);

        File dir = file.getParentFile();
        if(!dir.exists())
            dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(filename);
            bm.compress(cft, compressrate, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            return;
        }
        //把图片添加到系统相册

        try {
            MediaStore.Images.Media.insertImage(MyContext.getContentResolver(), file.getAbsolutePath(), filename, null);
        } catch (FileNotFoundException e) {
            return;
        }

        if(noscan==false)
        {
            try{
                String[] paths = new String[1];
                paths[0] = filename;
                MediaScannerConnection.scanFile(MyContext,paths, null,null);
            }catch( SecurityException se){
            }
        }
    }
    /**
     * Writes a PNG, creating parent directories as needed; the quality of 90 has no effect on PNG.
     * It then inserts the file into the MediaStore images collection and optionally triggers a
     * media scan. A write failure returns before either step, and a failed insert skips the scan.
     */
    public static void saveFile(Bitmap bm, String filename, boolean scan)  {
        Bitmap.CompressFormat cft = Bitmap.CompressFormat.PNG;
        int compressrate = 90;

        File file = new File(filename);

        File dir = file.getParentFile();
        if(!dir.exists())
            dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(filename);
            bm.compress(cft, compressrate, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            return;
        }
        //把图片添加到系统相册

        try {
            MediaStore.Images.Media.insertImage(MyContext.getContentResolver(), file.getAbsolutePath(), filename, null);
        } catch (FileNotFoundException e) {
            return;
        }

        if(scan)
        {
            try{
                String[] paths = new String[1];
                paths[0] = filename;
                MediaScannerConnection.scanFile(MyContext,paths, null,null);
            }catch( SecurityException se){
            }
        }
    }

    /**
     * JPEG at quality 80, without the MediaStore insert that the PNG savers perform; only the
     * optional scan follows the write.
     */
    public static void saveFileJPEG(Bitmap bm, String filename, boolean scan)  {
        Bitmap.CompressFormat cft = Bitmap.CompressFormat.JPEG;
        int compressrate = 80;

        File file = new File(filename);

        File dir = file.getParentFile();
        if(!dir.exists())
            dir.mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(filename);
            bm.compress(cft, compressrate, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            return;
        }

        if(scan)
        {
            try{
                String[] paths = new String[1];
                paths[0] = filename;
                MediaScannerConnection.scanFile(MyContext,paths, null,null);
            }catch( SecurityException se){
            }
        }
    }



    public static boolean GetIsExtMic(){
        return IsExtMic;
    }
    /**
     * True only when there is an active network and it reports itself available.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
            return ni.isAvailable();
        }
        return false;
    }
    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo.isConnected();
    }
    public static String Int2Ip(int IpAddress){
        return (IpAddress & 0xFF) + "." +
                ((IpAddress >> 8 ) & 0xFF) + "." +
                ((IpAddress >> 16 ) & 0xFF) + "." +
                ( IpAddress   >> 24 & 0xFF) ;
    }
    // 获取SSID
    public static String GetWiFiSSID() {

        WifiManager wifiManager = (WifiManager)MyContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        return wifiInfo.getSSID();
    }
    public static String GetWiFiIp() {
        WifiManager wifiManager = (WifiManager)MyContext.getSystemService(Context.WIFI_SERVICE);
        // Returns an empty string when the Wi-Fi service is unavailable; GetWiFiIpInt returns 0 in
        // that case.
        if(wifiManager==null)return "";
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return Int2Ip(wifiInfo.getIpAddress());
    }
    public static int GetWiFiIpInt() {
        WifiManager wifiManager = (WifiManager)MyContext.getSystemService(Context.WIFI_SERVICE);
        if(wifiManager==null)return 0;
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getIpAddress();
    }
    /**
     * Passing a null receiver reads the last sticky battery broadcast without registering
     * anything. Both charging and full count as charging, and a missing status (-1) counts as not
     * charging.
     */
    public static boolean IsCharging() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = MyContext.registerReceiver(null, ifilter);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        return isCharging;
    }


    /**
     * With a positive drawableId, every img tag in the HTML shows that one drawable at its
     * intrinsic size, whatever its source. Otherwise images are not resolved. Links become
     * clickable through LinkMovementMethod.
     */
    public static void SetTextViewHtml(TextView textView,String text,final int drawableId){
        Html.ImageGetter imagegetter = new Html.ImageGetter(){

            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                drawable = MyContext.getResources().getDrawable(drawableId);
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };
        textView.setText(drawableId <=0?Html.fromHtml(text):Html.fromHtml(text, imagegetter, null));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Appends text to sp (creating sp if null) and colours only the appended range. For example,
     * "ab" plus "cd" colours [2,4).
     */
    public static SpannableStringBuilder PackColorText(SpannableStringBuilder sp,String text,int iColor){
        if(sp==null)sp = new SpannableStringBuilder("");
        ForegroundColorSpan Span = new ForegroundColorSpan(iColor);
        int iStart = sp.length();
        sp.append(text);
        if(iStart >=0) {
            // The span's end is exclusive, so text appended later does not inherit the colour.
            sp.setSpan(Span, iStart, iStart + text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * Colours only the first occurrence of kw; if kw is absent, s is returned without any span.
     */
    public static SpannableStringBuilder SpannableStringBuilderPackColor(String s, String kw,int iColor){
        ForegroundColorSpan Span = new ForegroundColorSpan(iColor);
        SpannableStringBuilder sp = new SpannableStringBuilder(s);
        int iStart = s.indexOf(kw);
        if(iStart >=0) {
            sp.setSpan(Span, iStart, iStart + kw.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }
    /**
     * Colours the first occurrence of each keyword. A new span object is needed per key, since
     * setting one span object again would only move it.
     */
    public static SpannableStringBuilder SpannableStringBuilderPackColor(String s, String[] kw,int iColor){
        SpannableStringBuilder sp = new SpannableStringBuilder(s);
        for(int i = 0;i< kw.length;i++){
            String key = kw[i];
            int iStart = s.indexOf(key);
            if(iStart >=0) {
                ForegroundColorSpan Span = new ForegroundColorSpan(iColor);
                sp.setSpan(Span, iStart, iStart + key.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        return sp;
    }
    /**
     * Underlines the whole string.
     */
    public static SpannableStringBuilder SpannableStringBuilderUnderLine(String s ){
        SpannableStringBuilder sp = new SpannableStringBuilder(s);
        sp.setSpan(new UnderlineSpan(), 0, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }
    /**
     * Cuts s into chunks that each end with an occurrence of kw and puts the image over the kw
     * part of each chunk, using offsets relative to the chunk. For example, s="a*b*c" with kw="*"
     * gives "a*" and "b*", each with an image at [1,2), then the plain tail "c".
     */
    public static SpannableStringBuilder SpannableStringBuilderPackImg(String s, String kw,int resid ){

        SpannableStringBuilder ImgSpanBuilder = new SpannableStringBuilder("");
        int start  = 0;

        int end =0;

        while(true) {
            int iStart = s.indexOf(kw,start);

            if(iStart >=0) {
                end = iStart + kw.length();
                SpannableString ImgSpan = new SpannableString(s.substring(start,end));
                ImageSpan imgspan = new ImageSpan(MyContext,resid);
                ImgSpan.setSpan(imgspan,iStart-start,end - start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ImgSpanBuilder.append(ImgSpan);
                start = end;
                continue;
            }

            ImgSpanBuilder.append(s.substring(start));
            break;

        }
        return ImgSpanBuilder;
    }
    /**
     * Wraps all of str in the given drawable span and appends it; SpanStringAppend does the same
     * for any parcelable span.
     */
    public static void SpanStringAppendCCF(SpannableStringBuilder PaySB,String str ,DynamicDrawableSpan ccf ) {
        SpannableString classSpan11 = new SpannableString(str);
        classSpan11.setSpan(ccf, 0,
                str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        PaySB.append(classSpan11);
    }
    public static void SpanStringAppend(SpannableStringBuilder PaySB,String str ,ParcelableSpan ccf ) {
        SpannableString classSpan11 = new SpannableString(str);
        classSpan11.setSpan(ccf, 0,
                str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        PaySB.append(classSpan11);
    }
    public static SpannableStringBuilder PackImage(SpannableStringBuilder sp, int resid){
        return PackImage(sp,resid,0);
    }

    /**
     * Appends one space carrying the image. A null sp starts as " ", so the result is two spaces
     * with the image on the second. A positive dipsize scales the resource to a dipsize-square
     * bitmap in pixels; otherwise the resource is used at its own size.
     */
    public static SpannableStringBuilder PackImage(SpannableStringBuilder sp, int resid, int dipsize){
        if(sp == null)sp = new SpannableStringBuilder(" ");
        ImageSpan imgspan;
        if(dipsize>0){
            Bitmap bitmap = BitmapFactory.decodeResource(MyContext.getResources(), resid);
            //得到新的图片
            Bitmap newbm = Bitmap.createScaledBitmap(bitmap, dip2px(dipsize), dip2px(dipsize), true);
            imgspan = new ImageSpan(MyContext, newbm);
        }else {
            imgspan = new ImageSpan(MyContext, resid);
        }

        int l = sp.length();
        sp.append(" ");
        if( l >= 0)
            sp.setSpan(imgspan,l,l+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }
    /**
     * Returns a new single-space builder that carries the image, sized as in the overload above.
     */
    public static SpannableStringBuilder PackImage( int resid, int dipsize){
        ImageSpan imgspan;
        if(dipsize >0){
            Bitmap bitmap = BitmapFactory.decodeResource(MyContext.getResources(), resid);
            //得到新的图片
            Bitmap newbm = Bitmap.createScaledBitmap(bitmap, dip2px(dipsize), dip2px(dipsize), true);
            imgspan = new ImageSpan(MyContext, newbm);
        }else {
            imgspan = new ImageSpan(MyContext, resid);
        }
        SpannableStringBuilder sp = new SpannableStringBuilder(" ");
        sp.setSpan(imgspan,0,sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Icon font loaded by SetContext; the icon text helpers draw resource strings with it.
     */
    static public Typeface iconfont = null;
    public static final int Icon_Inc_Good = 1;
    public static final int Icon_Inc_Bad = 2;
    public static final int Icon_Add = 3;
    /**
     * Renders an icon-font glyph string resource at 48 pixels.
     */
    public static Bitmap Icon2BitMap( int res,int iColor){
        String IconStr = MyContext.getResources().getString(res);
        return String2BitMap(IconStr,iColor,48);
    }


    /**
     * Draws Str with the icon font into a square px-by-px bitmap, with the baseline at the
     * bottom edge.
     */
    public static Bitmap String2BitMap(String Str,int iColor, int px){
        Bitmap myBitmap = Bitmap.createBitmap(px,px, Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        myCanvas.drawColor(Color.TRANSPARENT);
        Paint myPaint = new Paint();
        myPaint.setColor(iColor);
        myPaint.setTypeface(iconfont);
        myPaint.setTextSize(px);

        myCanvas.drawText(Str, 0, px, myPaint);
        myCanvas.save();
        myCanvas.restore();
        return  myBitmap;

    }

    /**
     * Shared date-only formatter used by Now2Str and TimeStampStr.
     */
    static DateFormat fmtyyyymmdd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Formats today's date using the corrected clock from currentTimeMillis.
     */
    public static String Now2Str(){
        Date d1=new Date(currentTimeMillis());
        return fmtyyyymmdd.format(d1);
    }
    /**
     * Formats t as given, without the clock offset.
     */
    public static String TimeStampStr(long t){
        return fmtyyyymmdd.format( (t) );
    }
    /**
     * Difference between a reference clock and the device clock, added to
     * System.currentTimeMillis.
     */
    static long s_fixcurrentTimeMillis = 0;
    public static long currentTimeMillis(){
        return System.currentTimeMillis()+s_fixcurrentTimeMillis;
    }

    /**
     * Stores the offset so currentTimeMillis matches nowtimemillis. For example, a reference of
     * 1,000,000 against a local 999,000 stores 1000.
     */
    public static void FixcurrentTimeMillis(long nowtimemillis){
        s_fixcurrentTimeMillis = nowtimemillis - System.currentTimeMillis();
    }
    /**
     * Appends the icon glyph after s and colours its first occurrence, then sets the whole
     * TextView to the icon font. With icon 0 the glyph string is empty and nothing is coloured.
     */
    public static void AddIconText(TextView item,String s,int icon,int color){
        String IconStr =  (icon != 0) ? MyContext.getResources().getString(icon) :"";
        SpannableStringBuilder sb = SpannableStringBuilderPackColor(s+IconStr, IconStr,MyContext.getResources().getColor(color));
        item.setTypeface(iconfont);
        item.setText(sb);
    }
    /**
     * Returns 0 for null, blank or non-numeric input, since each of these throws
     * NumberFormatException.
     */
    public static int Str2Int(String s) {
        int value = 0;
        try {
            value = Integer.valueOf(s);
        } catch (NumberFormatException e) {

        }
        return value;
    }
    /**
     * Like AddIconText but puts the glyph before s; icon must be a valid string resource.
     */
    public static void AddIconText2(TextView item,String s,int icon,int color){
        String IconStr =  MyContext.getResources().getString(icon);
        SpannableStringBuilder sb = SpannableStringBuilderPackColor(IconStr+s, IconStr,MyContext.getResources().getColor(color));
        item.setTypeface(iconfont);
        item.setText(sb);
    }
    /**
     * Returns the last i characters, or all of s when i exceeds its length.
     */
    public static String StrRight(String s, int i) {
        int istart = s.length() - i;
        istart = (istart < 0) ? 0 : istart;
        return s.substring(istart);
    }

    /**
     * First child of the activity's content frame, which is the root of the layout set on it.
     */
    public static View getRootView(Activity context)
    {
        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * A square display counts as landscape.
     */
    public static boolean IsLandScape()
    {
        WindowManager WM = (WindowManager)MyContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        WM.getDefaultDisplay().getMetrics(dm);
        return ( dm.widthPixels >= dm.heightPixels );
    }
    public static float GetDensity()
    {

        WindowManager WM = (WindowManager)MyContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        WM.getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }


    /**
     * Compares against package names of every installed package visible to this app; an empty name
     * gives false.
     */
    public static boolean IsAPPExist(String Pkg){
        if(Pkg.isEmpty()){
            return  false;
        }
        List<PackageInfo> getPackage = MyContext.getPackageManager().getInstalledPackages(0);//参数0表示不获取信息，类里面有很多，此处需要PackageInfo
        List<String> pList = new ArrayList<String>();
        if(getPackage != null){
            for(int i=0;i<getPackage.size();i++){
                pList.add(getPackage.get(i).packageName);
            }
        }
        return pList.contains(Pkg);
    }
    /**
     * Reads the file as UTF-8 and joins its lines without separators, so "a\nb" becomes "ab". A
     * missing file or a read error gives an empty string.
     */
    public static String File2Str(File fin){
        if(!fin.exists())return "";
        String  r = "";
        FileInputStream in;
        BufferedReader reader = null;
        InputStreamReader isr = null;
        try {
            in = new FileInputStream(fin);
        } catch (Exception e1) {
            return "";
        }
        try {
            isr = new InputStreamReader(in, "UTF8");
            reader = new BufferedReader(isr);
            String line;
            r = "";
            while ((line = reader.readLine()) != null) {
                r += line;
            }
            isr.close();
            reader.close();
        } catch (Exception e) {
            try {
                in.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            r = "";
        }

        return r;
    }


    /**
     * Overwrites fout with str in the platform default charset; errors are ignored.
     */
    public static void  Str2File(String str,File fout){
        try {
            FileOutputStream out= new FileOutputStream(fout);
            out.write(str.getBytes());
            out.flush();
            out.close();
        }catch (Exception e){

        }

    }
    /**
     * Converts with rounding to nearest: 3 dip at density 1.5 gives (int)(4.5 + 0.5) = 5.
     */
    public static int dip2px(int dipValue) {
        final float scale = MyContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * A density of zero or less is treated as 1.
     */
    public static int px2dip(int pxValue) {
        final float scale = MyContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / (scale <= 0? 1 : scale) + 0.5f);
    }


    /**
     * Walks up from the view itself and stops at the first ListView, or when the parent is no
     * longer a View, which gives null.
     */
    public static ListView GetParentListView(View view){
        View np = view;
        for(;np!=null;) {
            if (np instanceof ListView){
                return ((ListView) np);
            }
            np = np.getParent() instanceof View ? (View)np.getParent() : null;
        }
        return null;
    }

    /**
     * Unwraps the chain of ContextWrapper base contexts until an Activity appears; a null view or
     * a chain with no Activity gives null.
     */
    public static Activity getActivityFromView(View view) {
        if(view == null)return null;
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity){
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
    public static void SetHurtText(TextView _text, int hp, int e, boolean death){

    }
}
