package com.lorlelix.carsound.UQCommon;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CSIMCardInfo {
    TelephonyManager telephonyManager;
    public CSIMCardInfo(Context context){
        // The manager is looked up once, at construction.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
