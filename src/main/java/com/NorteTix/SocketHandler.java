/*
 * Turns socket and Bluetooth events raised on any thread into messages on this handler, so the
 * abstract callbacks run on the handler's looper thread in the order the events were posted. Each
 * Async method packs its arguments into a pooled Message, and handleMessage unpacks them by code
 * and calls the matching callback.
 */
package com.NorteTix;

import android.os.Handler;
import android.os.Message;

public abstract class SocketHandler extends Handler{
	public void AsyncRecvMsg(String msg) {
		Message m = Message.obtain(this, MSG_RECVMSG);
		m.obj = msg;
		this.sendMessage(m);
	}
	
	public void AsyncSockConnected() {
		Message m = Message.obtain(this, MSG_SOCKCONNECTED);
		this.sendMessage(m);
	}	
	
	public void AsyncSockClosed() {
		Message m = Message.obtain(this, MSG_SOCKCLOSE);
		this.sendMessage(m);
	}	
	
	public void AsyncSend(int why, byte[] data) {
		Message m = Message.obtain(this, MSG_SOCKSEND);
		m.arg1 = why;
		m.obj = data;
		this.sendMessage(m);
	}
	
	public void AsyncBTDeivcePair(Object data) {
		Message m = Message.obtain(this, MSG_BTDEVICEPAIR);
		m.obj = data;
		this.sendMessage(m);
	}
	
	public abstract void RecvDataMessage(String msg);
	public abstract void Send(int why, byte[] data);
	public abstract void SockConnected();
	public abstract void SockClosed();
	/**
	 * No-op by default; only subclasses that need pairing events override it.
	 */
	public void BTDeivcePair(Object ev) {
	}
	
	private static final int MSG_RECVMSG = 0;
	private static final int MSG_SOCKCLOSE = 1;
	private static final int MSG_BTDEVICEPAIR = 2;	
	private static final int MSG_SOCKCONNECTED = 3;
	private static final int MSG_SOCKSEND = 4;
	
    @Override
    public void handleMessage(Message msg) {
    	// Exceptions from any callback are printed and swallowed, so a failing event does not
    	// reach the looper; unknown codes fall through the switch and are ignored.
    	try {
	    	switch (msg.what) {
			case MSG_RECVMSG: {				
				RecvDataMessage((String)msg.obj);
			}
	    	break;
			case MSG_SOCKCLOSE: {				
				SockClosed();
			}
	    	break;
			case MSG_SOCKCONNECTED: {				
				SockConnected();
			}
	    	break;
			case MSG_SOCKSEND: {				
				Send(msg.arg1, (byte[])msg.obj);
			}
	    	break;
			case MSG_BTDEVICEPAIR: {				
				BTDeivcePair(msg.obj);
			}
	    	break;
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
		}
	}
}
