package com.lorlelix.NoCarSickness.ESound.ESoundService;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Message;
import android.util.Log;

import com.NorteTix.CAutoMgr;
import com.NorteTix.NoneLeakHandler;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.ESound.AudoiExtrator.CAudioExtrator;

import java.io.File;

public class CServiceTask
{
    static final String PreFixName="file:///android_asset/";
    static final String PreFixName2="file:///android_asset";

    private Context MyContext;
    CAudioExtrator AudioExtrator;
    private CUIHandler UIHandler=null;
    CServiceTask(Context ctx)
    {
        MyContext=ctx;
    }


    public void StopWorking()
    {
        Log.e("ESoundService","乐驰声浪service已经停止");
        CAutoMgr.Instance().Close();
    }
    void Init()
    {
        UIHandler= new CUIHandler(this);
    }


    void StartWorking(JSONObject FuncData,int BaseVol)
    {
        Log.v("ESoundService",FuncData.toJSONString());
        String FileName=com.lorlelix.carsound.UQCommon.Util.CheckNull(FuncData.getString("FileName"));
        String ESId=com.lorlelix.carsound.UQCommon.Util.CheckNull(FuncData.getString("ESId"));
        String ESName=com.lorlelix.carsound.UQCommon.Util.CheckNull(FuncData.getString("ESName"));
        JSONArray EngineSoundCfg=FuncData.getJSONArray("EngineSoundCfg");

        if(EngineSoundCfg==null)
            return;
        StartEngineSound(ESId,ESName,EngineSoundCfg,FileName,BaseVol);
    }
    /////////////////////////////////////////////////////////////////////////
    static  boolean IsAssetFile(String FN)
    {
       return FN.startsWith(PreFixName);
    }
    void StartEngineSound(String ESId,String ESName,JSONArray EngineSoundCfg,String FileName,int BaseVol)
    {
        if(EngineSoundCfg==null)
            return;

        CAutoMgr.Instance().EnableWav=false;
        if(!CAutoMgr.Instance().IsWorking())
        {
           // 打开音频设备
            CAutoMgr.Instance().EnableWav=false;
            CAutoMgr.Instance().Open(MyContext,UIHandler,BaseVol);
        }
        for(int i = 0; i< EngineSoundCfg.size(); i++)
        {
            JSONObject SubCfg=EngineSoundCfg.getJSONObject(i);
            String Name=SubCfg.getString("Name");
            //两个档位间切换时，声浪
            int MixBegin=SubCfg.getInteger("b");
            int MixEnd=SubCfg.getInteger("e");
            boolean CanInterrupted=SubCfg.getBoolean("CanInterrupted");
            CAutoMgr.Instance().EngineSoundAddCfg(Name,MixBegin,MixEnd,CanInterrupted);
        }

        // An asset URL is opened through the asset manager, not as a file.
        File fd=new File(FileName);
        if(!fd.exists() && !IsAssetFile(FileName))
            return;

        ReadMetaInfo(FileName);
        CAutoMgr.Instance().OpenEngineSoundFile(MyContext,FileName);
        CAutoMgr.Instance().StartEngineSoundThread();
    }

    void  ReadMetaInfo(String MetaFN)
    {
        Log.v("ESoundService","ReadMetaInfo:"+MetaFN);
        try {
            MediaMetadataRetriever mmr=new MediaMetadataRetriever();
            if(IsAssetFile(MetaFN))
            {
                String FN=MetaFN.substring(PreFixName.length());
                mmr.setDataSource(MyContext.getAssets().openFd(FN).getFileDescriptor());
            }
            else
                mmr.setDataSource(MetaFN);
            String Author=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String Album=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            mmr.release();
            ReadWavCfg("METADATA_KEY_ARTIST",Author);
            ReadWavCfg("METADATA_KEY_ALBUM",Album);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            Log.v("ESoundService",ex.getMessage());
        }


    }
    void  ReadWavCfg(String KeyName,String Cfg)
    {
        if(Cfg==null)
            return;
        Log.v("ESoundService",KeyName+":"+Cfg);
        String cmd[]=Cfg.split("\\;");
        if(cmd==null)
            return;
        for(int i = 0; i<cmd.length; i++)
        {
            String cmd2[]=cmd[i].split("\\,");
            if( cmd2==null)
                continue;
           if(cmd2.length!=4)
                continue;
            String Name=cmd2[0];
            //两个档位间切换时，声浪
            int MixBegin=Integer.valueOf(cmd2[1]);
            int MixEnd=Integer.valueOf(cmd2[2]);
            int EnSimBegin=Integer.valueOf(cmd2[3]);
            CAutoMgr.Instance().EngineSoundAddCfg(Name,MixBegin,MixEnd,EnSimBegin!=0);

        }
    }




    void handleCalcDataMessage(android.os.Message msg) {
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static class CUIHandler extends NoneLeakHandler<CServiceTask> {
        public CUIHandler(CServiceTask parentAct) {
            super(parentAct);
        }

        @Override
        public void handleMessage(Message msg, CServiceTask parentAct) {
            try {
                parentAct.handleCalcDataMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


}
