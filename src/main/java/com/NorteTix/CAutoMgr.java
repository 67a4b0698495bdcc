/*
 * Process-wide singleton that starts and stops one calculation thread. It holds a partial wake
 * lock while the thread runs, so the CPU stays on when the screen is off. IsWorking is true
 * exactly while CalcThread is set, and Open and Close do nothing when called in the wrong state.
 * The engine sound methods call through to the native interface and need Open first.
 */
package com.NorteTix;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import com.ElvoBex.CPrisaTroThread;

//整体管理器
public class CAutoMgr
{
	CPrisaTroThread CalcThread = null;//计算线程
	Context TheActivity = null;//当前界面
	String TestFileName = null;
	long TimeStamp = 0;
	static CAutoMgr sAutoMgr;
	static String MyWakelockTag = "MyWakelockTag";//唤醒锁标志
	PowerManager.WakeLock wl = null;//唤醒锁, Close时释放
	
	private CAutoMgr()
	{
	}
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static CAutoMgr Instance()
    {
		if (sAutoMgr == null)
        {
			sAutoMgr = new CAutoMgr();
        }
		return sAutoMgr;
    }
	
	//audio switch
	public boolean EnableWav = true;
	
	
	 /**
	  * 工作状态
	  * 参数: 无
	  * 返回值: 是否在工作
	  */
	public boolean IsWorking()
	{
		if (CalcThread == null)
			return false;
		return true;
	}
	
	 /**
	  * 开启
	  * 参数: MyActivity
	  * 返回值: 无
	  */
	public void Open(Context MyActivity, Handler TheHandler, int StartType)
	{
		//不要重复开启
		if (IsWorking())
			return;
		//保持CPU运行
		PowerManager pm = (PowerManager)MyActivity.getSystemService(Context.POWER_SERVICE);
		// Held from Open until Close, which releases it only after the calculation thread has been
		// joined.
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MyWakelockTag);
        wl.acquire();
        //接口创建
		TheActivity = MyActivity;
		CalcThread = new CPrisaTroThread();
		CalcThread.PrepareWorking(MyActivity, TheHandler, 0, StartType);
		CalcThread.start();
		if (EnableWav)
			CalcThread.startWav();
	}
	
	
	//开启引擎声音线程
    public void StartEngineSoundThread()
    {
    	// CalcThread is null before Open and after Close, so these engine sound calls throw
    	// NullPointerException then.
    	CalcThread.PrisaTroJni.StartEngineSoundThread();
    }
    
    //播放声音文件
    public void OpenEngineSoundFile(Context MyActivity, String FileName)
    {
    	CalcThread.SetAssetManager(MyActivity.getAssets());
    	CalcThread.PrisaTroJni.OpenEngineSoundFile(MyActivity, FileName); 
    }
    
    public void EngineSoundAddCfg(String ASoundFile, int MixBegin, int MixEnd, boolean bNormal)
    {
    	CalcThread.PrisaTroJni.EngineSoundAddCfg(CalcThread.PrisaTroJni.Anylizer, ASoundFile, MixBegin, MixEnd, bNormal);
    }
    
	 /**
	  * 关闭
	  * 参数: 无
	  * 返回值: 无
	  */
	public void Close()
	{
		//不重复关闭
		if (IsWorking() == false)
			return;
		//关闭工作
		CalcThread.StopRunning();
		// Clearing this makes IsWorking false, so a later Open builds a fresh thread.
		CalcThread = null;
		wl.release();
	}
    
}
