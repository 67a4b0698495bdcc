/*
 * Shows an image ad as a full-screen activity configured by a JSON object. CreateNew stores the
 * JSON and hands the instance to ActivityFullScreenCommon, which calls back through
 * ActivityFullScreenCommonFunc. GetLayoutId picks the layout from the IsFullScreen flag, and Init
 * loads the URL image into it: tapping the image runs the action described by the Func object and
 * closes the activity, while the close area only closes it.
 */
package com.lorlelix.NoCarSickness.StartupPop;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommon;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommonFunc;
import com.lorlelix.NoCarSickness.Common.CSystemFunc;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.Util;

public class AdImageDialog implements ActivityFullScreenCommonFunc {
    JSONObject AdImageData;

    public static void CreateNew(final Activity activity, final JSONObject jsonObject) {
        final AdImageDialog dialog = new AdImageDialog();
        // The data is set before the activity is created because both GetLayoutId and Init read
        // it.
        dialog.AdImageData = jsonObject;
        ActivityFullScreenCommon.CreateNew(activity, dialog);
    }

    @Override
    public int GetLayoutId() {
        // A true IsFullScreen selects ad_image; anything else falls through to ad_image2.
        if (Util.CheckNull(AdImageData.getBoolean("IsFullScreen"))) {
            return R.layout.ad_image;
        }
        return R.layout.ad_image2;
    }

    @Override
    public void Init(final ActivityFullScreenCommon activity) {
        ImageView imageView = activity.findViewById(R.id.adimage);
        Glide.with(imageView).load(Util.CheckNull(this.AdImageData.getString("URL"))).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The Func object is passed on as it is, and the activity finishes after the
                // action has been started.
                CSystemFunc.NewSystemFunc(AdImageData.getJSONObject("Func"));
                activity.finish();
            }
        });
        activity.findViewById(R.id.CloseParent).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onDestroy() {
    }
}
