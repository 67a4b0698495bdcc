/*
 * Keeps the latest GPS fix and hands it out with a speed value adjusted for stale or missing data.
 * The fix comes from the listener or from polling the last known location. Open registers the
 * listener only when the device has GPS; each cycle then calls UpdateLocation and GetGPSSpeed,
 * which also caches latitude and longitude. The listener sets speed to -1 when the provider turns
 * off and to 0 when it turns back on.
 */
package com.ElvoBex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 这个类用于管理GPS
 *
 */
public class CGPSReader
{
	/**
	 * Static, so every instance shares it; it stays null without GPS, which UpdateLocation and
	 * Close both check.
	 */
	static LocationManager locationManager;
	Context MyActivity = null;
	Location LastLocation = null;//上一次位置
	Location CurrLocation = null;//当前位置
	/**
	 * Only onLocationChanged sets this, so fixes polled by UpdateLocation do not refresh it.
	 */
	long LastTime = 0;//上一次时间戳
	//GPS经纬度
	double latitude;
	double longitude;
	
	//监听器
	LocationListener locationListener = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
        	//记录当前时间
        	LastTime = System.currentTimeMillis();
        	CurrLocation = location;
        }
        public void onProviderDisabled(String provider)
        {
        	if (CurrLocation == null)
        		return;
        	// setSpeed(-1) makes hasSpeed true, so GetGPSSpeed turns this into (int)(-3.6+0.5) =
        	// -3.
        	CurrLocation.setSpeed(-1);
        }
        public void onProviderEnabled(String provider)
        {
        	if (CurrLocation == null)
        		return;
        	CurrLocation.setSpeed(0);
        }
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }
    };

	/**
	 * 获取GPS速度, 单位kmh 
	 * 参数: 无
	 * 返回值: 速度(KMH), 返回-1表示不支持GPS
	 */
	public int GetGPSSpeed()
	{
		Location GPSLocation = GetLocation();
		if ( GPSLocation == null)
		{
			latitude = 0;
			longitude = 0;
			return -1;
		}
		latitude = GPSLocation.getLatitude();
		longitude = GPSLocation.getLongitude();
		if (GPSLocation.hasSpeed() == false)
			return -1;
		// Converts m/s to km/h, rounding up from .5 by adding 0.5 before truncating: 4.2 m/s gives
		// 15.12+0.5 = 15.62, so 15.
		return (int)(GPSLocation.getSpeed()*3.6+0.5);
	}
	
	
	 /**
	  * 获取当前位置
	  * 参数: 无
	  * 返回值: 当前位置
	  */
	public Location GetLocation()
	{
		// Copied to a local because the listener can replace CurrLocation at any time.
		Location Current = CurrLocation;
		if  (Current == null)
			return null;
		if  (LastLocation == null)
			LastLocation = Current;
		// On the first call LastLocation was just set to Current, so the coordinates match and
		// only the two-second age decides.
		if ((System.currentTimeMillis() - LastTime > 2000)//超过两秒
			&& (Current.getLongitude() == LastLocation.getLongitude())
			&& (Current.getLatitude() == LastLocation.getLatitude()))
		{
			//定位频率比较低，时间超过2秒并且GPS没有移动则置0
			Current.setSpeed(0);
		}
		
		LastLocation = Current;
		return Current;
	}
	
	
	 /**
	  * 刷新位置
	  * 参数: 无
	  * 返回值: 无
	  */
	public void UpdateLocation()
	{
		//不支持GPS时没有LocationManager
		if (locationManager == null)
			return;
		CurrLocation = 	locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}
	
	
	/**
	 * 开启GPSReader
	 * 参数: 无
	 * 返回值: 无
	 */
	public final void Open(Context MyActivity)
	{
		// Any exception, such as the SecurityException thrown without location permission, is
		// swallowed and leaves the reader without updates. The null looper passed to
		// requestLocationUpdates delivers callbacks on the calling thread's looper, so Open needs
		// a thread that has one.
		try 
		{
			this.MyActivity = MyActivity;
			//查看手机是否支持这个功能
			if (MyActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) == false)
				return;
			//取得LocationManager对象
			locationManager = (LocationManager) MyActivity.getSystemService(Context.LOCATION_SERVICE);

			// 1.创建Criteria 对象
			Criteria criteria = new Criteria();
			// 2.设置精度
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			
			
			//3.开启定位
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, null);
		} 
		catch (Exception e)
		{
		}
		return;
	}

	
	 /**
	  * 关闭GPSReader 
	  * 参数: 无
	  * 返回值: 无
	  */
	public void Close()
	{
		try 
		{
			if (locationManager != null)
				locationManager.removeUpdates(locationListener); 
		} 
		catch (Exception e)
		{
		}
    }
	
}
