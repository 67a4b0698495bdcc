/*
 * Records a bounded series of samples and, for each one, the length of the run of steps within a
 * threshold that ends there. The index that MathFunc.FindMax picks from ValidList marks the end of
 * the longest run, and the run's start and end bound the range that the comparison and deviation
 * methods use. Two segments are compared only when they hold the same number of samples; otherwise
 * the correlation methods return 0. Calc must fill the series before these ranges mean anything.
 */
package com.lorlelix.carsound.UQCommon.Math;

public class CCurveSegment
{
    public double[] Data;
    double[] Diff;
    /**
     * Per sample, the number of consecutive in-threshold steps ending there; a 0 marks where a run
     * restarts.
     */
    int[] ValidList;
    double MaxDiff;
    int Num = 0;
    double Last = 0;


    public CCurveSegment(int MaxNum, double threshold)
    {
        Data = new double[MaxNum];
    	Diff = new double[MaxNum];
    	ValidList = new int[MaxNum];
    	MaxDiff = threshold;
    }

    public void Calc(double v)
    {
        int consistence = 0;

        // Samples beyond capacity are dropped, and Num stops at Data.length.
        if (Num >= Data.length)
            return;

        Data[Num] = v;

        double diff;
        if (Num <= 0) {
	        diff = 0;
	        consistence = 0;
	    }
        else
        {
	        diff = v - Last;
	        // This extends the previous run: with ValidList[Num-1] = 2 and a step within MaxDiff,
	        // this sample gets 3.
	        consistence = ValidList[Num - 1] + 1;
	    }

        if (Math.abs(diff) <= MaxDiff)
        {
	        ValidList[Num] = consistence;
	        Diff[Num] = diff;
	    }
        else
        {
	        // A jump larger than MaxDiff breaks the run, and its step is stored as 0, so Corr
	        // never counts it.
	        ValidList[Num] = 0;
	        Diff[Num] = 0;
	    }

        // Last keeps the raw value even after a jump, so the next step is measured from it.
        Last = v;
        Num += 1;
    }

    public int MaxLenIdx2()
    {
        int peak = MathFunc.FindMax(ValidList);
        // This is the exclusive end of the longest run, one past its last sample.
        return peak+1;
    }

    public int MaxLenIdx1()
    {
        int peak = MathFunc.FindMax(ValidList);
        // For a peak at index 7 with count 3 this gives 4, and MaxLenIdx2 gives 8, covering
        // samples 4..7.
        return (peak - ValidList[peak]);
    }

    public int MaxLen()
    {
        int peak = MathFunc.FindMax(ValidList);
        return ValidList[peak];
    }

    int GetAvgDiff(int i)
    {
        double diff = 0;
        // sum with both neighbours when they exist
        if (i > 0 && i < Num - 1)
	        diff += Diff[i - 1] + Diff[i] + Diff[i + 1];
        else
	        diff = Diff[i];

        // The three-step sum is truncated toward zero, so a sum such as 0.6 becomes 0 and fails
        // CorrAvg's positive-product test.
        return (int)diff;
    }

    public int CorrAvg(CCurveSegment cmp, int m)
    {
        int corr = 0;
        if (Num != cmp.Num)
	        return corr;

        int idx1 = MaxLenIdx1();
        int idx2 = MaxLenIdx2();

        for (int i = idx1; i < idx2; i += 1)
        {
	        int j = i + m;
	        if (j >= 0 && j < cmp.Num)
	        {
				// A pair counts only when both smoothed steps have the same nonzero sign; index j
				// is i shifted by m in cmp.
				if (GetAvgDiff(i) * cmp.GetAvgDiff(j)>0)
		        corr += 1;
	        }
        }

	    return corr;
    }

    public int Corr(CCurveSegment cmp, int m)
    {
        int corr = 0;
        if (Num != cmp.Num)
	        return corr;

        int idx1 = MaxLenIdx1();
        int idx2 = MaxLenIdx2();

        for (int i = idx1; i < idx2; i += 1)
        {
	        int j = i + m;
	        if (j >= 0 && j < cmp.Num)
	        {
				if (Diff[i] * cmp.Diff[j] > 0)
		        corr += 1;
	        }
        }
	    return corr;
    }

    public double PCorr(CCurveSegment cmp)
    {
        double pcorr = 0;
        if (Num != cmp.Num )
	        return pcorr;

        int idx1 = MaxLenIdx1();
        int len = MaxLenIdx2() - idx1;

	    // The Pearson correlation covers this segment's longest run and the same indices in cmp's
	    // data.
	    pcorr = MathFunc.CorrPearson(Data, cmp.Data, idx1,len);
        return pcorr;
	}

    public double stddev()
    {
        int idx1 = MaxLenIdx1();
        int idx2 = MaxLenIdx2();
        // The mean and deviation cover only the samples in the longest run.
        double me = MathFunc.Avg(Data, idx1, idx2);
 	    return MathFunc.stdev(Data, idx1, idx2, me);
    }
}
