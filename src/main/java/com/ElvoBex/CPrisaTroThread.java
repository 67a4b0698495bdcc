/*
 * Runs the calculation loop. Each pass refreshes GPS, feeds speed and position to the native
 * interface, posts a result message to the UI handler, then plays sound tips. PrepareWorking must
 * run before start, and startWav optionally starts audio capture that feeds the same interface.
 * StopRunning tears everything down in a fixed order.
 */
package com.ElvoBex;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.PrisaTro.CPrisaTroJni;

/**
 * 计算线程
 *
 */
public class CPrisaTroThread extends Thread
{
	
	CGPSReader GPSReader;//GPS接收器
	CListenThreadWav ListenThreadWav;//音频接收器
	Handler UIHandler;//UI刷新句柄
	public CPrisaTroJni PrisaTroJni = new CPrisaTroJni();//java通信接口
	boolean EnableWav = false;//是否开启声音结果
	
	/**
	 * 构造函数 
	 * 参数: 无
	 * 返回值: 无 
	 */
	public CPrisaTroThread()
	{
		super("CPrisaTroCalcThread");
	}
	
	 /**
	  * 准备工作 
	  * 参数: MyActivity  ---- 工作界面的CONTEXT
	  * 返回值: 无
	  */
	public void PrepareWorking(Context MyActivity, Handler handler, int FilterNum, int StartFlag)
	{
		UIHandler = handler;
		GPSReader = new CGPSReader();
		ListenThreadWav = new CListenThreadWav(PrisaTroJni);
		GPSReader.Open(MyActivity);
		// The rate passed here is read from the capture thread before it starts.
		PrisaTroJni.Open(FilterNum, ListenThreadWav.GetFS(), StartFlag);
	}
	
	
	//开始声音处理线程
    public void startWav()
    {
    	EnableWav = true;
    	// A Thread can be started only once, so a second startWav throws
    	// IllegalThreadStateException.
    	ListenThreadWav.start();
    }
    
    //开启存储文件
    public void OpenStorageFile(String FilePathName)
    {
    	PrisaTroJni.OpenStorageFile(FilePathName);
    }
    
	//开启引擎声音线程
    public void StartEngineSoundThread(String FilePathName)
    {
    	PrisaTroJni.StartEngineSoundThread();
    }
    
    //播放声音文件
    public void EngineSoundOpenFile(Context MyActivity, String filePathName)
    {
    	PrisaTroJni.EngineSoundOpenFile(PrisaTroJni.Anylizer, MyActivity, filePathName); 
    }
    
    public void SetAssetManager(AssetManager assetManager)
    {
    	PrisaTroJni.SetAssetManager(assetManager);
    }
    
    /**
	 * 停止运行
	 * 参数: 无
	 * 返回值: 无
	 */
	public void StopRunning()
	{
		// The native side is stopped first; run leaves its loop only when DoCalc returns nonzero,
		// and join waits for that.
		PrisaTroJni.StopRunnging();
		//停止声音读取线程
        if (EnableWav)
        	ListenThreadWav.StopRunning();
		try {
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		GPSReader.Close();
		PrisaTroJni.Destroy();
		// After these are cleared the object cannot be reused, and any later call throws
		// NullPointerException.
		PrisaTroJni = null;
		ListenThreadWav = null;
		GPSReader = null;
	}
	
	@Override
    public void run()
    {
		while (true)
		{
			GPSReader.UpdateLocation();
			int Speed = GPSReader.GetGPSSpeed();
			// Speed is -1 when there is no fix. The coordinates are narrowed to float, and any
			// nonzero result ends the loop.
			if (PrisaTroJni.DoCalc(Speed, (float)GPSReader.latitude, (float)GPSReader.longitude) != 0)
				break;
			if (UIHandler != null)
			{
				//消息 1表示产生新的结果
				Message msg = Message.obtain();
		        // arg1 set to 1 tells the UI handler that a new result is ready.
		        msg.arg1 = 1;//结果msg
		        UIHandler.sendMessage(msg);
			}
			//声音提示
			PrisaTroJni.ESoundTips();
		}
    }
	
}
