/*
 * Finds a Bluetooth peer by name and bonds with it, or makes this adapter discoverable so the peer
 * can find it. The constructor registers one receiver for device-found, pairing-request and
 * discovery-finished broadcasts. In client mode it then starts a timer loop that re-posts itself
 * every second and restarts discovery on every 14th tick. When the named peer is found already
 * bonded, or its pairing request is confirmed, discovery is cancelled and the device goes to
 * BTDeivcePair. Close unregisters the receiver and ends the loop.
 */
package com.NorteTix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

public class BTDiscovery 
{
	public static final String TAG = "BTDiscovery";
	Context MyContext;
	BluetoothAdapter BTAdapter;
	SocketHandler2 mSocketHandler;//处理器
    BluetoothReceiver mReceiver = new BluetoothReceiver();//广播
    String PeerName;
    /**
     * Close sets this false, so the next StartDiscovery tick returns without re-posting itself.
     */
    Boolean Running = true;
    int CheckNum = 0;

    public BTDiscovery(Context MyActivity, String AccSwitchDevice, String PeerName, SocketHandler2 SocketHandler, boolean DoBTConnectAsSev) 
    {
    	Log.e("LorleLixDrvBT","BTDiscovery.BTDiscovery");
    	this.mSocketHandler = SocketHandler;
    	this.MyContext = MyActivity;
    	this.PeerName = PeerName;
    	//获得本地默认蓝牙适配器
    	BTAdapter = BluetoothAdapter.getDefaultAdapter();
    	//注册广播
    	IntentFilter PairFilter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
		IntentFilter discoveryFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The same receiver is registered with three filters; the single unregisterReceiver in
		// Close removes all three.
		MyActivity.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND)); // 注册广播接收器，接收并处理搜索结果
		MyActivity.registerReceiver(mReceiver, PairFilter);
		MyActivity.registerReceiver(mReceiver, discoveryFilter);
		Running = true;
    	//开始搜索或者设置自己为可被发现
    	if(DoBTConnectAsSev == false)
    	{//还是客户端
    		BTAdapter.cancelDiscovery();
    		StartDiscovery();
    	}
    	else
    	{//作为服务端, 设置自己可被发现
    		// In server mode the adapter is renamed and made discoverable, with a timeout of
    		// 60*60*1000 = 3,600,000.
    		BTAdapter.setName(AccSwitchDevice);//名称
    		//设置能被发现
    		BTClsUtils.setDiscoverableTimeout(60*60*1000);
    	}
    }
	
    void cancelDiscovery()
    {
    	BTAdapter.cancelDiscovery();
    }

    /**
     * 关闭搜索
     * 参数: 无
     * 返回值: 无
     */
    void Close()
    {
    	BTAdapter.cancelDiscovery(); 
        if (mReceiver == null) 
        	return;
        try
        {
        	MyContext.unregisterReceiver(mReceiver);
        }
        catch(Exception e)
        {
        	
        }
        Running = false;
    }
    
    /**
	 * 蓝牙搜索启动
	 * 参数: 无
	 * 返回值: 无
	 */
	void StartDiscovery()
	{
	    if ( Running == false)
	    	return;
		//每隔1000毫秒再检查一次
	    Handler Handler = new Handler();
		// Posted before any check, so the loop keeps ticking each second until Running is false.
		Handler.postDelayed( new Runnable() 
		{
			public void run()
			{
				StartDiscovery();
			}
		}, 1000);
		
		Log.e("LorleLixDrvBT","Check StartDiscovery:" + CheckNum);
		
    	if(!BTAdapter.isEnabled())
    	{// 获得本地默认蓝牙适配器，为其打开蓝牙	  
			// enable is asynchronous, so the adapter may still be off when discovery is first
			// started.
			BTAdapter.enable();
    	}
		//延时
		if(CheckNum < 13)
		{
			CheckNum++;
			return;
		}
		CheckNum = 0;
		// Cancelling first restarts a scan that is still running.
		BTAdapter.cancelDiscovery();
		Log.e("LorleLixDrvBT","startDiscovery");
		BTAdapter.startDiscovery();
	}

    class BluetoothReceiver extends BroadcastReceiver  
    {
    	String pin = "2099";
    	public void onReceive(Context MyContext, Intent intent) 
    	{
    		String action = intent.getAction();
    		Log.e("LorleLixDrvBT",action);
    		// Finished scans are ignored; the timer loop starts the next one.
    		if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) 
    		{
    			return;
    		}
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if(device == null)
				return;
			String DeviceName = device.getName();
			String AddressStr = device.getAddress();
			int BondState = device.getBondState();
			//判断是否找到了地址
			if ((DeviceName != null) && (AddressStr != null)) 
			{
				// 发现新设备
				if (BluetoothDevice.ACTION_FOUND.equals(action)) 
				{
					Log.e("LorleLixDrvBT", String.format("发现设备:[%s][%s][%d]", DeviceName, AddressStr, BondState));
					if(!device.getName().equalsIgnoreCase(PeerName))
						return;
					// Bonding is requested only for an unbonded peer; the pairing request it may
					// raise is handled in the branch below.
					if(BondState == BluetoothDevice.BOND_NONE)
					{
						Log.e("LorleLixDrvBT", String.format("attemp to bond:[%s]", DeviceName));
						try 
						{
							BTClsUtils.createBond(device.getClass(), device);
						} 
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						cancelDiscovery();
						//连接初始化
						mSocketHandler.BTDeivcePair(device);
					}
					return;
				} 
				else if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) 
				{
					Log.e("LorleLixDrvBT", String.format("PAIRING_REQUEST [%s] [%s][%d]", DeviceName, PeerName, BondState));
					if(!device.getName().equalsIgnoreCase(PeerName))
						return;
					try 
					{
						BTClsUtils.setPairingConfirmation(device.getClass(), device, true);
						Log.e("LorleLixDrvBT", String.format("PAIRING_REQUEST -PairingConfirmation[%s] [%s][%d]", DeviceName, PeerName, BondState));
						// Stops this ordered broadcast from reaching lower-priority receivers,
						// such as a system pairing prompt.
						abortBroadcast(); 
						BTClsUtils.setPin(device.getClass(), device, pin);
						Log.e("LorleLixDrvBT", String.format("PAIRING_REQUEST -setPin[%s] [%s][%d]", DeviceName, PeerName, BondState));
						cancelDiscovery();
						//连接初始化
						mSocketHandler.BTDeivcePair(device);
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			}
    	}
    }
    
}
