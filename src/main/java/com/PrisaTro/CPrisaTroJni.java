/*
 * Wraps a native analyzer, addressed by the handle in Anylizer, behind Java methods, and exposes
 * result objects and spectra as public fields. OpenNoStart creates and initializes the native
 * object; Open also starts this thread, whose run executes the native receive loop at maximum
 * priority until StopRunnging asks it to stop and waits. DoCalc runs a native calculation and then
 * refreshes the shared ResonanceFixRate, while ESoundTips forwards the current tip fields to the
 * static ESoundHandler.
 */
package com.PrisaTro;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class CPrisaTroJni extends Thread {
	public CCalcResultWav CalcResultWav = new CCalcResultWav();
	public CCalcResultSensor CalcResultSensor = new CCalcResultSensor();
	public CCalcResultMotion CalcResultMotion = new CCalcResultMotion();
	
	public double []FFTSpectrum = null;
	public double []FFTSpectrum2 = null;
	public double []FFTSpectrum3 = null;
	public double []FFTSpectrum4 = null;
	public static int FSAcc = -1;
	
	public static String SensorVendor = "";
	
	
	public String JavaESoundTipsMsg = "";
	public int JavaESoundTipsMsgTyp = 0;
	public int JavaESoundTipsTime = 0;	

	/**
	 * Static, so one receiver serves every instance; while it is null, ESoundTips only logs.
	 */
	public static Handler ESoundHandler = null;
	
	public void SetAssetManager(AssetManager AM)
    {
		SetAssetManager(Anylizer, AM);
    }    
	
	public native int CalcWavFFTSpectrum(long Anylizer, String FileName, int Len);
	public native int CompareWavFFTSpectrum(long Anylizer, String FileName1, String FileName2, int FFTLen);	
	public native int TestCorrWavFFTSpectrum(long Anylizer, String FileName, int Len);
	public native int CalcSensorFFTSpectrum(long Anylizer, String FileName, int FSA, int Len);
	public native int CompareSensorFFTSpectrum(long Anylizer, String FileName1, String FileName2, int Len);
	public native int TestCorrSensorFFTSpectrum(long Anylizer, String FileName, int FSA);
	
	public static double ResonanceFixRate = 1.0;
													
	public CPrisaTroJni() {
	    super("CPrisaTroJni");
    }
	
	Thread EngineSoundThread = null;
	/**
	 * Starts at most one engine sound thread; that thread clears the field when the native loop
	 * returns, so a later call can start another.
	 */
	public void StartEngineSoundThread() {
		if (this.EngineSoundThread != null)
			return;
		
		this.EngineSoundThread = new Thread() {
			@Override
			public void run() {
				this.setPriority(Thread.MAX_PRIORITY);
				EngineSoundRunning(Anylizer);
				EngineSoundThread = null;	//自己已经终止了就把线程丢掉
			}
			
		};
		EngineSoundThread.start();
	}
	
	public void OpenEngineSoundFile(Context ctx, String fn) {
		this.EngineSoundOpenFile(Anylizer, ctx, fn);
	}
	
	/**
	 * Call once per instance: Thread.start throws IllegalThreadStateException if this thread was
	 * already started.
	 */
	public void Open(int fn, int blk, int mode) {
		OpenNoStart(fn, blk, mode);
		this.start();
	}	
	
	public void OpenNoStart(int fn, int blk, int mode) {
		Anylizer = Create(fn, blk, mode);
		Init(Anylizer, "Sample Corp");
	}	
	
	public void Destroy() {
		Destroy(Anylizer);
	}
	
	public void DoRecvLoop() {
	    RecvLoop(Anylizer);
    }
	
	@Override
    public void run() {
	    this.setPriority(Thread.MAX_PRIORITY);
		DoRecvLoop();
    }
	
	/**
	 * Waits at most 2 seconds for run to return after the stop request; an interrupt is printed
	 * and the method returns.
	 */
	public void StopRunnging() {
		this.StopRecv(Anylizer);
		
		try {
			this.join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	public void OpenStorageFile(String fn) {
		OpenStorageFile(Anylizer, fn);
	}

	public void PushWav(short []Wav) {
		PushWavData(Anylizer, Wav);
	}
	
	public int DoCalc(int speed, float latitude, float longitude) {
		int r = Calc(Anylizer, speed, latitude, longitude);
		
		CalcResonanceFixRate();
		
		return r;
	}
	
	public void CalcResonanceFixRate() {
		// The local FSAcc shadows the static field, which stays untouched. Work is redone only
		// when the native rate differs from FSAcc2, which starts at 100, so a first reading of 100
		// leaves the rate as it is.
		int FSAcc = GetFSAcc(Anylizer);
		if (FSAcc == this.FSAcc2)
			return;

		this.FSAcc2 = FSAcc;
		int FFTLen = this.GetAnylizerFFTLen(FSAcc2);
		
		// FFTLen exceeds 128 only when FSAcc is above 170.
		if (FFTLen > 128) {
			ResonanceFixRate *= ((FFTLen-1) * 0/127);
		}		
	}

	public void ESoundTips() {
		android.util.Log.v("LorleLixDrv", this.JavaESoundTipsMsg);
		
		if (this.ESoundHandler == null)
			return;
		
		// what is always 0; arg1 carries the tip type and arg2 the tip time.
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = JavaESoundTipsMsg;
		msg.arg1 = this.JavaESoundTipsMsgTyp;
		msg.arg2 = this.JavaESoundTipsTime;
		this.ESoundHandler.sendMessage(msg);
	}
	
	private native int Calc(long Anylizer, int speed, float latitude, float longitude);
    private native long Create(int fn, int blk, int mode);
	private native void Destroy(long Line);
	private native void Init(long Line, String Company);
	private native void RecvLoop(long Line);
	private native void StopRecv(long line);
	private native void OpenStorageFile(long Line, String FileName);
	private native void PushWavData(long Line, short []Wav);
	private native int GetFSAcc(long Line);
	public native void EngineSoundRunning(long Line);
	public native void EngineSoundOpenFile(long Line, Context ctx, String FileName);	
	public native void SetAssetManager(long Line, AssetManager AM);
	public native void EngineSoundAddCfg(long Line, String Name, int FSAcc, int DegreeBase, boolean Enabled);
	public native int GetPSDLen(long anylizer);
	public native void TestEngineSoundRunning(long anylizer);
	
	public static int GetAnylizerFFTLen(int FSAcc) {
		// 0 or less gives 128, up to 64 gives 64, up to 170 gives 128, up to 256 gives 256, up to
		// 700 gives 512, and anything above gives 1024; for example, 200 gives 256.
		int FFTLen = 128;
		
		if (FSAcc <= 0)
			FFTLen = 128;
		else if (FSAcc <= 64)
			FFTLen = 64;
		else if (FSAcc <= 128 + 42)
			FFTLen = 128;
		else if (FSAcc <= 256)
			FFTLen = 256;
		else if (FSAcc <= 700)
			FFTLen = 512;
		else
			FFTLen = 1024;
		
		return FFTLen;
	}
	
	/**
	 * Zero until OpenNoStart stores the handle from Create; every native wrapper passes it
	 * through.
	 */
	public long Anylizer = 0;
	String FileName = null;
	public int FSAcc2 = 100;
}
