/*
 * Main screen of the app. onCreate sets up grants, records this activity as the static instance,
 * shows the sound view, registers a screen-state receiver and runs the startup popup. While
 * ESoundFunc reports work, the back key moves the task to the background instead of closing it,
 * and screen-off or system-dialog broadcasts do the same, while unlocking brings the task forward.
 * Each time the window regains focus after a resume, clipboard text is copied into ShareWord and
 * ESoundFunc.Query runs. onDestroy unregisters the receiver and shuts the sound work down.
 */
package com.lorlelix.NoCarSickness.Main;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.NorteTix.CAutoMgr;
import com.NorteTix.CFuncBeepPlayer;
import com.lorlelix.NoCarSickness.Common.MainPopupMenu;
import com.lorlelix.NoCarSickness.ESound.CESoundFunc;
import com.lorlelix.NoCarSickness.JsInterface.CWebDialog;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.NoCarSickness.StartupPop.CStartupPopup;
import com.lorlelix.carsound.UQCommon.CAutoApp;

import java.util.List;

public class MainActivity extends AppCompatActivity
{
	public CESoundFunc ESoundFunc=new CESoundFunc();//通用声音功能

	boolean IsNormalRunning=true;//是否是常驻启动。
	public String ShareWord="";

	static MainActivity _this;
	public static MainActivity Instance()
	{return _this;}


	public TextView MainTitle;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// CPayManager.Instance returns null until this call.
		CPayManager.Initialize(MainActivity.this);//初始化权限


		// CFuncBase's constructor reads MainActivity.Instance(), so this assignment must happen
		// before anything creates CFuncBase.
		_this=MainActivity.this;
		setContentView(R.layout.main_activity);
		InitTransStatusBar("#ECECEC",true);

		MainTitle=findViewById(R.id.main_title);
		MainTitle.setText(R.string.app_name);
		CAutoApp.AppName=getResources().getText(R.string.app_name).toString();

		CFuncBeepPlayer.Initialize(CAutoApp.MyContext);//初始化提示音播放器

		// ShowESound sets a black status bar with light icons, which replaces the light status bar
		// chosen above.
		ShowESound();


		ReceiveScreen();

		// ShareWord is still empty here because the clipboard is read only after the window gains
		// focus.
		CStartupPopup.Instance().DispOptionStartUP("StartUp",null,ShareWord);

		findViewById(R.id.esound_logo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPopupMenu();
			}
		});
	}

	void ShowESound()
	{
		ESoundFunc.Init(findViewById(R.id.ESoundMain));
		findViewById(R.id.main_detection).setVisibility(View.INVISIBLE);
		findViewById(R.id.ESoundMain).setVisibility(View.VISIBLE);

		InitTransStatusBar("#000000",false);
	}

	void DispAbout()
	{
		AboutUsPopDialog.CreateNew(this,CAutoApp.AppName+CAutoApp.VersionName);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) { //KeyEvent.KEYCODE_MENU   菜单键
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) { //KeyEvent.KEYCODE_BACK   返回键
			// While sound work is running, back keeps the activity alive in the background instead
			// of letting the default handler finish it.
			if (ESoundFunc.IsWorking()) {
				moveTaskToBack(true);
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	//退出
	public void doExit() {
		// When ESoundFunc reports no work, the manager close and sound cleanup are skipped.
		if(!ESoundFunc.IsWorking()) {
			return;
		}
		CAutoMgr.Instance().Close();
		ESoundFunc.onDestroy();

		finish();
	}

	protected void onResume() {
		super.onResume();
		ESoundFunc.onResume();
		// Marks that the next focus gain follows a resume, so focus changes alone, such as a popup
		// closing, do not re-read the clipboard.
		IsResume=true;
	}

	protected void onDestroy() {
		super.onDestroy();
		getApplication().unregisterReceiver(mScreenReceiver);

		doExit();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			if (IsResume) {
				GetClipboardString();
			}
			IsFrontRunning=true;
			// IsFrontRunning is set on every focus gain, which allows ToBackRunning to act again.
			IsResume=false;

		}
	}
	MainPopupMenu menuWindow;
	private View.OnClickListener popupMenuOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.MenuAbout: {
					DispAbout();
					break;
				}

				case R.id.MenuAgreement:
				{
					CWebDialog.Show(MainActivity.this, "file:///android_asset/agreement.html", "用户协议");
					break;
				}
				case R.id.MenuPrivate:
				{
					CWebDialog.Show(MainActivity.this, "file:///android_asset/privage.html", "隐私政策");
					break;
				}
			}
		}
	};
	/**
	 * A new menu is built on every call and shown at offset 20, 240 from the top-left, relative to
	 * the logo's window.
	 */
	public void openPopupMenu() {
		//实例化弹出菜单
		menuWindow = new MainPopupMenu(this, R.layout.popmenu_drv,new int[]{R.id.MenuAbout,R.id.MenuAgreement,R.id.MenuPrivate}, popupMenuOnClick);

		//显示窗口
		menuWindow.showAtLocation((View) findViewById(R.id.esound_logo), Gravity.TOP| Gravity.LEFT, 20, 240);
	}
	boolean IsResume=false;
	boolean IsFrontRunning=false;

	void GetClipboardString() {
		//延时。
		new Handler().postDelayed(new Runnable() {
			// Runs 200 ms after focus is gained. ShareWord ends up as the found text, or empty
			// when there is none, and Query runs in either case.
			public void run() {
				String str = doGetClipboardString();
				if (!str.isEmpty()) {
					ShareWord=str;
				}
				else {
					ShareWord= "";
				}
				ESoundFunc.Query();
			}
		}, 200);
	}

	String doGetClipboardString()
	{

		try {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(MainActivity.CLIPBOARD_SERVICE);
			if (clipboard == null) {
				return "";
			}
			ClipData clip = clipboard.getPrimaryClip();
			if (clip == null) {
				return "";
			}
			// Returns the first item with non-empty text. Items without text give null and are
			// skipped, and any exception falls through to "".
			for (int i = 0; i < clip.getItemCount(); i++) {
				CharSequence msg = clip.getItemAt(i).getText();
				//粘贴板有内容
				if (msg != null) {
					String cryptoStr = msg.toString();
					if (!cryptoStr.isEmpty()) {
						return cryptoStr;
					}
				}
			}
		}catch (Exception err)
		{

		}
		return "";

	}

	@Override
	protected void onPause() {
		super.onPause();
		ESoundFunc.onPause();
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	protected void moveToFront() {

		ActivityManager activtyManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Checks up to 1000 tasks and moves to the front each task whose base activity's short
		// name contains this package name.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activtyManager.getRunningTasks(1000);
		for (int i = 0; i < runningTaskInfos.size(); i++) {
			ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfos.get(i);
			if (runningTaskInfo != null && runningTaskInfo.baseActivity.toShortString().contains(getPackageName())) {
				activtyManager.moveTaskToFront(runningTaskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
			}
		}
	}

	/**
	 * Acts only when the activity is in front and CAutoMgr is working. Clearing IsFrontRunning
	 * keeps repeated screen-off or dialog broadcasts from moving the task again until focus
	 * returns.
	 */
	void ToBackRunning() {
		if (!IsFrontRunning) return;
		if (!CAutoMgr.Instance().IsWorking()) return;
		moveTaskToBack(true);
		IsFrontRunning=false;
		}

	BroadcastReceiver mScreenReceiver;
	///锁屏广播接收器。
	public void ReceiveScreen() {
		mScreenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every broadcast is ignored unless CAutoMgr reports work.
				if (!CAutoMgr.Instance().IsWorking()) return;
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏

				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
					ToBackRunning();
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
					moveToFront();
				} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
					ToBackRunning();
				}
			}
		};
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered on the application context until this activity is destroyed. SCREEN_ON is not
		// in the filter, so its branch is never reached.
		getApplication().registerReceiver(mScreenReceiver, filter);
	}

	//设置状态栏颜色。true表示浅色状态栏（深色文字），false表示深色文字关闭。
	void InitTransStatusBar(String color,boolean isTrans) {
		// On API 21 and later, content is laid out under the status bar and the bar is coloured.
		// isTrans true adds the light-status-bar flag for dark icons, and false clears it. On API
		// 19 and 20, only the translucent flag is set, so color and isTrans have no effect.
		if (Build.VERSION.SDK_INT >= 21) {
			final int VISIBLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			getWindow().getDecorView().setSystemUiVisibility(VISIBLE);
			// Starts from the flags just set, so the layout flags are kept when the light-bar flag
			// is added or removed.
			int option = getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			if(isTrans) {
				option = option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			}else {
				option = option & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
			getWindow().getDecorView().setSystemUiVisibility(option);
			getWindow().setStatusBarColor(Color.parseColor(color));      //设置状态栏颜色

		} else if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
			localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
		}
	}


}
