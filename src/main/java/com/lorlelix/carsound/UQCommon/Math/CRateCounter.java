package com.lorlelix.carsound.UQCommon.Math;

/**
 * Counts trials in Sum and successes in Num to give the success fraction. Add builds a new
 * counter, while Merg adds another counter into this one.
 */
public class CRateCounter {

    private int Sum = 0;
    private int Num = 0;

    public static CRateCounter Add(CRateCounter r1, CRateCounter r2) {
        CRateCounter r = new CRateCounter();
        r.Sum = r1.Sum + r2.Sum;
        r.Num = r1.Num + r2.Num;
        return r;
    }

    public void Clear() {
        Sum = 0;
        Num = 0;
    }

    public void Calc(boolean b) {
        Sum += 1;
        if (b) Num += 1;
    }

    public int GetSum() {
        return Sum;
    }

    public int GetNum() {
        return Num;
    }

    public double GetRate() {
        // Returns 0 before any trial instead of dividing by zero.
        return (Sum == 0) ? (0) : ((double) Num / Sum);

    }

    public int GetPersentage100() {
        // The percentage is truncated: 2 successes in 3 trials gives 66.
        return Sum == 0 ? 0 : Num * 100 / Sum;
    }
    public void Merg (CRateCounter v){Sum+=v.Sum;Num+=v.Num;}

}
