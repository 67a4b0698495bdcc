/*
 * Mutable data record for one audio calculation result, cloneable as a field-by-field copy.
 */
package com.PrisaTro;

public class CCalcResultWav implements Cloneable {
	public int RPM = 0;
	public double SNR2 = 0;
	public double SNR3 = 0;
	public int MainOrder1 = 0;	//主要阶次
    public int CylinderNum = 0;
    public int RPM2 = 0;
    public double MicTest = 0;
    
    @Override
    public Object clone() { 
        Object o = null; 
        try { 
            o = super.clone(); 
        } catch (CloneNotSupportedException e) { 
            ;
        } 
        return o; 
    }
    
    /**
     * Zeroes the results but leaves CylinderNum unchanged.
     */
    void Init() {
    	RPM = 0;
        SNR2 = 0;
        SNR3 = 0;
        MainOrder1 = 0;
        RPM2 = 0;
        MicTest = 0;
    }
}
