package com.lorlelix.NoCarSickness.Main;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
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


    public static final int RUNNING_STATUS_INHAND = 0;
    public static final int RUNNING_STATUS_MOVING = 1;
    public static final int RUNNING_STATUS_NOTMOVING = 2;
    public static final int RUNNING_STATUS_UNKNOW = 3;

}
