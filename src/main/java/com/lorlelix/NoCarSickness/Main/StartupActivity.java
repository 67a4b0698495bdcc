/*
 * Splash screen that gates entry on the user agreement. On the first window focus it reads
 * "IsUserProtocol" from the "Config" preferences. If the flag is set, MainActivity opens after 500
 * ms. Otherwise UserProtocolDialog is shown, and its callback saves the flag and then starts the
 * same delayed open. OpenMainActivity finishes this activity, so back from the main screen does
 * not return here.
 */
package com.lorlelix.NoCarSickness.Main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.lorlelix.NoCarSickness.R;
import com.lorlelix.NoCarSickness.StartupPop.UserProtocolDialog;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.lorlelix.carsound.UQCommon.Util;

public class StartupActivity extends AppCompatActivity {

    boolean IsInitialized=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitTransStatusBar();
        setContentView(R.layout.main_usage);
    }


    boolean IsStart=false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The check runs only on the first focus change; later ones, such as when the agreement
        // dialog closes, return here.
        if(IsStart)
        {
            return;
        }
        IsStart=true;
        CheckUserProtocol();
    }


    void RealStartup()
    {
        new Handler().postDelayed(new Runnable(){
            public void run() {
                OpenMainActivity();
            }
        },500);
    }

    void CheckUserProtocol()
    {
        boolean IsRun=false;
       final SharedPreferences pref= CAutoApp.MyContext.getSharedPreferences("Config",Context.MODE_PRIVATE);
        {
            IsRun = Util.CheckNull(pref.getBoolean("IsUserProtocol",false));

        }

        if(IsRun)
        {
            RealStartup();
        }
        else
        {
            UserProtocolDialog.CreateNew(StartupActivity.this, new Runnable() {
                @Override
                public void run() {
                    // The flag is stored before the delayed open, so later launches skip the
                    // dialog.
                    SharedPreferences.Editor editor=pref.edit();
                    editor.putBoolean("IsUserProtocol",true);
                    editor.apply();
                    RealStartup();
                }
            });
        }
    }


    public void OpenMainActivity()
    {
        Intent intent = new Intent(StartupActivity.this, MainActivity.class);
        startActivity(intent);

        finish();
    }

    //设置透明状态栏。
    void InitTransStatusBar()
    {
        // From Lollipop the layout extends under a fully transparent status bar. On KitKat only
        // the translucent-status flag is available.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int VISIBLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility( VISIBLE );
            getWindow().setStatusBarColor(Color.TRANSPARENT);      //设置状态栏颜色

        }
        else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
    }
}
