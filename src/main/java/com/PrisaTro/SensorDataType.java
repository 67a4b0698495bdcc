/*
 * Groups arrays of timestamps and XYZ values with an integer data type.
 */
package com.PrisaTro;

class SensorDataType
{
	long []TimeStamp;
	float []DataXYZ;
	int DataType;
}
