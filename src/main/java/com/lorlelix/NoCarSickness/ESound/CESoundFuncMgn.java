/*
 * Connects one screen to ESoundService and to the device's Bluetooth and location settings. The
 * constructor takes its context and three status TextViews from the given view. CheckBT and
 * ShowGPSSetting show dialogs that send the user to the system settings when Bluetooth or GPS is
 * off. Start binds to the service, or reuses the connection, and sends a start command whose
 * replyTo is repo, so status replies reach RepoHdlFromService, which updates the views and plays a
 * throttled beep. StopESoundService sends a stop command, unbinds, clears the connection state and
 * posts a work report over HTTP.
 */
package com.lorlelix.NoCarSickness.ESound;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.NorteTix.CFuncBeepPlayer;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorlelix.NoCarSickness.ESound.ESoundService.ESoundService;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.zf.iosdialog.widget.iosAlertDialog;

import cz.msebera.android.httpclient.Header;

public class CESoundFuncMgn {
    private LocationManager Lm;
    /**
     * Time in milliseconds of the last beep for signal 1; the handler plays it at most once per 60
     * s.
     */
    long LastInHandNotify; //最后一次通知

    public long LastQueryTime; //记录最后请求时间

    Context MyContext;

    static String LastWorkESId=""; //上一次的音乐ID，可能是空
    /**
     * Seconds since the epoch; ReportESoundWork sends it as TimeE and then resets it. Being
     * static, it is shared by every instance.
     */
    static long LastWorkTime=System.currentTimeMillis()/1000; //上一次音乐上报开始时间,初始值也可能不是0
    long LastStopTime;

    /**
     * The handler later writes to all three views, so v must contain StatusTips, StatusTips2 and
     * StatusTime.
     */
    public CESoundFuncMgn(View v) {
        MyContext=v.getContext();

        StatusTips = v.findViewById(R.id.StatusTips);
        StatusTips2 = v.findViewById(R.id.StatusTips2);
        StatusTime = v.findViewById(R.id.StatusTime);
    }

    /**
     * Already true from the moment bindService is called, before the service connects, and false
     * again only after StopESoundService.
     */
    boolean IsWorking(){
        return serviceConnection != null;
    }

    void CheckBT(){
        // A null default adapter means the device has no Bluetooth, so no prompt is shown.
        BluetoothAdapter defaultAdapter= BluetoothAdapter.getDefaultAdapter();
        if( defaultAdapter==null )
            return;

        if( defaultAdapter.isEnabled())
            return;

        iosAlertDialog my= new iosAlertDialog(MyContext);
        my.builder();
        my.setTitle("激活蓝牙");
        my.getTextView().setGravity(Gravity.LEFT);
        my.setMsg("用蓝牙连接汽车音响，可获得更好音效。也可以用耳机、手机喇叭外送、AUX音频线等其它方式");
        my.setPositiveButton("连接蓝牙", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the system to turn Bluetooth on; the negative button's listener does
                // nothing itself.
                Intent it=new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE" );
                MyContext.startActivity(it);
            }
        });
        my.setNegativeButton("不用了", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        my.setCancelable(true);
        my.show();
    }

    void Start(JSONObject JsonData){
        // The 20 travels as NumDisable into msg.arg1 of the start command.
        StartEsoundService(JsonData,20);
    }

    public static void AlartDialog( Context c, String Title, String Msg){
        new iosAlertDialog(c).builder().setTitle(Title).setMsg(Msg).show();
    }

    /**
     * Fetches the LocationManager lazily on first use; any exception from the provider query is
     * reported as GPS off.
     */
    public boolean IsGpsEnabled(){
        if( Lm==null )
            Lm = (LocationManager) MyContext.getSystemService(Context.LOCATION_SERVICE);

        try {
            return Lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        }catch(Exception ex){}
        return false;
    }
    /**
     * Returns true when GPS is off and the prompt was shown, false when GPS is already on. The
     * dialog is not cancelable, so the user must pick one of its buttons.
     */
    boolean ShowGPSSetting(){
        if( IsGpsEnabled() )
            return false;

        final iosAlertDialog my= new iosAlertDialog(MyContext);
        my.builder();
        my.setTitle("GPS速度信息");
        my.getTextView().setGravity(Gravity.START);
        my.setNegativeButton("不用了", null);
        my.setMsg(CAutoApp.AppName+"需要获得速度信息，请到【设置】启用定位功能!");
        my.setPositiveButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MyContext.startActivity(it);
            }
        });
        my.setCancelable(false);
        my.show();
        return true;
    }

    //每次切换功能时应该让服务器知道之前点过的Esid和工作(非空)时长。
    //工作时长单位是秒。
    public void ReportESoundWork(String LastESId){
        // A gyroscope, if present, is reported as model/vendor/name; without one SensorName stays
        // empty.
        SensorManager sm=(SensorManager)MyContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor s= sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        String SensorName="";
        if( s!=null ){
            SensorName=String.format("%s/%s/%s",Build.MODEL,s.getVendor(),s.getName());
        }

        long now=System.currentTimeMillis()/1000;
        RequestParams p= new RequestParams();
        p.setUseJsonStreamer(true);
        p.put("uid", CAutoApp.GenUinStr());
        p.put("phone","And");
        p.put("StorageCount", 0);
        p.put("Version", 1);
        p.put("IsWifi", 0);
        p.put("SensorName", SensorName);

        p.put("ESIdE", "");
        // TimeE carries the start time saved by the previous call, Time the current one. Example:
        // LastWorkTime 1000, now 1300 and LastESId "x" send TimeE 1000 and Time 1300, then store
        // 1300; with an empty LastESId the stored value becomes 0 instead.
        p.put("TimeE", LastWorkTime);

        //后面是即将播放的信息(最后一首)
        p.put("ESId", LastESId);
        p.put("Time", now);

        if( LastESId.isEmpty() )  //当前没有播放
            LastWorkTime=0;
        else
            LastWorkTime=now;


        // The post is asynchronous with a 6000 ms timeout, and both response handlers are empty,
        // so the caller never learns whether the report arrived.
        AsyncHttpClient client=new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        client.setTimeout(6000);
        client.post("http://p.report.example/tsvr/ReportESoundWork",p ,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });

    }

    //UI线程启动前检查这个变量,如果已经被启动了就更新一事项而不是启动。
    ServiceConnection serviceConnection =null;
    /**
     * Non-null only between onServiceConnected and StopESoundService; StartEsoundService checks it
     * to choose between sending at once and binding.
     */
    Messenger mServiceMessager= null;

    /**
     * The no-argument Handler attaches to the Looper of the thread that builds this object, and
     * handleMessage touches views, so the object must be built on the UI thread. Replies carry a
     * signal in arg1, remaining seconds in arg2 and a Bundle with a "Msg" string in obj.
     */
    Handler RepoHdlFromService = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( StatusTips.getVisibility()!=View.VISIBLE)
                StatusTips.setVisibility(View.VISIBLE);
            int Sig= msg.arg1;
            int RemainSecond = msg.arg2;
            switch(Sig){
                case 1://没戴好手机
                    long NowT=System.currentTimeMillis();
                    if( NowT- LastInHandNotify >=60*1000 ) {
                        CFuncBeepPlayer.Instance().Play(CFuncBeepPlayer.InHand);
                        LastInHandNotify =NowT;
                    }
                    break;
            }

            // Zero hides both secondary views; any other value shows only StatusTime, and
            // StatusTips2 is never made visible here.
            if( RemainSecond==0 ){ //隐藏
                StatusTips2.setVisibility(View.GONE);
                StatusTime.setVisibility(View.GONE);
            }else {
                StatusTime.setVisibility(View.VISIBLE);
                StatusTime.setText(String.format("剩余%d秒",RemainSecond));
            }

            Bundle bundle=(Bundle)msg.obj;
            String Message=bundle.getString("Msg");
            StatusTips.setText(Message);
            // Messages shorter than 30 characters get text size 24, longer ones 16.
            if( Message.length()<30 )
                StatusTips.setTextSize(24);
            else
                StatusTips.setTextSize(16);


        }
    };
    /**
     * Passed as replyTo on every command so the service's answers land in RepoHdlFromService.
     */
    Messenger repo = new Messenger(RepoHdlFromService);
    TextView StatusTips;
    TextView StatusTips2;
    TextView StatusTime;





    /**
     * Sends at once when already connected; otherwise binds and sends from onServiceConnected. A
     * second call before the connection arrives unbinds the first one and binds again.
     */
    void StartEsoundService(JSONObject FuncData,int NumDisable){
        if( mServiceMessager !=null){
            ServiceSendCmd(FuncData,NumDisable);
        }else {
            if( serviceConnection!=null )
                MyContext.unbindService(serviceConnection);
            serviceConnection=new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mServiceMessager=new Messenger(service);
                    ServiceSendCmd(FuncData,NumDisable);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            Intent it = new Intent(MyContext, ESoundService.class);
            MyContext.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    /**
     * Requires mServiceMessager to be set. The JSON goes into the Bundle as the string "FuncData";
     * a RemoteException is only printed, so the command is not retried.
     */
    void ServiceSendCmd(JSONObject JsonData,int NumDisable){
        Bundle bundle= new Bundle();
        bundle.putString("FuncData", JsonData.toJSONString());
        Message msg= Message.obtain();
        msg.what=ESoundService.Msg_StartWorking;//this is cmd
        msg.obj = bundle;
        msg.arg1=NumDisable;
        msg.replyTo = repo;
        try {
            mServiceMessager.send(msg);
        }catch(RemoteException e){
            e.printStackTrace();
        }
    }
    void StopESoundService(){
        Log.e("LorleLixDrv","停止友趣声浪service");

//这时候绝对不能去绑定或启动service,杀死它挺好的(绑定或启动后可能无响应)
        if( mServiceMessager != null && serviceConnection!=null ){
            Message msg=Message.obtain();
            msg.what=ESoundService.Msg_StopWorking;//this is cmd 1=stop

            msg.replyTo=repo;
            try{
                mServiceMessager.send(msg);
            }catch(RemoteException e){
            }
        }
        // Cleared before unbinding so the next StartEsoundService binds afresh instead of sending
        // through the old messenger.
        mServiceMessager=null;

        if( serviceConnection!=null ) {
            MyContext.unbindService(serviceConnection);
            serviceConnection=null;
        }
        // Sends LastWorkESId as the next id; while it is empty, as initialised, LastWorkTime is
        // reset to 0.
        ReportESoundWork(LastWorkESId);
    }



}
