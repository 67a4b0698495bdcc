/*
 * Holds one motion analysis result and classifies it against thresholds given as fractions of
 * gravity. The static tests divide each measure by G, which is floored at 9.8, and the instance
 * methods apply them to this object's own fields.
 */
package com.PrisaTro;

public class CCalcResultMotion implements Cloneable
{
	final static double Threshold_Running = 0.05;     
	final static double Threshold_Stopping = 0.002;

	public final static double Threshold_DianBo = 0.08;
	
	public final static double Threshold_XYD = 0.3;
	public final static double Threshold_XYD_L = 0.2;
	
	public final static double Threshold_HLevel = 0.3;
	public final static double Threshold_LLevel = 0.18;
	public final static double Threshold_RZ = 0.1;	
	
	public static boolean IsDianBo(double instant, double g) {
		if (instant / G(g) >= Threshold_DianBo)
			return true;
		
		return false;
	}
	
	/**
	 * One quiet axis is enough; z is allowed twice the threshold. With g=9.8, xstd=0.01 gives
	 * 0.00102 < 0.002, so stopping.
	 */
	public static boolean IsStopping(double xstd, double ystd, double zstd, double g) {
		double GG = G(g);
		
		if (xstd/GG < Threshold_Stopping)
			return true;
		if (ystd/GG < Threshold_Stopping)
			return true;
		if (zstd/GG < Threshold_Stopping * 2)
			return true;
		
		return false;
	}

	
	/**
	 * Needs not stopping and every axis above threshold, z above twice it; with g=9.8, stds of
	 * 0.6, 0.6 and 1.0 give 0.061, 0.061 and 0.102, so running. Values between the two bands
	 * report neither state.
	 */
	public static boolean IsRunning(double xstd, double ystd, double zstd, double g) {
		
		if (IsStopping(xstd, ystd, zstd, g))
			return false;		
		
		double GG = G(g);
		if (xstd/GG > Threshold_Running
				&& ystd/GG > Threshold_Running
				&& zstd/GG > Threshold_Running * 2)
			return true;
		
		return false;
	}
	
	public boolean IsStopping() {
		return IsStopping(this.xstd, this.ystd, this.zstd, G());
	}
	
	public double G() {
		return Math.max(g, 9.8);
	}
	/**
	 * The floor keeps a zero or small g from inflating the ratios or dividing by zero.
	 */
	private static double G(double g) {
		return Math.max(g, 9.8);
	}
	
	public boolean IsRunning() {
		return IsRunning(this.xstd, this.ystd, this.zstd, G());
	}
		
    @Override
    public Object clone() { 
        Object o = null; 
        try { 
            o = super.clone(); 
        } catch (CloneNotSupportedException e) { 
        } 
        return o; 
    }	
	
	
	public double g = 9.8;
	public double x = 0;
	public double y = 0;
	public double z = 0;
	public double xd = 0;
	public double yd = 0;	
	public double zd = 0;
	public double tilt = 0;
	public double xstd = 0;
	public double ystd = 0;
	public double zstd = 0;
	public double rx = 0;
	public double ry = 0;
	public double rz = 0;
	public boolean InHand = false;

	public boolean IsDianSha = false;
	public boolean IsJiSha = false;
	public boolean IsJiWangH = false;
	public boolean IsJiWangL = false;
	public boolean IsJiaSu = false;
	
	public boolean IsDianBo = false;
	
	public boolean IsDunCuoH = false;
	public boolean IsDunCuoL = false;
	public double xd01 = 0;
	public double yd01 = 0;
	public double zd01 = 0;
	public double xd0x = 0;
	public double yd0x = 0;
	public double zd0x = 0;

	public boolean IsXYD() {
		double Value = Math.sqrt(xd * xd + yd * yd);
		
		// Compares the horizontal magnitude with 0.3·G; xd=2 and yd=2.2 give about 2.97 against
		// 2.94, so true.
		if (Value >= G() * Threshold_XYD)
			return true;
		
		return false;
	}
}
