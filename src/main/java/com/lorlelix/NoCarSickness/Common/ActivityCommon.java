/*
 * Hosts a screen whose layout and behavior come from an ActivityCommonFunc. CreateNew parks the
 * callback in a static slot and starts the activity. onCreate takes the callback, clears the slot,
 * sets the layout, hides the action bar and calls Init. onDestroy passes the call on to the
 * callback and then drops it.
 */
package com.lorlelix.NoCarSickness.Common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class ActivityCommon extends AppCompatActivity
{
    ActivityCommonFunc That;


    static public void CreateNew(Context context, ActivityCommonFunc tmpFunc)
    {
        sTmpFunc = tmpFunc;
        Intent intent = new Intent(context, ActivityCommon.class);
        context.startActivity(intent);
    }

    static ActivityCommonFunc sTmpFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The slot is cleared at once, so a recreated instance finds null and finishes instead of
        // reusing an old callback.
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

    protected String getActionBarTitle()
    {
        if (That == null)
            return "";
        return That.getActionBarTitle();
    }


    protected boolean hasBackButton()
    {
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(That == null)return;
        That.onDestroy();
        That=null;
    }

    protected boolean haveSpinner()
    {
        if (That == null)return false;
        return That.haveSpinner();
    }

}
