package com.lorlelix.NoCarSickness.ESound.ESoundService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.PrisaTro.CPrisaTroJni;
import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.CAutoApp;

public class ESoundService extends Service {
    public static final int Msg_StartWorking = 0;
    public static final int Msg_StopWorking = 1;
    public static final int Msg_StatusMsg = 2;
    Messenger MsgreplyTo;


    CServiceTask MainTask = null;
    final Messenger mMessager = new Messenger(new ProcessHandler());
    static
    {
        System.loadLibrary("PrisaTro");
    }
    class ProcessHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            MsgreplyTo = msg.replyTo;
            switch (msg.what)
            {
                case Msg_StartWorking:
                    if (msg.obj == null)
                        return;
                    Bundle bd = (Bundle) msg.obj;
                    JSONObject FuncData = JSONObject.parseObject(bd.getString("FuncData"));
                    Log.e("ESoundService","recv:Msg_StartWorking");
                    MainTask.StartWorking(FuncData,msg.arg1);
                    break;
                case Msg_StopWorking:
                    MainTask.StopWorking();
                    NotificationManager NM =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                                        NM.cancel(1);
                 NM.cancelAll();
                 ESoundService.this.stopSelf();
                 Log.e("ESoundService","ESoundService stopSelf");

                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    public ESoundService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CAutoApp.SetContext(this);
        SharedPreferences Pref;
        Pref = getSharedPreferences("Config", Context.MODE_PRIVATE);

        boolean EnableBeep = Pref.getBoolean("EnableBeep", true);
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                AudioManager.FLAG_PLAY_SOUND);

        MainTask = new CServiceTask(this);
        MainTask.Init();

        CPrisaTroJni.ESoundHandler=new Handler()
        {
            @Override
            public void handleMessage(Message msg) {

                if(MsgreplyTo==null)
                    return;
                Message msgSend;
                try {
                    msgSend = Message.obtain();
                    msgSend.what = Msg_StatusMsg;
                    msgSend.arg1 = msg.arg1;
                    msgSend.arg2 = msg.arg2;
                    Bundle bd = new Bundle();
                    bd.putString("Msg", (String)msg.obj);
                    msgSend.obj = bd;
                    MsgreplyTo.send(msgSend);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };

        KeepAlive();
    }
    void KeepAlive()
    {
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.logomp120)
                .setContentTitle(CAutoApp.AppName)
                .setContentText("智能感知音乐防晕车运行中");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android 8.0开始需要设置Channel ID
            NotificationChannel channel = new NotificationChannel("TgStartServiceId", "TgStartServiceName", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager NM =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            NM.createNotificationChannel(channel);
            builder.setChannelId("TgStartServiceId");
        }
        startForeground(1,builder.build());
    }



    @Override
    public IBinder onBind(Intent intent) {
        return mMessager.getBinder();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        MainTask.StopWorking();
        CPrisaTroJni.ESoundHandler=null;

    }
}
