/*
 * Shows a list screen with five entries, L1 to L5. Tapping entry n opens the data's "URLn" address
 * through CSystemFunc.SystemFunc with a numbered title. CloseParent finishes the screen.
 */
package com.lorlelix.NoCarSickness.StartupPop;

import android.app.Activity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommon;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommonFunc;
import com.lorlelix.NoCarSickness.Common.CSystemFunc;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.Util;

public class UsageListDialog implements ActivityFullScreenCommonFunc {
    JSONObject AdUsageListData;
    public static void CreateNew( Activity parent, JSONObject data ) {
        UsageListDialog func = new UsageListDialog();
        func.AdUsageListData = data;
        ActivityFullScreenCommon.CreateNew(parent, func);
    }

    @Override
    public void Init(ActivityFullScreenCommon activity) {
        activity.findViewById(R.id.CloseParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This captures the activity directly instead of through a weak reference.
                activity.finish();
            }
        });
        HdlClick(activity,1,R.id.L1);
        HdlClick(activity,2,R.id.L2);
        HdlClick(activity,3,R.id.L3);
        HdlClick(activity,4,R.id.L4);
        HdlClick(activity,5,R.id.L5);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_usagelist;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * The URL is read once, when the listener is bound, and captured. For example, n = 3 reads
     * "URL3" and appends 3 to the title.
     */
    void HdlClick(ActivityFullScreenCommon activity,int n, int ID)
    {
        final String URL = Util.CheckNull(AdUsageListData.getString("URL"+n));
        activity.findViewById(ID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSystemFunc.SystemFunc(1,URL,"晕车无忧功能介绍"+n);
            }
        });
    }

    @Override
    public void onDestroy() {
    }
}
