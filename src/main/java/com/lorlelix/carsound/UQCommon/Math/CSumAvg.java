package com.lorlelix.carsound.UQCommon.Math;

/**
 * Accumulates the sum, count and running maximum of doubles. Add returns a combined new instance,
 * while Merge folds another instance into this one.
 */
public class CSumAvg
{
    /**
     * Max starts at 0, so with only negative inputs GetMax stays 0.
     */
    private double Sum = 0, Max = 0;
    private int Num = 0;

    public static CSumAvg Add(CSumAvg a1, CSumAvg a2)
    {
	    CSumAvg a = new CSumAvg();
	    a.Sum = a1.Sum + a2.Sum;
	    a.Num = a1.Num + a2.Num;
	    a.Max = Math.max(a1.Max, a2.Max);
	    return a;
    }
    public void Clear()
    {
	    Sum = 0;
	    Num = 0;
	    Max = 0;
    }

    public void Calc(double v)
    {
	    Max = (v > Max) ? (v) : (Max);
	    Sum += v;
	    Num += 1;
    }
    public double GetSum() {
        return Sum;
    }

    public int GetNum() {
        return (Num);
    }

    public double GetAvg() {
        // Returns 0 when no values have been added.
        return Num == 0 ? 0 : Sum / Num;
    }

    public double GetMax() {
        return Max;
    }

	public void Merge(CSumAvg sumAvg) {
		Sum += sumAvg.Sum;
		Num+= sumAvg.Num;
		Max = Math.max(Max, sumAvg.Max);
	}
}
