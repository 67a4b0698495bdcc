/*
 * Uses the same static-slot hand-off as ActivityCommon, through its own slot, for
 * ActivityFullScreenCommonFunc callbacks. Those callbacks also receive onResume and window-focus
 * changes.
 */
package com.lorlelix.NoCarSickness.Common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

public class ActivityFullScreenCommon extends AppCompatActivity
{
    ActivityFullScreenCommonFunc That;

    static public void CreateNew(Context context, ActivityFullScreenCommonFunc tmpFunc)
    {
        sTmpFunc = tmpFunc;
        Intent intent = new Intent(context, ActivityFullScreenCommon.class);
        context.startActivity(intent);
    }

    static ActivityFullScreenCommonFunc sTmpFunc;
    /**
     * onKeyDown returns the inverse of this flag and never calls super. With the default false,
     * every key-down is reported as handled; with true, none is.
     */
    public boolean NotFinishOnKeyBack=false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        That = sTmpFunc;
        sTmpFunc = null;
        super.onCreate(savedInstanceState);
        if(That == null)
        {
            finish();
            return;
        }
        setContentView(That.GetLayoutId());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        That.Init(this);
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(That == null)return;
        That.onDestroy();
        That=null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return !NotFinishOnKeyBack;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        That.onResume();


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Skipped when no callback is held, as after onDestroy has dropped it.
        if(That==null)return;
        That.onWindowFocusChanged(hasFocus);
    }
}
