/*
 * Captures mono 16-bit audio on its own thread and hands each filled buffer to the native
 * interface through PushWav. run checks that recording is supported, then hdlAudioRecord opens a
 * recorder, trying up to three audio sources in turn. It loops until StopRunning clears IsRunning
 * and joins the thread. GetFS is read before the thread starts, because the native interface is
 * opened with that rate.
 */
package com.ElvoBex;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;

import com.PrisaTro.CPrisaTroJni;

import java.io.File;

 /**
 * 声音监听线程
 */
public class CListenThreadWav extends Thread
{
	int FS = 8000;//采样频率
	CPrisaTroJni PrisaTroJni = null;
	/**
	 * At 10 or more, the loop sleeps one second per pass and decrements it instead of reading.
	 */
	int PauseNum = 0;//暂停数量;
	/**
	 * volatile so that the clear made by StopRunning on another thread is seen by the capture
	 * loop.
	 */
	volatile boolean IsRunning = true;//是否启动线程
	
	/**
	 * 构造函数
	 * 参数: PrisaTroJni 通信接口
	 * 返回值: 无
	 */
	public CListenThreadWav(CPrisaTroJni PrisaTroJni)
	{
		super("CListenThreadWav");
		this.PrisaTroJni = PrisaTroJni;
	}
	
	/**
	 * 获取采样频率
	 * 参数: 无 
	 * 返回值: 采样频率
	 */
	public int GetFS()
	{
		return FS;
	}
	
	
	/**
	 * 停止线程
	 * 参数: 无 
	 * 返回值: 无
	 */
	public void StopRunning()
	{
		IsRunning = false;
		try {
			// join returns once run has stopped and released the recorder; calling this from the
			// capture thread itself would block forever.
			join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
		

	AudioRecord CreateAudioRecord(int MinBuffSize)
    {
		//首选和备选音频源, 都失败时使用麦克风
		int AudioSourceID = MediaRecorder.AudioSource.VOICE_RECOGNITION;
		int BackupSourceID = MediaRecorder.AudioSource.CAMCORDER;
		// A matching manufacturer string swaps the preferred and backup sources.
		if (Build.MANUFACTURER.toUpperCase().contains("ALPS"))
		{
			FS = 8000;
			AudioSourceID = MediaRecorder.AudioSource.CAMCORDER;
			BackupSourceID = MediaRecorder.AudioSource.VOICE_RECOGNITION;
		}
		
    	AudioRecord BuffRecord = null;
    	try
    	{
    		// The buffer is MinBuffSize*8 bytes, and with the caller's ×4 that is 32 times the
    		// platform minimum.
    		BuffRecord = new AudioRecord(
    		AudioSourceID,
    		FS,
    		AudioFormat.CHANNEL_IN_MONO,
    		AudioFormat.ENCODING_PCM_16BIT,
    		MinBuffSize*8);
    		BuffRecord.startRecording();
		} 
    	catch (IllegalStateException e) 
		{
			// startRecording throws IllegalStateException when the recorder did not initialise.
			// That recorder is released and the next source is tried.
			BuffRecord.release();
			BuffRecord = null;
		}
    	if (BuffRecord == null)
    	{
    		try
    		{
    			BuffRecord = new AudioRecord(
    			BackupSourceID,
    			FS,
    			AudioFormat.CHANNEL_IN_MONO,
    			AudioFormat.ENCODING_PCM_16BIT,
    			MinBuffSize*8);
    			BuffRecord.startRecording();
    		}
    		catch (IllegalStateException e)
    		{
    			BuffRecord.release();
    			BuffRecord = null;
    		}
    	}
    	if (BuffRecord == null)
    	{
    		try
    		{
    			BuffRecord = new AudioRecord(
    			MediaRecorder.AudioSource.MIC,
    			FS,
    			AudioFormat.CHANNEL_IN_MONO,
    			AudioFormat.ENCODING_PCM_16BIT,
    			MinBuffSize*8);
    			BuffRecord.startRecording();
    		}
    		catch (IllegalStateException e)
    		{
    			BuffRecord.release();
    			BuffRecord = null;
    		}
    	}
    	return BuffRecord;
    }


    int hdlAudioRecord()
    {
		// This size is in bytes but is used below as a count of shorts, so a 640-byte minimum
		// gives a 1280-byte array.
		int minDatasize = AudioRecord.getMinBufferSize(FS, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord BuffRecord = CreateAudioRecord(minDatasize * 4);
	    // Returns -1 when all three sources fail; run ignores the return value.
	    if (BuffRecord == null)
	    	return -1;
	    //缓冲区
	    short[] WavData = new short[minDatasize];
	    //读取新进来的数据
	    BuffRecord.read(WavData, 0, minDatasize);
	    // After one discarded priming read, each pass blocks until the buffer is full. The same
	    // array is overwritten on every pass, so PushWav must consume it before the next read.
	    while (IsRunning)
	    {
	    	if ((PauseNum >= 10) && (IsRunning == true))
	    	{
	    		PauseNum--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) 
				{ 
				}
	    	}
	    	else 
	    	{
	    		//读取新进来的数据
	    		BuffRecord.read(WavData, 0, WavData.length);
	    		PrisaTroJni.PushWav(WavData);
			}
	    }
	    if(BuffRecord == null)
    		return 0;
    	BuffRecord.stop();
	    //释放
	    BuffRecord.release();
	    return 0;
    }
    
    
    public void run() 
	{
    	//提高线程优先级
    	setPriority(Thread.MAX_PRIORITY);
    	//检验录音是否可用
	    if (AudioRecord.getMinBufferSize(FS, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) <= 0)
    		return;
	    hdlAudioRecord();
	}

    int hdlReadWavFile()
    {
    	// Replays a fixed WAV file instead of capturing live. Each second it asks the analyzer for
    	// a spectrum with -6000*ItemNum (-6000, -12000, …), until a call returns negative or the
    	// thread stops.
    	File ExternalStorageDir = Environment.getExternalStorageDirectory();
		if (ExternalStorageDir == null)
			return -1;
		File StorageDir = new File(ExternalStorageDir, "1Che8");
		StorageDir = new File(StorageDir, "WavSensor");
		File AFile = new File(StorageDir, "20210208202509.wav");
		int ItemNum = 1;
		while (true == IsRunning) 
		{
			if(PrisaTroJni.CalcWavFFTSpectrum(PrisaTroJni.Anylizer, AFile.getAbsolutePath(), -6000*ItemNum) < 0)
			{
				break;
			}
			ItemNum++;
			//延时1秒
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		
		return 0;
    }
    
	
}
