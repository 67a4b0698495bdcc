/*
 * Handler base that keeps its target only through a WeakReference and passes each message, with
 * that target, to the two-argument handleMessage; once the target has been garbage collected,
 * messages are dropped, so pending messages do not keep it alive.
 */
package com.NorteTix;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class NoneLeakHandler<T> extends Handler {
    //用来保存对应的对象
    private WeakReference<T> _That;

    public NoneLeakHandler(T that) {
        _That = new WeakReference<T>(that);
    }
    
    private T That() {
    	return this._That.get();
    }

    //真正处理消息的逻辑
    public abstract void handleMessage(Message msg, T that);

    @Override
    public final void handleMessage(Message msg) {
        T that = That();
        if (that == null) {
            return;
        }
        handleMessage(msg, that);
    }
}
