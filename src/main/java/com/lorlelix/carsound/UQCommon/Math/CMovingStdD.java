package com.lorlelix.carsound.UQCommon.Math;

/**
 * Tracks a moving mean and deviation of doubles with one CMovingAverageD of the samples and one of
 * each sample's squared deviation from the window mean after it is added. GetStd is the square
 * root of the mean of those squares, and GetSegma divides that by the mean.
 */
public class CMovingStdD
{
    CMovingAverageD Avg = null;
    CMovingAverageD Std = null;

    public CMovingStdD(int maxnum) {  Avg = new CMovingAverageD(maxnum);Std = new CMovingAverageD(maxnum);    }

    public double Calc(double v)
    {
	    CalcVoid(v);
	    return (GetStd());
    }

    public void CalcVoid(double v)
    {
	    double avg = Avg.Calc(v);
	    double v2 = v - avg;
	    Std.Calc(v2 * v2);
    }

    /**
     * Like Calc, this adds v first, so the threshold avg + k*std already includes it.
     */
    public boolean Check(double v,int k){double std = Calc(v);double avg = GetAvg(); return (v > (avg + std * k));}

    public double GetAvg() {
        return Avg.GetAvg();
    }

    public double GetStd() {    return Math.sqrt(Std.GetAvg()); }

    public double GetMax() {
	    return Avg.GetMax();
	    }

    /**
     * A zero mean gives infinity or NaN here.
     */
    public double GetSegma(){return (GetStd() / GetAvg());}

    public int GetNum(){return Avg.GetNum();}
    public int size() {
        return Avg.size();
    }
}
