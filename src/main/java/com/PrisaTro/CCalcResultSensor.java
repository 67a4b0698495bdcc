/*
 * Plain data record with public fields for one sensor calculation result, with FS defaulting to
 * 100 and G to 9.8.
 */
package com.PrisaTro;

public class CCalcResultSensor implements Cloneable {
	public int FFTLen = 0;	
	public int DataType = 0;
	public int DataSeq = 0;
	public long TimeStamp = 0;
	public int RPM = 0;
	public int RPMPSD = 0;	
	public int HFPSD = 0;
	public int LFPSD = 0;
	public int MFPSD = 0;	
	public int SumPSD = 0;
	public int PSD0 = 0;
	public int PSD1 = 0;
	public int PSD2 = 0;
	public int RPM2 = 0;
	public int RPM2PSD = 0;
	public int MinPSD = 0;
	public double SNR2 = 0;
	public double SNR3 = 0;
	public int MainOrder1 = 0;	//主要阶次
	public int CylinderNum = 0;
	public int FS = 100;
	public double G = 9.8;
	
    @Override
    public Object clone() { 
        Object o = null; 
        try { 
            o = super.clone(); 
        } catch (CloneNotSupportedException e) { 
        } 
        return o; 
    }
}
