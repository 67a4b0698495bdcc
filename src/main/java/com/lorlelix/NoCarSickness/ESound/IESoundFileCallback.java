/*
 * Callback pair: onSuccess receives a file path, onFailure receives nothing.
 */
package com.lorlelix.NoCarSickness.ESound;

// 回调接口
public interface IESoundFileCallback {
        void onSuccess(String filePath );
        void onFailure();
    }
