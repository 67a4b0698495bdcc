/*
 * Supplies the layout and setup for an about screen hosted by ActivityFullScreenCommon. CreateNew
 * stores the version text on a fresh instance and hands it to the host, which then asks for the
 * layout and calls Init. Init writes the text into the Version view and makes the OK button finish
 * the host activity.
 */
package com.lorlelix.NoCarSickness.Main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommon;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommonFunc;
import com.lorlelix.NoCarSickness.R;

import java.lang.ref.WeakReference;

public class AboutUsPopDialog implements ActivityFullScreenCommonFunc {
    String Version;

    /**
     * Version is set before the host receives this instance because Init reads it.
     */
    public static void CreateNew(Activity activty,String version) {
        AboutUsPopDialog fn=new AboutUsPopDialog();
        fn.Version=version;
        ActivityFullScreenCommon.CreateNew(activty, fn);
    }

    @Override
    public int GetLayoutId() {
        return R.layout.aboutus;
    }

    WeakReference<ActivityFullScreenCommon> MyActivity;

    String CheckUrl = null;

    @Override
    public void Init(ActivityFullScreenCommon activity) {
        // A weak reference lets the host be collected even though the click listener outlives
        // Init. onClick returns early once the reference has been cleared.
        MyActivity = new WeakReference<ActivityFullScreenCommon>(activity);
        TextView versionTextView = activity.findViewById(R.id.Version);
        versionTextView.setText(Version);
        TextView button = activity.findViewById(R.id.BtnOK);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (MyActivity.get() == null) {
                        return;
                    }
                    MyActivity.get().finish();
                }
            });
        }
    }

    public void onResume() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onDestroy() {

    }

    boolean IsFirstResume = true;
}
