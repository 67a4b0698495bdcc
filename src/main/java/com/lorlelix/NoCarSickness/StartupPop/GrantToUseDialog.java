/*
 * Shows a timed screen that counts down DelaySeconds once a second after the window focus changes.
 * It closes when the count reaches zero, or at once when CPayManager.IsGrantToUse(Mode) becomes
 * true. CPayManager.FixDelay, when non-zero, is subtracted from the remaining wait and then reset.
 * CreateNew clears CPayManager.DisableUse. The CloseParent button sets it again before closing. A
 * negative DelaySeconds in the data turns off the countdown and swaps in a second cancel button.
 */
package com.lorlelix.NoCarSickness.StartupPop;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommon;
import com.lorlelix.NoCarSickness.Common.ActivityFullScreenCommonFunc;
import com.lorlelix.NoCarSickness.Common.CSystemFunc;
import com.lorlelix.NoCarSickness.Main.CPayManager;
import com.lorlelix.NoCarSickness.R;
import com.lorlelix.carsound.UQCommon.CAutoApp;
import com.lorlelix.carsound.UQCommon.Util;
import com.zf.iosdialog.widget.iosAlertDialog;

import java.lang.ref.WeakReference;

public class  GrantToUseDialog  implements ActivityFullScreenCommonFunc {

    JSONObject Data;
    /**
     * The default is replaced in Init by the data's DelaySeconds entry.
     */
    int DelaySeconds =20;
    boolean AutoClose=true;
    String CheckMode = "OnlyGrantInfo";
    TextView BtnCancel;
    WeakReference<ActivityFullScreenCommon> MyActivity;
    String Mode;
    /**
     * Created with no looper argument, so it binds to the thread that constructs the dialog;
     * DelayCheck reposts itself on it.
     */
    Handler DelayHandler = new Handler();

    public static void CreateNew( Activity parent, String mode, JSONObject data ) {
        GrantToUseDialog func = new GrantToUseDialog();
        func.Data = data;
        func.Mode = mode;

        ActivityFullScreenCommon.CreateNew(parent, func );
        // Reset on every creation; only the CloseParent handler sets it back to true.
        CPayManager.Instance().DisableUse = false;
    }
    @Override
    public void Init( ActivityFullScreenCommon mainActivity) {
        MyActivity = new WeakReference<>(mainActivity);

        TextView MoreTips = mainActivity.findViewById(R.id.MoreTips);
        // A missing or empty entry falls back to "OnlyGrantInfo"; the value is passed to
        // DispOptionStartUP on each focus change.
        CheckMode = Util.CheckNull(Data.getString("CheckMode"));
        if(CheckMode.isEmpty()){
            CheckMode = "OnlyGrantInfo";
        }
        MoreTips.setText(Util.CheckNull(Data.getString("MoreTips")));

        MoreTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSystemFunc.NewSystemFunc(
                        Util.CheckNull(Data.getJSONObject("MoreTipsFunc"))
                );
            }
        });

        View CloseParent = mainActivity.findViewById(R.id.CloseParent);
        // Hidden with INVISIBLE rather than GONE, so the button keeps its space in the layout.
        boolean b = Util.CheckNull(Data.getBoolean("CloseParent"));
        if( b)
            CloseParent.setVisibility(View.VISIBLE);
        else
            CloseParent.setVisibility(View.INVISIBLE);

        CloseParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finishing so the rest of the app sees use as disabled after the user
                // closes this way.
                CPayManager.Instance().DisableUse = true;
                CAutoApp.Tips("请充会员，或完成提速任务再测试");
                MyActivity.get().finish();
            }
        });

        // One listener is shared by Content and Content2; both open the same informational alert.
        View.OnClickListener evt = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iosAlertDialog dlg = new iosAlertDialog(v.getContext());
                dlg.builder();
                dlg.setTitle("晕车无忧");
                dlg.getTextView().setGravity(Gravity.START);
                dlg.getTextView().setTextSize(14f);
                dlg.setMsg("爱车异常、抖动、行驶共振、轮胎异常、油耗高，各种不安、不爽，一去4S和修理厂，就是大半天，油费、时间、金钱伤不起，示例车管家专业为您解答：车要不要修，能不能买\n" +
                        "1.抖动原因分析，示例车管家独门武功，无数成功案例\n" +
                        "2.数字化购车标杆，排除人为干扰\n" +
                        "3.变速箱、底盘、轮胎等行驶系统是否正常？\n" +
                        "4.发动机工况是否正常？\n" +
                        "5.维修保养，心里有底，一次搞惦，不要浪费时间和金钱；\n" +
                        "6.花大钱做的保养是否真的有效\n" +
                        "7.加会员尊享群，获得更贴心技术支持");
                dlg.setNegativeButton("好的", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });
                dlg.setCancelable(true);
                dlg.show();
            }

        };
        View ClickTips = mainActivity.findViewById(R.id.Content);
        ClickTips.setOnClickListener(evt);

        ClickTips = mainActivity.findViewById(R.id.Content2);
        ClickTips.setOnClickListener(evt);

        DelaySeconds = Util.CheckNull(Data.getInteger("DelaySeconds"));
        BtnCancel = mainActivity.findViewById(R.id.BtnCancel);
        TextView BtnCancel2 = mainActivity.findViewById(R.id.BtnCancel2);
        BtnCancel2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if( MyActivity.get()==null)
                    return;

                MyActivity.get().finish();
            }
        });
        // A negative value stops the countdown and the auto-close. BtnCancel2, which closes the
        // dialog at any time, replaces the countdown label BtnCancel.
        if(DelaySeconds<0) {
            AutoClose = false;
            BtnCancel2.setVisibility(View.VISIBLE);
            BtnCancel.setVisibility(View.GONE);


        }

        TextView BtnOK = mainActivity.findViewById(R.id.BtnOK);
        BtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSystemFunc.NewSystemFunc(
                        Util.CheckNull(Data.getJSONObject("Func"))
                );
            }
        });

        View VIPRebind = mainActivity.findViewById(R.id.VIPRebind);
        VIPRebind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSystemFunc.NewSystemFunc(
                        Util.CheckNull(Data.getJSONObject("VIPRebindFunc"))
                );
            }
        });

        String str = Util.CheckNull(Data.getString("PriceInfo"));
        if(!str.isEmpty()){
            TextView view = mainActivity.findViewById(R.id.PriceInfo);
            if( view!=null)
                view.setText(str);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs on every focus change, gained or lost. It clears any pending FixDelay and
        // restarts the once-a-second DelayCheck loop.
        CPayManager.Instance().FixDelay = 0;
        CStartupPopup.Instance().DispOptionStartUP(CheckMode,"");
        DelayCheck();
    }
    /**
     * Example: with DelaySeconds 20 and FixDelay 5, one tick leaves 15 and then decrements to 14,
     * and the label shows 14. When a tick brings the value to 0 or below, the dialog finishes.
     */
    void DelayCheck(){
        if(CPayManager.Instance().FixDelay!=0){
            DelaySeconds -= CPayManager.Instance().FixDelay;
            String str = String.format("已经为您缩减%d秒等待时间",
                    CPayManager.Instance().FixDelay);
            CAutoApp.Tips(str);
            CPayManager.Instance().FixDelay=0;
        }
        // The FixDelay adjustment runs even when the activity is gone; nothing after this line
        // does.
        if( MyActivity.get()==null)
            return;
        if(AutoClose) {
            --DelaySeconds;
            if (DelaySeconds <= 0) {
                MyActivity.get().finish();
                return;
            }
            String str = String.format("%d秒\n免费测试", DelaySeconds);
            BtnCancel.setText(str);
        }
        // The grant check runs even when AutoClose is off, so a granted mode still closes the
        // dialog.
        if(CPayManager.Instance().IsGrantToUse(Mode) ){
            MyActivity.get().finish();
            return;
        }
        // Pending ticks are removed before posting, so repeated focus changes leave a single
        // one-second loop rather than stacked ones.
        DelayHandler.removeCallbacksAndMessages(null);
        DelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DelayCheck();
            }
        }, 1000 );
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_granttouse;
    }

    @Override
    public void onDestroy() {

    }
}
