/*
 * Shows one row as a single image from the row's URL, with the loading drawable until Glide
 * finishes. Tapping the image runs the row's Func through CSystemFunc. InitId finds the image view
 * once for each inflated cell, and Disp then runs for every row bound to that cell.
 */
package com.lorlelix.NoCarSickness.ListCell;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lorlelix.NoCarSickness.Common.CSystemFunc;
import com.lorlelix.NoCarSickness.ListCommon.AdapterLorleLixDrvCommon;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.Util;

public class FullImgAdapterImpl extends AdapterLorleLixDrvCommon {
    public FullImgAdapterImpl() {}

    @Override
    public int GetLayoutId() {
        return R.layout.cell_today_fullimg;
    }

    /**
     * InitId sets this and Disp reads it, so InitId must run first on the same instance.
     */
    ImageView img;

    @Override
    public void InitId(View vRoot) {
        img = (ImageView)vRoot.findViewById(R.id.FullImg);
    }

    @Override
    public void Disp(Object _RowData, View vRoot) {
        JSONObject RowData = (JSONObject)_RowData;
        Glide.with(img).load(Util.CheckNull(RowData.getString("URL"))).apply(new RequestOptions().placeholder(R.drawable.loading)).into(img);

        final JSONObject Func = RowData.getJSONObject("Func");
        // A row without Func clears the listener, so a recycled view drops an earlier row's action.
        if (Func != null) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CSystemFunc.NewSystemFunc(Func);
                }
            });
        } else {
            img.setOnClickListener(null);
        }
    }
}
