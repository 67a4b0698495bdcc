/*
 * Does process-wide setup. It loads a native library when the class is initialised and installs
 * MultiDex while the base context attaches, before onCreate. It then sends crashes to CrashHandler
 * and stores the application context in CAutoApp. On Android P and later, it gives WebView a
 * per-process data-directory suffix in any process other than the default one.
 */
package com.lorlelix.NoCarSickness.Main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.lorlelix.NoCarSickness.Common.CrashHandler;
import com.lorlelix.carsound.UQCommon.CAutoApp;

import java.util.List;

public class MyApplication extends Application {
	static {
		System.loadLibrary("PrisaTro");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//运行异常时转向crash
		CrashHandler.getInstance().init(getApplicationContext());
		CAutoApp.SetContext(getApplicationContext());


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			String processName = getProcessName(this);
			// From Android P, WebView cannot use one data directory from several processes, so
			// each non-default process gets its process name as a suffix.
			if (!"com.lorlelix.NoCarSickness".equals(processName)) {//判断不等于默认进程名称
				WebView.setDataDirectorySuffix(processName);
			}
		}

	}

	/**
	 * Finds the running-process entry whose pid matches this process. It returns null when the
	 * context is null or no entry matches.
	 */
	public String getProcessName(Context cxt) {
		if (cxt == null) {
			return null;
		}
		ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo proInfo : runningApps) {
			if (proInfo.pid == android.os.Process.myPid()) {
				return proInfo.processName;
			}
		}
		return null;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	static final String prefIsRun = "IsRun2";

	public PowerManager.WakeLock wl;
	SharedPreferences pref = null;
}
