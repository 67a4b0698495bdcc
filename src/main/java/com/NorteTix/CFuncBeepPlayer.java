/*
 * Plays short cue sounds from app assets on a dedicated looper thread, with a shared cooldown
 * between cues. Initialize stores the context and starts PlayerThread, which prepares a Looper,
 * builds mHdl on it, loads the assets into the SoundPool and then loops. Play and PlayForce post
 * the cue number as a message's what value, and PlayImpl then runs on that thread, so SoundList,
 * NextBeepTime and the pool are used from that thread alone. One shared instance is reached
 * through Instance.
 */
package com.NorteTix;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class CFuncBeepPlayer {
	/**
	 * Cue numbers, sent as Message.what and used as SoundList keys; a cue with no asset mapped in
	 * initFiles gets no list, and PlayImpl ignores it.
	 */
	public static int LBake = 0;
	public static int HBake = 1;
	public static int Dianbo = 2;
	public static int GoodCar = 3;
	public static int NormalCar = 4;
	public static int BadCar = 5;
	public static int GoodRoad = 6;
	public static int NormalRoad = 7;
	public static int BadRoad = 8;
	public static int LevelUp = 9;
	public static int LevelDown = 10;
	public static int EndGood = 11;
	public static int EndBad = 12;
	public static int Begin = 13;
	public static int XYD = 14;
	public static int XYDL = 15;	
	public static int InHand = 16;
	public static int LowRZ = 17;
	public static int HighRZ = 18;
	public static int Camera = 19;
	public static int NotUsed = 20;
	
	public int SoundCamera = -1;
	
	/**
	 * Allows a single playing stream at a time.
	 */
	SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0); 
		
	public boolean EnableBeep = true;
	
	/**
	 * Set to 1 once initFiles has finished loading; PlayImpl plays nothing while it is 0.
	 */
	int OK = 0;
	Context MyContext = null;	
	/**
	 * Epoch milliseconds before which PlayImpl drops any cue; 0 means no cue has played yet.
	 */
	long NextBeepTime = 0;
	int BeepInterval = 5;//具体某一个声音放完之后，至少要多少秒才能放另外一个声音。
	/**
	 * Maps asset path to cue number, and several paths may share one cue; SoundList groups the
	 * loaded SoundPool ids by cue.
	 */
	Map<String, Integer> FileList = new TreeMap<String, Integer>();
	Map<Integer, ArrayList<Integer>> SoundList = new TreeMap<Integer, ArrayList<Integer>>();
	
	static CFuncBeepPlayer s_this = new CFuncBeepPlayer();
	public static CFuncBeepPlayer Instance() {
		return s_this;
	}
	/**
	 * Must run before Play or PlayForce, since mHdl is created on the player thread; cues sent
	 * before that thread has made it are dropped.
	 */
	public static void Initialize(Context ctx) {
		s_this.MyContext = ctx;
		s_this.init();
	}
	
	CFuncBeepPlayer(){}
	
	Thread PlayerThread;
	
	void initHdl() {
		// Built after Looper.prepare on PlayerThread, so the handler binds to that thread's looper
		// and handleMessage runs there.
		mHdl = new Handler() {  
            @Override  
            public void handleMessage(Message msg) {  
            	PlayImpl(msg.what);
            }
		};
	}
	
	void init() {
		this.PlayerThread = new Thread("PlayerThread") {
			@Override
			public void run() {
				Looper.prepare();
				// The handler exists before loading starts, so cues sent meanwhile queue up and
				// are handled once loop runs, after OK is set.
				initHdl();
				initFiles();
				Looper.loop();
			}
		};
		PlayerThread.start();		
	}
	
	Handler mHdl;
	void initFiles() {

		FileList.put("m4a/Begin1.m4a", Begin);
		
		FileList.put("m4a/HBake2.m4a", HBake);
		FileList.put("m4a/HBake3.m4a", HBake);

		FileList.put("m4a/HBake7.m4a", HBake);
		
		FileList.put("m4a/Dianbo1.m4a", Dianbo);
		FileList.put("m4a/Dianbo2.m4a", Dianbo);
		
		FileList.put("m4a/GoodCar.m4a", GoodCar);
		FileList.put("m4a/NormalCar.m4a", NormalCar);		
		FileList.put("m4a/BadCar.m4a", BadCar);
		FileList.put("m4a/GoodRoad.m4a", GoodRoad);
		FileList.put("m4a/NormalRoad.m4a", NormalRoad);
		FileList.put("m4a/BadRoad.m4a", BadRoad);

		FileList.put("m4a/EndGood1.m4a", EndGood);
		FileList.put("m4a/EndGood2.m4a", EndGood);
		FileList.put("mp3/EndGood3.m4a", EndGood);
		FileList.put("m4a/EndGood4.m4a", EndGood);					
		
		FileList.put("m4a/EndBad1.m4a", EndBad);
		FileList.put("m4a/EndBad2.m4a", EndBad);		
		FileList.put("m4a/EndBad3.m4a", EndBad);		
		FileList.put("m4a/EndBad4.m4a", EndBad);		
		FileList.put("m4a/EndBad5.m4a", EndBad);		
		FileList.put("m4a/EndBad6.m4a", EndBad);	
		
		FileList.put("m4a/xyd.m4a", XYD);	
		
		FileList.put("m4a/inhand.m4a", InHand);	
		FileList.put("m4a/camera.m4a", Camera);	

		// TreeMap iterates paths in sorted order, so the ids in each cue list follow path order,
		// not the order of the put calls.
		for (String file : FileList.keySet() ) {
			Integer typ = FileList.get(file); 
			int id = 0;
			try {
				
				// An asset that cannot be opened throws IOException and is skipped, leaving its
				// cue with fewer choices or none.
				AssetFileDescriptor afd = MyContext.getAssets().openFd(file);
            	id = this.soundPool.load(afd, 0);
            	afd.close();
            	
            	if (id <= 0)
            		continue;
			} catch (IOException e) {
				continue;
			}
        	
        	if (id > 0) {
        		ArrayList<Integer> idlist = SoundList.get(typ);
        		if (idlist == null) {
        			idlist = new ArrayList<Integer>();
        			SoundList.put(typ, idlist);
        		}
        		
        		idlist.add(id);        		
        	}			
		}
		
		OK = 1;
	}
	
	public void Play(int typ) {
		// Play honours EnableBeep and PlayForce does not; both drop the cue while mHdl is still
		// null.
		if (!EnableBeep || mHdl == null)
			return;
		
		mHdl.sendEmptyMessage(typ);
	}
	
	public void PlayForce(int typ) {
		if (mHdl == null)
			return;
		mHdl.sendEmptyMessage(typ);
	}	
	
	void PlayImpl(int typ) {
		android.util.Log.w("LorleLixDrv", String.format("CFuncBeepPlayer::Play[%d]", typ));
		
		if (OK == 0)
			return;
		
		{
			long now = System.currentTimeMillis();
			if (now < NextBeepTime && NextBeepTime > 0)
				return;
			
			// The cooldown starts before the cue's list is looked up, so a cue with no sounds
			// still blocks others. Example: a cue at now=1000 sets NextBeepTime to 6000; a cue at
			// 4000 is dropped and one at 6000 plays.
			NextBeepTime = now + BeepInterval * 1000;
			
			ArrayList<Integer> idlist = SoundList.get(typ);
			if (idlist == null)
				return;
			if (idlist.isEmpty())
				return;
			
			int listsize = idlist.size();
			// Math.random() lies in [0,1), so the product lies in [0, listsize) and the modulo
			// keeps it there; with six EndBad sounds, 0.7 gives 4.2, so index 4.
			int which = (int)(Math.random() * listsize) % listsize;
			int id = idlist.get(which);
			
			soundPool.play(id, 1, 1, 0, 0, 1.0f);
		}
	}
	
	public void PlayCamera()
	{
		this.PlayForce(Camera);
	}
	
	public void Stop() {
		// Ends the player thread's loop; cues still queued or sent later are not played.
		this.mHdl.getLooper().quit();
	}
}
