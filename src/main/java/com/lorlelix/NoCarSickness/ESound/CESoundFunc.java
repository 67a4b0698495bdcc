/*
 * Fetches a list of sound items from a server, shows each item as a video in a recycler player,
 * and starts an engine-sound service for the chosen item. Init must run first: it binds the views
 * and creates the CESoundFuncMgn that every start, stop and IsWorking call uses. Query posts to
 * the server, and HdlData stores MsgList and rebuilds the player, whose GetVideoUrl callback sets
 * CurrIdx and fills the info panels. The play button asks for location permission. StartWork then
 * finds the sound file in assets, in storage or by download and hands it to the manager.
 */
package com.lorlelix.NoCarSickness.ESound;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.NorteTix.CFuncBeepPlayer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.utils.Log;
import com.lorlelix.NoCarSickness.Common.CFuncCommon;
import com.lorlelix.NoCarSickness.Common.CSystemFunc;
import com.lorlelix.NoCarSickness.Main.CFuncBase;
import com.lorlelix.NoCarSickness.Main.MainActivity;
import com.lorlelix.NoCarSickness.MediaPlayer.CRecyclerPLayer;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.lorlelix.carsound.UQCommon.Common.WaitDialog;
import com.lorlelix.carsound.UQCommon.Util;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.List;

public class CESoundFunc {
    final static String PreFixName="file:///android_asset/";
    final static String PreFixName2="file:///android_asset";

    static long LastWorkTime = System.currentTimeMillis()/1000;

    ImageView moreinfo_img;
    TextView moreinfo_tips;

    ImageView baseinfo_img;
    TextView baseinfo_tips;

    View layout_moreinfo;
    View menu_play,menu_play2;
    View btn_retry;
    /**
     * Data object of the item last shown by Disp. The base-info, more-info and share actions read
     * it and do nothing while it is null.
     */
    JSONObject CurrData;


    TextView StatusTips;
    TextView StatusTips2;
    TextView StatusTime;
    RecyclerView recyclerView;
    View MainView;
    JSONArray MsgList;
    WaitDialog waitDialog;
    View ViewStart;
    View ViewStatus;
    CESoundFuncMgn ESoundFuncMgn;
    /**
     * True while the HTTP request or the permission request is pending; Query returns early while
     * it is set.
     */
    boolean IsQuerying = false;
    /**
     * Index into MsgList of the item last handed to the player, already wrapped to the list size.
     * The play button starts this item.
     */
    int CurrIdx = 0;
    /**
     * Time in ms of the last in-hand beep, used to allow at most one beep per minute.
     */
    long LastInHandNotify;

    public CESoundFunc(){
        // The flag is static, so it lets every IjkVideoView in the process play over mobile data,
        // not only the ones used here.
        IjkVideoView.IS_PLAY_ON_MOBILE_NETWORK = true;

    }

    public boolean IsWorking(){return ESoundFuncMgn.IsWorking();}
    /**
     * Adapter that maps player positions onto MsgList entries for thumbnails and video URLs.
     * Positions past the end wrap around and reuse items, and with no list it returns empty
     * strings.
     */
    CRecyclerPLayer RecyclerPLayer = new CRecyclerPLayer(){
        @Override
        public String GetThumb(int Idx) {
            if (MsgList==null||MsgList.size()==0){
                return "";
            }
            //防止超出
            Idx = Idx % MsgList.size();
            // With 5 items, position 7 becomes 7 % 5 = 2 and reads the third entry.
            JSONObject SubMsg = MsgList.getJSONObject(Idx);
            JSONObject Data = SubMsg.getJSONObject("Data");
            Data = Util.CheckNull(Data);
            String Img = Util.CheckNull(Data.getString("ImgUrl"));
            return Img;
        }

        // Called when the player moves to a position. Besides returning the URL, it records
        // CurrIdx and refreshes the info panels through Disp. While the service is running it also
        // passes this item to StartWork, so the running sound follows the visible item.
        @Override
        public String GetVideoUrl(int Idx) {
            if (MsgList==null||MsgList.size()==0){
                return "";
            }
            // While the sound service runs, the video is muted now and again 100 ms later through
            // DelayMute. Otherwise the video's sound is switched back on.
            if (IsWorking()){
                //自动静音，防止阻塞声音
                RecyclerPLayer.setMute(true);
                DelayMute();
            }else{
                RecyclerPLayer.setMute(false);
            }
            //防止超出
            Idx = Idx % MsgList.size();
            CurrIdx = Idx;

            JSONObject SubMsg = MsgList.getJSONObject(Idx);
            JSONObject Data = SubMsg.getJSONObject("Data");
            Data = Util.CheckNull(Data);
            Disp(Data);
            if (IsWorking()) {
                StartWork(Data);
            }
            String VideoUrl = Util.CheckNull(Data.getString("VideoUrl"));
            return VideoUrl;
        }
    };

    //显示服务发来的状态
    Handler RepoHdlFromService = new Handler() {
        // Reads arg1 as the in-hand flag (1 means in hand), arg2 as seconds left, and obj as a
        // Bundle whose Msg string is shown.
        @Override
        public void handleMessage(Message msg) {
            if (StatusTips.getVisibility() != View.VISIBLE) {
                StatusTips.setVisibility(View.VISIBLE);
            }
            int InHand = msg.arg1;
            int LeftTime = msg.arg2;
            if (InHand == 1) {
                // The beep plays at most once per 60000 ms. A report 30 s after the last beep
                // stays silent; one 60 s later plays again.
                long time = System.currentTimeMillis();
                //一分钟内只提示一次
                if (time - LastInHandNotify >= 60000) {
                    CFuncBeepPlayer.Instance().Play(CFuncBeepPlayer.InHand);
                    LastInHandNotify = time;
                }
            }
            // Zero seconds left hides the countdown; any other value shows it as the remaining
            // seconds.
            if (LeftTime == 0) {
                StatusTips2.setVisibility(View.GONE);
                StatusTime.setVisibility(View.GONE);
            } else {
                StatusTime.setVisibility(View.VISIBLE);
                StatusTime.setText(String.format("剩余%d秒", LeftTime));
            }
            String Tips = ((Bundle) msg.obj).getString("Msg");
            StatusTips.setText(Tips);
            // Messages under 20 characters use text size 14, longer ones size 10.
            if (Tips.length() < 20) {
                StatusTips.setTextSize(14);
            } else {
                StatusTips.setTextSize(10);
            }
        }
    };

    /**
     * Posting on MainView runs the mute on the UI thread 100 ms later, after GetVideoUrl has
     * already returned the URL to the player.
     */
    void DelayMute() {
        MainView.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerPLayer.setMute(true);
            }
        }, 100);
    }

    /**
     * Compares a freshly fetched list with the current MsgList and shows a congratulation for each
     * item that is enabled now but was disabled before. Items that are new, already enabled, or
     * disabled now are skipped. Nothing happens on the first load, when there is no old list.
     */
    void CompareMsgList(JSONArray Msgs){
        if (this.MsgList==null)return;
        if (Msgs==null) return;
        for(int i =0;i<Msgs.size();i++){
            JSONObject MineESData  = Msgs.getJSONObject(i);
            MineESData = Util.GetJSONObject(MineESData,"Data");
            boolean Enable = Util.CheckNull(MineESData.getBoolean("Enable"));
            if (!Enable)continue;
            String ESId = Util.CheckNull(MineESData.getString("ESId"));
            JSONObject LocalESData = GetESData(ESId);
            if (LocalESData.size()==0) continue;
            boolean LocalEnable = Util.CheckNull(LocalESData.getBoolean("Enable"));
            if (LocalEnable)continue;
            //检查到有新开的ES音乐（原来为false)
            String ESName = Util.CheckNull(MineESData.getString("ESName"));
            String Tips = String.format("恭喜刚刚开通了%s智能音乐",ESName);
            CFuncCommon.AlartDialog(this.MainView.getContext(),"恭喜",Tips);
        }
    }

    /**
     * Linear search of MsgList by ESId. An unknown id yields an empty JSONObject rather than null,
     * which callers detect by its size of 0.
     */
    JSONObject GetESData(String ESId){
        for (int i = 0; i < this.MsgList.size(); i++) {
            JSONObject SubESData = this.MsgList.getJSONObject(i);
            SubESData = Util.GetJSONObject(SubESData,"Data");
            String Id = Util.CheckNull(SubESData.getString("ESId"));
            if (ESId.contentEquals(Id)){
                return SubESData;
            }
        }
        return new JSONObject();
    }

    /**
     * Handles the query response body. An errorMessage is shown as an alert but the list is still
     * processed. A response without MsgList leaves the current list and player unchanged.
     */
    void HdlData(byte[] body) {
        if (body==null) return;
        String s = new String(body);
        JSONObject json = JSON.parseObject(s);
        if(json==null)return;
        String Tips = Util.GetStringFromJSON(json,"errorMessage");
        //如果有错误信息
        if (!Tips.isEmpty()){
            CFuncCommon.AlartDialog(MainView.getContext(),"提示",Tips);
        }
        JSONArray Msgs = json.getJSONArray("MsgList");
        if(Msgs==null) return;

        //是否有新开ES成员
        CompareMsgList(Msgs);

        // The comparison must run before this assignment, because CompareMsgList reads the old
        // list through MsgList. Init then rebuilds the player from the new list.
        this.MsgList = Msgs;
        RecyclerPLayer.Init(recyclerView);
    }

    //上次发起请求的时间
    public long LastQueryTime;
    /**
     * Skips the request while the sound service runs, while a request or permission prompt is
     * pending, within 2000 ms of the previous attempt, or while MainView is not on screen.
     */
    public void Query() {
        if (IsWorking()) {
            return;
        }
        if (IsQuerying) {
            return;
        }
        long time1 = System.currentTimeMillis();
        // For example, with the last attempt at 10000 ms and now at 11500 ms: 10000 > 9500, so
        // this call is dropped.
        if (LastQueryTime > time1 - 2000) {
            return;
        }


        // The time is stored before the visibility check, so an attempt made while the view is
        // hidden still blocks the next 2 s.
        LastQueryTime = time1;

        if (!MainView.isShown()) {
            return;
        }

        IsQuerying = true;
        // Hidden during the request; only a failure shows it again.
        btn_retry.setVisibility(View.INVISIBLE);


        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", CAutoApp.GenUinStr());
        params.put("phone", "And");
        params.put("StorageCount", 0);
        params.put("Version", 1);
        params.put("NoWechat", !CFuncBase.Instance().wxapi.isWXAppInstalled());
        params.put("ShareWord", MainActivity.Instance().ShareWord);
        params.put("IsWifi", CAutoApp.isWifiConnected());

        waitDialog = new WaitDialog(this.MainView.getContext());
        waitDialog.setMessage("获取最新智能感知音乐中");
        waitDialog.show();

        AsyncHttpClient Client = new AsyncHttpClient();
        Client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        // A timeout after 6000 ms ends in onFailure.
        Client.setTimeout(6000);

        Client.post("http://p.example/tsvr/getNoCarSicknesss", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          byte[] responseBody) {
                        // Both outcomes clear IsQuerying and dismiss the dialog; otherwise every
                        // later Query call would stay blocked. Only a failure offers the retry
                        // button.
                        IsQuerying = false;
                        waitDialog.dismiss();
                        HdlData(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        IsQuerying = false;
                        waitDialog.dismiss();
                        btn_retry.setVisibility(View.VISIBLE);
                    }

                });

    }

    /**
     * Must run before the other methods. It binds the views, creates ESoundFuncMgn and installs
     * the click handlers, and most other methods use these fields.
     */
    public void Init(View view) {
        this.MainView = view;
        btn_retry = view.findViewById(R.id.btn_retry);
        recyclerView = view.findViewById(R.id.recyclerView);

        baseinfo_img = view.findViewById(R.id.baseinfo_img);
        baseinfo_tips = view.findViewById(R.id.baseinfo_tips);
        view.findViewById(R.id.baseinfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoBaseInfo();
            }
        });

        layout_moreinfo = view.findViewById(R.id.moreinfo);
        moreinfo_img = view.findViewById(R.id.moreinfo_img);
        moreinfo_tips = view.findViewById(R.id.moreinfo_tips);
        layout_moreinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoMoreInfo();
            }
        });


        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Query();
            }
        });

        ViewStart = view.findViewById(R.id.ViewStart);

        ViewStatus = view.findViewById(R.id.ViewStatus);
        ESoundFuncMgn = new CESoundFuncMgn(ViewStatus);

        // An empty listener still makes ViewStatus clickable, so taps on it are consumed instead
        // of reaching the views behind it.
        ViewStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        StatusTips = ViewStatus.findViewById(R.id.StatusTips);
        StatusTips2 = ViewStatus.findViewById(R.id.StatusTips2);
        StatusTime = ViewStatus.findViewById(R.id.StatusTime);

        menu_play = view.findViewById(R.id.menu_startwork);
        menu_play2 = view.findViewById(R.id.menu_startwork2);
        // Shared by both play buttons. If the service is running it stops it; otherwise it asks
        // for permissions for the item at CurrIdx, and that request then starts the item.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long time = System.currentTimeMillis();
                //1000ms不允许重入
                if (time - LastStopTime < 1000) {
                    return;
                }

                // Taps within 1000 ms of the last accepted tap are ignored, for example one 600 ms
                // later. The time is recorded before stopping or starting.
                LastStopTime = time;

                if (IsWorking()) {
                    //要关闭
                    ESoundFuncMgn.StopESoundService();
                    DispPlayButton();
                    return;
                }
                // With no list yet, or with an index past a list that a refresh has made shorter,
                // there is nothing to start.
                if (MsgList == null) return;
                if (CurrIdx >= MsgList.size()) return;

                //拿到当前显示项的数据
                JSONObject SubMsg = MsgList.getJSONObject(CurrIdx);
                JSONObject Data = SubMsg.getJSONObject("Data");
                Data = Util.CheckNull(Data);

                ReqPermissions(Data);
            }
        };
        menu_play.setOnClickListener(click);
        menu_play2.setOnClickListener(click);

        view.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DoShare();
            }
        });

    }

    /**
     * Time in ms of the last accepted play-button tap, used for the 1000 ms debounce.
     */
    long LastStopTime;

    /**
     * Starts the sound of one item. A disabled item only shows a tip naming it; an enabled one
     * passes its PlayFunc object on with downloading allowed.
     */
    void StartWork(JSONObject Data) {
        boolean Enable = Util.CheckNull(Data.getBoolean("Enable"));
        if (!Enable) {
            String ESName = Util.GetStringFromJSON(Data, "ESName");
            String errMsg = String.format("%s没有开通", ESName);
            CAutoApp.Tips(errMsg);
            return;
        }


        JSONObject FuncData = Util.GetJSONObject(Data, "PlayFunc");
        DownloadAndStartESound(FuncData, true);
    }

    public void onResume() {
    }

    /**
     * Only the video is paused here; the sound service keeps running until onDestroy or a stop
     * tap.
     */
    public void onPause() {
        RecyclerPLayer.onPause();
    }

    /**
     * ESoundFuncMgn is null-checked because it exists only after Init. Stopping it here keeps the
     * service from running on after the screen is destroyed.
     */
    public void onDestroy() {
        RecyclerPLayer.onDestroy();
        if (ESoundFuncMgn != null) {
            ESoundFuncMgn.StopESoundService();
        }
    }

    /**
     * While the service runs, shows the pause icon and text on menu_play and pauses the video;
     * otherwise shows the start label. Only menu_play's icon and text change.
     */
    void DispPlayButton() {
        ImageView img_play = menu_play.findViewById(R.id.img_play);
        TextView txt_play = menu_play.findViewById(R.id.txt_play);
        if (IsWorking()) {
            img_play.setImageResource(R.drawable.pause);
            txt_play.setText("暂停");
            RecyclerPLayer.Pause();
        } else {
            img_play.setImageResource(R.drawable.play);
            txt_play.setText("音乐启动");
        }
    }

    void DoBaseInfo() {
        DoBaseMoreInfo("BaseInfo");
    }

    void DoMoreInfo() {
        DoBaseMoreInfo("MoreInfo");
    }

    /**
     * Type selects the BaseInfo or MoreInfo object of CurrData, and that object's Func is passed
     * to CSystemFunc.NewSystemFunc.
     */
    void DoBaseMoreInfo(String Type) {
        if (CurrData == null) {
            return;
        }
        JSONObject Info = Util.GetJSONObject(CurrData, Type);
        if (Info == null) {
            return;
        }
        JSONObject Func = Util.GetJSONObject(Info, "Func");
        CSystemFunc.NewSystemFunc(Func);
    }

    /**
     * Copies the item's ShareWord to the clipboard and opens the share dialog with its BonusInfo.
     * An item with no ShareWord does nothing.
     */
    void DoShare() {
        if (CurrData == null) {
            return;
        }
        String BonusInfo = Util.GetStringFromJSON(CurrData, "BonusInfo");

        String ShareWord = Util.GetStringFromJSON(CurrData, "ShareWord");
        if (ShareWord.isEmpty()) {
            return;
        }

        ClipboardManager cmb = (ClipboardManager) this.MainView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb == null) return;
        ClipData mClipData = ClipData.newPlainText("Text", ShareWord);
        cmb.setPrimaryClip(mClipData);

        AdESoundShareDialog.CreateNew(MainView.getContext(), BonusInfo);

    }

    /**
     * Records Data as CurrData and fills both info panels. The more-info panel is hidden when
     * MoreInfo is absent or empty. The base panel keeps its previous content when BaseInfo is
     * absent.
     */
    void Disp(JSONObject Data) {
        CurrData = Data;

        JSONObject BaseInfo = Util.GetJSONObject(Data, "BaseInfo");
        if (BaseInfo != null) {
            baseinfo_tips.setText(Util.CheckNull(BaseInfo.getString("Tips")));
            String ImgUrl = Util.CheckNull(BaseInfo.getString("Img"));

            CFuncCommon.DispURLImg(baseinfo_img, ImgUrl);
        }

        JSONObject MoreInfo = Util.GetJSONObject(Data, "MoreInfo");
        if (MoreInfo != null && MoreInfo.size()>0) {
            layout_moreinfo.setVisibility(View.VISIBLE);
            moreinfo_tips.setText(Util.CheckNull(MoreInfo.getString("Tips")));
            String ImgUrl = Util.CheckNull(MoreInfo.getString("Img"));
            CFuncCommon.DispURLImg(moreinfo_img, ImgUrl);
        }else {
            layout_moreinfo.setVisibility(View.GONE);
        }
    }

    static boolean IsAssetFile(String Url){
        if (Url.startsWith(PreFixName)){
            return true;
        }
        return false;
    }

    //如果是在assets中，就把文件拷贝出来
    File CopyAsset(String AssetName){
        AssetName = AssetName.substring(PreFixName.length());
        File dir = CAutoApp.GetBaseStorageDir("uqchecom");
        File file = new File(dir, AssetName);
        if (file.exists()){
            return file;
        }


        AssetManager assetManager = this.MainView.getContext().getAssets();
        try {
            InputStream is = assetManager.open(AssetName);

            //copy the file to the storage dir
            file.getParentFile().mkdirs();
            // The parent folders are created first because the asset name may include folders, as
            // in es/a.ogg.
            FileOutputStream outputStream = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            int length = 0;
            while((length = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            is.close();
            return file;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Finds a local file for FuncData's SoundURL and starts it. Asset URLs are copied out. Other
     * URLs map to a path under the base storage dir, and a stored file of the right size is used
     * as is. Otherwise the file is downloaded and this method runs again with CanDownload false,
     * so a second miss shows a tip instead of downloading again.
     */
    public void DownloadAndStartESound(final JSONObject FuncData,boolean CanDownload){
        String SoundURL = Util.CheckNull(FuncData.getString("SoundURL"));
        String ESId = Util.CheckNull(FuncData.getString("ESId"));
        String ESName = Util.CheckNull(FuncData.getString("ESName"));
        int SoundSize = Util.CheckNull(FuncData.getInteger("SoundSize"));
        Log.v("NoCarSickness",String.format("DownloadAndStartESound[%s][%b]",SoundURL,CanDownload));

        if (IsAssetFile(SoundURL)){
            // FuncData is cloned before FileName is added, so the caller's object, which the
            // download callback reuses, is not given that key.
            JSONObject RealData = (JSONObject)FuncData.clone();
            //是assets文件
            File AssetFile = CopyAsset(SoundURL);
            if (AssetFile==null){
                CAutoApp.Tips("智能音乐不见了..");
                return;
            }
            RealData.put("FileName",AssetFile.getAbsolutePath());
            StartEngineSound(RealData,ESId,ESName);
            return;
        }

        File dir = CAutoApp.GetBaseStorageDir("uqchecom");

        //目标文件（最终播放的文件)
        File target;
        //得到它的路径
        URI uri;
        try {
            uri = Util.toURI(SoundURL);
        } catch (IllegalArgumentException e) {
            // No sound URL, or one that is not a URL: there is nothing to fetch.
            CAutoApp.Tips("智能音乐不见了..");
            return;
        }
        // Only the URL's path is kept: a URL whose path is /es/a.ogg is stored as es/a.ogg under
        // dir, and the host and query are not part of the name.
        target = new File(dir,uri.getPath());


        //如果文件存在，但是大小不对，删除它
        if (target.exists() && (target.length() != SoundSize)) {
            // A file whose length differs from SoundSize, for example 40000 bytes against 52000,
            // is removed so it is fetched again.
            target.delete();
        }

        //文件存在,播放它
        if (target.exists()) {
            JSONObject RealData = (JSONObject) FuncData.clone();
            RealData.put("FileName", target.getAbsolutePath());
            StartEngineSound(RealData,ESId,ESName);
            return;
        }
        // Only reached on the call made after a download, when the file is still missing or was
        // just deleted for having the wrong size.
        if (!CanDownload){
            Log.v("NoCarSickness",String.format("Miss[%s][%s]",SoundURL,target.getAbsolutePath()));
            CAutoApp.Tips("智能音乐不见了...");
            return;
        }

        CFuncCommon.DownLoadFile(MainActivity.Instance(),SoundURL,target, new Runnable() {
            @Override
            public void run() {
                DownloadAndStartESound(FuncData,false);
            }
        });

    }

    /**
     * Shows the starting message, clears the countdown, hands RealData and its FileName to the
     * manager and updates the play button. ESId is not used here.
     */
    void StartEngineSound(JSONObject RealData,String ESId,String ESName){
        StatusTips.setText(String.format("%s浪起来", ESName));
        StatusTime.setText("");
        ESoundFuncMgn.Start(RealData);
        DispPlayButton();
    }

    /**
     * IsQuerying stays true while the permission prompt is open, so Query cannot start a request
     * meanwhile. Only a grant of both location permissions starts the item and then calls
     * ShowGPSSetting. A partial grant or a plain denial just clears the flag, and a permanent
     * denial opens the settings prompt.
     */
    void ReqPermissions(final JSONObject Data) {
        IsQuerying = true;
        //权限开启
        XXPermissions.with(this.MainView.getContext())
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        IsQuerying = false;
                        if (all) {
                            //启动ESS
                            StartWork(Data);
                            ESoundFuncMgn.ShowGPSSetting();
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        IsQuerying = false;
                        if (never) {
                            DoPermissionDenied(permissions, MainView.getContext());
                            return;
                        }
                    }
                });
    }


    /**
     * Shows a dialog that cannot be cancelled; its button opens the system permission page for the
     * denied permissions.
     */
    public static void DoPermissionDenied(final List<String> permissions, final Context context) {
        iosAlertDialog dialog = new iosAlertDialog(context);
        dialog.builder();
        dialog.setTitle("申请权限");
        dialog.getTextView().setGravity(Gravity.LEFT);
        dialog.setMsg("很遗憾未获得您必要授权," + "程序无法正常启动,请为我开通权限");
        dialog.setPositiveButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.startPermissionActivity(context, permissions);
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }
}
