/*
 * Provides the content of a full-screen page opened by the share action. CreateNew stores the
 * bonus text on a new instance and hands it to ActivityFullScreenCommon, which shows the layout
 * from GetLayoutId and then calls Init. Init fills in the bonus text and wires two buttons that
 * both close the activity. The lifecycle hooks do nothing.
 */
package com.lorlelix.NoCarSickness.ESound;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommon;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommonFunc;
import com.lorlelix.NoCarSickness.Main.CFuncBase;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.CAutoApp;

public class AdESoundShareDialog implements ActivityFullScreenCommonFunc {
    String BonusInfo;

    public static void CreateNew(final Context context, String BonusInfo) {
        AdESoundShareDialog FullScreen = new AdESoundShareDialog();
        FullScreen.BonusInfo = BonusInfo;
        ActivityFullScreenCommon.CreateNew(context, FullScreen);
    }

    @Override
    public void Init(final ActivityFullScreenCommon activity) {
        ((TextView) activity.findViewById(R.id.bonusinfo)).setText(BonusInfo);

        activity.findViewById(R.id.btn_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the app behind wxapi cannot be opened, the user only sees a tip. finish()
                // still runs afterwards, so the page closes whether or not the app opened.
                try {
                    CFuncBase.Instance().wxapi.openWXApp();
                } catch (Exception e) {
                    CAutoApp.Tips("抱歉，手机没有安装微信");
                }
                activity.finish();
            }
        });

        //关闭广告
        activity.findViewById(R.id.closeParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_esound_share;
    }
}
