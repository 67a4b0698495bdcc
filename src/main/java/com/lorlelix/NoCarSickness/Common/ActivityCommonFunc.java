/*
 * Callbacks an ActivityCommon instance calls to get its layout and lifecycle behavior.
 */
package com.lorlelix.NoCarSickness.Common;

public interface ActivityCommonFunc
{
    int GetLayoutId();
    void Init(ActivityCommon Self);
    void onDestroy();
    public boolean haveSpinner();
    String getActionBarTitle();
}
