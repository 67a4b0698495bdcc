package com.ElvoBex;

import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;

/**
 * 结果类
 *
 */
public class CCalcResults
{
	public CCalcResultMotion ResultMotion;//运动结果-----
	public CCalcResultSensor ResultSensor;//数据普查结果----
	public CCalcResultWav ResultWav;//声音结果----
	public int GPSSpeed;//带回GPS速度
	public double latitude;//纬度
	public double longitude;//经度
	
	/**
	 * 构造函数 
	 * 参数: 无
	 * 返回值: 无 
	 */
	public CCalcResults()
	{
		// All three results start as null, so a reader must check each one before use because a
		// result of that kind may not exist yet.
		ResultMotion = null;
		ResultSensor = null;
		ResultWav = null;
	}
}
