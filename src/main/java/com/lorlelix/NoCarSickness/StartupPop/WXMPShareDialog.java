/*
 * Shows a share card filled from JSON data. Name, title and tip text go into TextViews, and a logo
 * and thumbnail are loaded from URLs with Glide. Tapping the share layout runs the data's "Func"
 * object through CSystemFunc.NewSystemFunc and closes the card. Data must be set by CreateNew
 * before Init runs.
 */
package com.lorlelix.NoCarSickness.StartupPop;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommon;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommonFunc;
import com.lorlelix.NoCarSickness.Common.CSystemFunc;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.Util;

import java.lang.ref.WeakReference;

public class WXMPShareDialog implements ActivityFullScreenCommonFunc {
    JSONObject Data;
    WeakReference<ActivityFullScreenCommon> MyActivity;
    boolean IsFirstResume = true;


    public static void CreateNew(Activity parent, JSONObject data) {
        WXMPShareDialog func = new WXMPShareDialog();
        func.Data = data;
        ActivityFullScreenCommon.CreateNew(parent, func);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_wxmpshare;
    }

    @Override
    public void Init(ActivityFullScreenCommon activity) {
        MyActivity = new WeakReference<>(activity);

        // These views are used without null checks, so the layout must contain all of them.
        String str = Util.CheckNull(Data.getString("MPName"));
        TextView view = activity.findViewById(R.id.MPName);
        view.setText(str);

        str = Util.CheckNull(Data.getString("Title"));
        view = activity.findViewById(R.id.Title);
        view.setText(str);

        str = Util.CheckNull(Data.getString("MPLogo"));
        ImageView view1 = activity.findViewById(R.id.MPLogo);
        // Glide.with(view) ties the image load to the view's lifecycle, and the image fills in
        // asynchronously after Init returns.
        Glide.with(view1).load(str).into(view1);

        str = Util.CheckNull(Data.getString("ThumbURL"));
        view1 = activity.findViewById(R.id.Thumb);
        Glide.with(view1).load(str).into(view1);

        str = Util.CheckNull(Data.getString("Tip"));
        view = activity.findViewById(R.id.Tip);
        view.setText(str);

        View layout = activity.findViewById(R.id.Layout_Share);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject func = Data.getJSONObject("Func");
                func = Util.CheckNull(func);
                // Func always runs first; the card then closes if the activity is still
                // referenced.
                CSystemFunc.NewSystemFunc(func);
                if ( MyActivity.get() == null)
                    return;
                MyActivity.get().finish();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
