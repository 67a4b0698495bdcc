package com.lorlelix.carsound.UQCommon.Common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The spinning progress dialog shown while a query or a download runs.
 */
public class WaitDialog extends ProgressDialog {
    /**
     * No setup of its own: style and message keep ProgressDialog's defaults.
     */
    public WaitDialog(Context context){
        super(context);
    }
}
