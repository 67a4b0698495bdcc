package com.lorlelix.NoCarSickness.Main;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CFuncBase {
    private static CFuncBase instance;
    public IWXAPI wxapi;

    /**
     * Lazily created on first use and not synchronized, so the first call should come from the
     * main thread.
     */
    public static CFuncBase Instance() {
        if (instance == null) {
            instance = new CFuncBase();
        }
        return instance;
    }

    public CFuncBase() {
        // MainActivity.Instance() must already be set, so this must not run before
        // MainActivity.onCreate.
        wxapi = WXAPIFactory.createWXAPI(MainActivity.Instance(), "YOUR_WX_APP_ID", false);
        wxapi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Does nothing if any argument is null. Any envVersion other than RELEASE or PREVIEW, compared
     * without case, opens the test build.
     */
    public static void OpenMP(String appid, String path, String envVersion)
    {
        if(appid==null||path==null||envVersion==null){
            return ;
        }
        IWXAPI api=Instance().wxapi;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = appid; // 填小程序原始id
        req.path = path;
        /*可选打开 开发版，体验版和正式版*/
        if(envVersion.equalsIgnoreCase("RELEASE")){
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }else if(envVersion.equalsIgnoreCase("PREVIEW")){
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;
        }else{
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
        }
        api.sendReq(req);
    }

    /**
     * Shares msg to the timeline when IsTimeline, else to a chat.
     */
    static void SendToWX(WXMediaMessage msg, boolean IsTimeline)
    {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = IsTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        Instance().wxapi.sendReq(req);
    }

    public static void WXShareURL(String Url, String Title, String Content, boolean IsTimeline)
    {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(Url));
        msg.title = Title;
        msg.description = Content;
        SendToWX(msg, IsTimeline);
    }

    /**
     * WeChat takes an image's data or a local file, not a URL, so the image is loaded first and
     * shared once it has arrived.
     */
    public static void WXShareImgURL(String Url, final boolean IsTimeline)
    {
        Glide.with(CAutoApp.MyContext).asBitmap().load(Url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                SendToWX(new WXMediaMessage(new WXImageObject(resource)), IsTimeline);
            }
        });
    }

    /**
     * A mini program can only be shared to a chat, with a thumbnail, so it is sent once ThumbURL
     * has loaded. The SDK requires a web page for WeChat versions without mini programs; the path
     * is the only address the command gives.
     */
    public static void WXShareMP(String appid, String path, String envVersion, String Title, String Description, String ThumbURL)
    {
        WXMiniProgramObject mp = new WXMiniProgramObject();
        mp.userName = appid;
        mp.path = path;
        mp.webpageUrl = path;
        if(envVersion.equalsIgnoreCase("RELEASE")){
            mp.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        }else if(envVersion.equalsIgnoreCase("PREVIEW")){
            mp.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
        }else{
            mp.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
        }
        final WXMediaMessage msg = new WXMediaMessage(mp);
        msg.title = Title;
        msg.description = Description;
        // 500x400 keeps the thumbnail within the SDK's 128 KB limit.
        Glide.with(CAutoApp.MyContext).asBitmap().load(ThumbURL).into(new SimpleTarget<Bitmap>(500, 400) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                msg.setThumbImage(resource);
                SendToWX(msg, false);
            }
        });
    }


    public static final int RUNNING_STATUS_INHAND = 0;
    public static final int RUNNING_STATUS_MOVING = 1;
    public static final int RUNNING_STATUS_NOTMOVING = 2;
    public static final int RUNNING_STATUS_UNKNOW = 3;

}
