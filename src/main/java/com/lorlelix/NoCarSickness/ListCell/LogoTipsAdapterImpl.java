/*
 * Fills a row with a tip text and a logo image taken from the row's Tips and Logo fields, and
 * keeps the row's Func on the instance. Each Disp call rewrites both views and the stored Func
 * when a row is bound to the recycled cell.
 */
package com.lorlelix.NoCarSickness.ListCell;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.Common.CFuncCommon;
import com.lorlelix.NoCarSickness.Common.CSystemFunc;
import com.lorlelix.NoCarSickness.ListCommon.AdapterLorleLixDrvCommon;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.Util;

public class LogoTipsAdapterImpl extends AdapterLorleLixDrvCommon {
    @Override
    public int GetLayoutId() {
        return R.layout.cell_logo_tips;
    }

    TextView Tips;
    ImageView Logo;

    /**
     * Every Disp call replaces this, so it holds the Func of the row shown most recently in this
     * cell.
     */
    JSONObject Func = null;

    @Override
    public void InitId(View vRoot) {
        Tips  = (TextView)vRoot.findViewById(R.id.Tips);
        Logo = (ImageView)vRoot.findViewById(R.id.Logo);

        if (Func!=null && Func.size()>0){
            vRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the field when the view is clicked, not when the listener
                    // is created.
                    CSystemFunc.NewSystemFunc(Func);
                }
            });
        }
    }

    @Override
    public void Disp(Object _RowData, View vRoot) {
        JSONObject RowData = (JSONObject)_RowData;
        Tips.setText(Util.CheckNull(RowData.getString("Tips")));
        String LogoURL = Util.CheckNull(RowData.getString("Logo"));

        CFuncCommon.DispURLImg(Logo,LogoURL);

        this.Func = Util.GetJSONObject(RowData,"Func");
    }

}
