/*
 * Renders a blank spacer row. Disp ignores the row data, puts a single space in the subtitle and
 * paints the whole cell light gray, so every Space row looks the same whatever data it carries.
 */
package com.lorlelix.NoCarSickness.ListCell;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.ListCommon.AdapterLorleLixDrvCommon;
import com.lorlelix.NoCarSickness.R;

public class SpaceAdapterImpl extends AdapterLorleLixDrvCommon {
    @Override
    public int GetLayoutId() {
        return R.layout.cell_space;
    }

    TextView SubTitle;
    JSONObject Func = null;

    @Override
    public void InitId(View vRoot) {
        SubTitle = (TextView) vRoot.findViewById(R.id.SubTitle);
    }

    @Override
    public void Disp(Object _RowData, View vRoot) {
        SubTitle.setText(" ");
        vRoot.setBackgroundResource( R.color.lightgray);
    }
}
