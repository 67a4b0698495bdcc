package com.NorteTix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Bonding and pairing calls made by reflection on the device's class, as older systems hide them.
 */
public class BTClsUtils {
	/**
	 * The result is whatever the hidden method returns; a missing method or a failing call throws
	 * to the caller, as in setPin and setPairingConfirmation.
	 */
	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception
	{
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean) createBondMethod.invoke(btDevice);
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String pin) throws Exception
	{
		Method setPinMethod = btClass.getMethod("setPin", byte[].class);
		// The pin goes over as bytes in the platform's default charset, and a null pin throws
		// before the call.
		return (Boolean) setPinMethod.invoke(btDevice, pin.getBytes());
	}

	public static boolean setPairingConfirmation(Class<?> btClass, BluetoothDevice btDevice, boolean isConfirm) throws Exception
	{
		Method setPairingConfirmationMethod = btClass.getMethod("setPairingConfirmation", boolean.class);
		return (Boolean) setPairingConfirmationMethod.invoke(btDevice, isConfirm);
	}

	/**
	 * Makes the default adapter discoverable for timeout through its hidden setters: the timeout
	 * (an int before Android 13, a Duration from then on), then the scan mode.
	 */
	public static void setDiscoverableTimeout(int timeout)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try {
			try {
				Method setDiscoverableTimeout = BluetoothAdapter.class.getMethod("setDiscoverableTimeout", int.class);
				setDiscoverableTimeout.invoke(adapter, timeout);
			} catch (NoSuchMethodException e) {
				BluetoothAdapter.class.getMethod("setDiscoverableTimeout", Duration.class).invoke(adapter, Duration.ofSeconds(timeout));
			}
			// This is reached only once a timeout was set. Any failure here or above is only
			// printed, so the caller gets no sign of it.
			BluetoothAdapter.class.getMethod("setScanMode", int.class).invoke(adapter, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
