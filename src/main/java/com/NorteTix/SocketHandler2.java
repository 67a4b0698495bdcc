/*
 * Gives the same event-to-callback queueing as SocketHandler, but through an owned CMsgHandler
 * instead of by extending Handler. The nested handler is static and holds its owner only weakly,
 * so queued messages do not keep a discarded SocketHandler2 alive; once it is collected, they are
 * dropped.
 */
package com.NorteTix;

import android.os.Message;

public abstract class SocketHandler2 {
	CMsgHandler hdl;
	public SocketHandler2() {
		// The no-argument Handler constructor binds to the calling thread's looper, so an instance
		// must be built on a thread that has one, and its callbacks run on that thread.
		hdl = new CMsgHandler(this);
	}
	public void AsyncRecvMsg(String msg) {
		Message m = Message.obtain(hdl, MSG_RECVMSG);
		m.obj = msg;
		hdl.sendMessage(m);
	}
	
	public void AsyncSockConnected() {
		Message m = Message.obtain(hdl, MSG_SOCKCONNECTED);
		hdl.sendMessage(m);
	}	
	
	public void AsyncSockClosed() {
		Message m = Message.obtain(hdl, MSG_SOCKCLOSE);
		hdl.sendMessage(m);
	}	
	
	public void AsyncSend(int why, byte[] data) {
		Message m = Message.obtain(hdl, MSG_SOCKSEND);
		m.arg1 = why;
		m.obj = data;
		hdl.sendMessage(m);
	}
	
	public void AsyncBTDeivcePair(Object data) {
		Message m = Message.obtain(hdl, MSG_BTDEVICEPAIR);
		m.obj = data;
		hdl.sendMessage(m);
	}
	
	public abstract void RecvDataMessage(String msg);
	public abstract void Send(int why, byte[] data);
	public abstract void SockConnected();
	public abstract void SockClosed();
	public void BTDeivcePair(Object data) {
		
	}
	
	private static final int MSG_RECVMSG = 0;
	private static final int MSG_SOCKCLOSE = 1;
	private static final int MSG_BTDEVICEPAIR = 2;	
	private static final int MSG_SOCKCONNECTED = 3;	
	private static final int MSG_SOCKSEND = 4;
	
	static class CMsgHandler extends NoneLeakHandler<SocketHandler2> {

        private CMsgHandler(SocketHandler2 that) {
            super(that);
        }

        @Override
        public void handleMessage(Message msg, SocketHandler2 that) {
    	    // Unlike SocketHandler, exceptions thrown by a callback are not caught here and reach
    	    // the looper.
    	    switch (msg.what) {
    		case MSG_RECVMSG: {				
    			that.RecvDataMessage((String)msg.obj);				
    		}
    		break;
    		case MSG_SOCKCLOSE: {								
    			that.SockClosed();
    		}
    		break;    		
    		case MSG_SOCKCONNECTED: {								
    			that.SockConnected();
    		}
    		break;    		
    		case MSG_SOCKSEND: {								
    			that.Send(msg.arg1, (byte[])msg.obj);
    		}
    		break;
    		case MSG_BTDEVICEPAIR: {								
    			that.BTDeivcePair(msg.obj);
    		}
    		break;    		
    		}
        }
        
    }
}
