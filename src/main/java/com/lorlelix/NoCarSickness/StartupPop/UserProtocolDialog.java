/*
 * Shows a consent screen. OK finishes it and then runs the Runnable given to CreateNew. Cancel
 * finishes this screen and the parent activity, then ends the process with System.exit(0). Tips1
 * and Tips2 open bundled HTML pages from the app's assets in CWebDialog.
 */
package com.lorlelix.NoCarSickness.StartupPop;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommon;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommonFunc;
import com.lorlelix.NoCarSickness.JsInterface.CWebDialog;
import com.lorlelix.NoCarSickness.R;

import java.lang.ref.WeakReference;

public class UserProtocolDialog implements ActivityFullScreenCommonFunc {

    /**
     * Strongly held; only the cancel handler uses it, to close the caller along with this screen.
     */
    Activity Parent;
    JSONObject Data;
    boolean IsForce=false;
    Runnable Rbl;
    public static void CreateNew(Activity parent, Runnable rbl) {
        UserProtocolDialog func = new UserProtocolDialog();
        func.Rbl = rbl;
        func.Parent = parent;
        ActivityFullScreenCommon.CreateNew(parent,func);
    }
    WeakReference<ActivityFullScreenCommon> MyActivity;
    @Override
    public void Init(ActivityFullScreenCommon activity) {
        MyActivity = new WeakReference<>(activity);
        TextView BtnCancel = activity.findViewById(R.id.BtnCancel);
        if (BtnCancel != null) {
            BtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(MyActivity.get()==null)
                        return;
                    MyActivity.get().finish();
                    // Both activities are finished before System.exit(0) terminates the process.
                    Parent.finish();
                    System.exit(0);
                }
            });
        }

        TextView view = activity.findViewById(R.id.BtnOK);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MyActivity.get()==null)
                    return;
                MyActivity.get().finish();
                // finish() does not stop this handler, so the continuation still runs after the
                // screen is marked to close.
                Rbl.run();
            }
        });

        activity.findViewById(R.id.Tips1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CWebDialog.Show(activity,"file:///android_asset/agreement.html","用户协议");
            }
        });
        activity.findViewById(R.id.Tips2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CWebDialog.Show(activity,"file:///android_asset/privage.html","隐私政策");
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    boolean IsFirstResume = true;
    @Override
    public void onResume() {
        // The first resume only clears the flag; later resumes do nothing beyond the null check.
        if(IsFirstResume) {
            IsFirstResume = false;
            return;
        }
        if(MyActivity.get()==null)
            return;
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_userprotocol;
    }

    @Override
    public void onDestroy() {

    }
}
