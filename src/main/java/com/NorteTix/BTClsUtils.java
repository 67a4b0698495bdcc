package com.NorteTix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bonding and pairing calls made by reflection on the device's class, as older systems hide them.
 */
public class BTClsUtils {
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception
	{
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception
	{
		Method setPinMethod = btClass.getMethod("setPin", byte[].class);
		return (Boolean) setPinMethod.invoke(btDevice, str.getBytes());
	}

	public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice btDevice, boolean isConfirm) throws Exception
	{
		Method setPairingConfirmationMethod = btClass.getMethod("setPairingConfirmation", boolean.class);
		return (Boolean) setPairingConfirmationMethod.invoke(btDevice, isConfirm);
	}

	/**
	 * Sets how long the default adapter stays discoverable through its hidden setter; where the
	 * system has no such setter, nothing changes.
	 */
	public static void setDiscoverableTimeout(int timeout)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
			setDiscoverableTimeout.invoke(adapter, timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
