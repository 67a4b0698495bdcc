/*
 * Callbacks an ActivityFullScreenCommon calls for layout, setup, teardown, resume and window
 * focus.
 */
package com.lorlelix.NoCarSickness.Common;

public interface ActivityFullScreenCommonFunc
{
    int GetLayoutId();
    void Init(ActivityFullScreenCommon Self);
    void onDestroy();
    void onWindowFocusChanged(boolean hasFocus);
    void onResume();
}
