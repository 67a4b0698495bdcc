/*
 * Keeps feature grants in the "Config" shared preferences. SaveGrantInfo copies flags from a
 * server JSON object into "Grant.*" keys, and the query methods read them back, treating an absent
 * key as false. Initialize must be called with a context before Instance is used, since Instance
 * returns null until then and each call replaces the instance.
 */
package com.lorlelix.NoCarSickness.Main;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.lorlelix.carsound.UQCommon.Util;

public class CPayManager {
    private static CPayManager instance;
    public static void Initialize(Context f)
    {
        instance=new CPayManager(f);
    }
    public static CPayManager Instance()
    {
        return instance;
    }

    private CPayManager(Context context){
        pref = context.getSharedPreferences("Config",0);
        prefEditor = pref.edit();
    }
    public SharedPreferences pref = null;
    public SharedPreferences.Editor prefEditor=null;


    /**
     * Set only by SaveGrantInfo and never written to preferences, so it is 0 on every new instance
     * until grant info is saved again.
     */
    public int FixDelay=0;
    public boolean DisableUse=false;

    //当前权限
    public boolean IsGrantToUse(String name)//是否允许使用传入的功能
    {
        //判断权限
        boolean IsPayed=pref.getBoolean("Grant.IsPayed",false);
        //判断拥有高级功能
        {
            // Only these three names are recognised, each mapped to its own "Grant." key; any
            // other name gives false.
            if(name.contentEquals("GrantToUseT"))
                return pref.getBoolean("Grant.GrantToUseT",false);
            if(name.contentEquals("GrantToUseR"))
                return pref.getBoolean("Grant.GrantToUseR",false);
            if(name.contentEquals("GrantToUseM"))
                return pref.getBoolean("Grant.GrantToUseM",false);
        }
        return false;
    }


    public void SaveGrantInfo(JSONObject obj)
    {
        // A null or empty object returns before anything is written, so the previously stored
        // grants stay in effect.
        if(obj==null)return;
        if(obj.size()<=0)return;
        boolean IsPayed= Util.CheckNull(obj.getBoolean("IsPayed"));
        boolean GrantToUseT= Util.CheckNull(obj.getBoolean("GrantToUseT"));
        boolean GrantToUseR= Util.CheckNull(obj.getBoolean("GrantToUseR"));
        boolean GrantToUseM= Util.CheckNull(obj.getBoolean("GrantToUseM"));

        boolean IsVip= Util.CheckNull(obj.getBoolean("VIP"));
        boolean IsYearVip= Util.CheckNull(obj.getBoolean("YearVIP"));
        FixDelay= Util.CheckNull(obj.getInteger("FixDelay"));
        prefEditor.putBoolean("Grant.IsPayed",IsPayed);
        prefEditor.putBoolean("Grant.VIP",IsVip);
        prefEditor.putBoolean("Grant.YearVIP",IsYearVip);
        prefEditor.putBoolean("Grant.GrantToUseR",GrantToUseR);
        prefEditor.putBoolean("Grant.GrantToUseT",GrantToUseT);
        prefEditor.putBoolean("Grant.GrantToUseM",GrantToUseM);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the getters see the new values immediately.
        prefEditor.apply();
    }

    //获取当前权限信息。
    public boolean IsVIP()
    {
        return pref.getBoolean("Grant.VIP",false);
    }
    public boolean IsVIPOrYearVIP()
    {
        // A year VIP flag alone is enough; otherwise the result is the plain VIP flag.
        if(IsYearVIP())return true;
        return IsVIP();
    }
    public boolean IsYearVIP()
    {
        return pref.getBoolean("Grant.YearVIP",false);
    }
}
