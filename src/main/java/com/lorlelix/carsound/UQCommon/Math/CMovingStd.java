package com.lorlelix.carsound.UQCommon.Math;

/**
 * Estimates a moving integer mean and standard deviation with two CMovingAverage windows, one of
 * raw samples and one of squared deviations from the mean just computed. The constructor pushes
 * maxnum zeros, so both windows start full of zeros and are already full.
 */
public class CMovingStd
{
    CMovingAverage Avg = null;
    CMovingAverage Std = null;

    public CMovingStd(int maxnum)
    {
        Avg = new CMovingAverage(maxnum);
        Std = new CMovingAverage(maxnum);
        for (int i = 0 ; i < maxnum;i++)
        {
            Avg.Calc(0);
            Std.Calc(0);
        }
    }

    public int Calc(int v)
    {
        int avg = Avg.Calc(v);
        int v2 = v - avg;
        // v2 * v2 uses int arithmetic, so a deviation above 46340 in magnitude overflows.
        int avg2 = Std.Calc(v2 * v2);

        return (int)Math.sqrt(avg2);
    }
    public void CalcVoid(int v)
    {
        int avg = Avg.Calc(v);
        int v2 = v - avg;
        Std.Calc(v2 * v2);
    }

    public boolean Check(int v, int k) {
        int std = Calc(v);
        int avg = GetAvg();
        // v is pushed before the test, so the mean and spread already include it. With mean 10,
        // std 2 and k 3, only v above 16 is flagged.
        return (v > avg + std * k);
    }
    public int GetAvg(){return Avg.AvgInt();}
    public int GetStd() {
        return (int) Math.sqrt(Std.AvgDouble());
    }

    public int GetMax() {
        return Avg.GetMax();
    }
}
