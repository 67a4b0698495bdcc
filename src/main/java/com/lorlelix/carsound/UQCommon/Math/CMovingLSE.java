package com.lorlelix.carsound.UQCommon.Math;

/**
 * Least-squares line through the moving window, with x the time order 0..N-1, oldest first.
 */
public class CMovingLSE
{
    public double a = 0;
    public double b = 0;
    CMovingAverageD Avg;

    public CMovingLSE(int num)
    {
	    Avg = new CMovingAverageD(num);
    }
    public void Push(double y)
    {
	    Avg.Calc(y);
    }

    /**
     * The i-th value of the window, oldest first; the added size keeps the slot index non-negative
     * before the first push.
     */
    double At(int i)
    {
	    return Avg.Get((int) Avg.GetLastIdx() + Avg.size() - Avg.GetNum() + i);
    }

    public void Calc()
    {
	    int num = Avg.GetNum();
        double ysum = Avg.GetSum();

        double xysum =0;
	    double xsum = 0;
	    double x2sum = 0;

        for (int i= 0;i<num;i++)
        {
            // x counts from the oldest value in the window, so it follows arrival after a wrap.
            xysum += At(i) * i;
            xsum += i;
            x2sum += (double) i * i;
        }

        // With one sample the denominator is 0, so the line is flat through that sample.
        a = num < 2 ? 0 : (num * xysum - xsum * ysum) / (num * x2sum - xsum * xsum);
        b = ysum / num - a * xsum / num;
    }

    public double Predict(double x)
    {
        return a * x + b;
    }

    public int GetNum(){return Avg.GetNum();}

    public double Std()
    {
	    int num = GetNum();
	    double sum = 0;
	    for (int i = 0 ; i < num; i++)
	    {
		    double fit = Predict(i);
		    double err = (At(i) - fit);
		    sum += err * err;  
	    }
	    // Root of the summed squared error divided by num, not the square root of the mean.
	    return Math.sqrt(sum)/num;
    }

    public double SEGA()
    {
	    return Std() / Avg();
    }

    public double Avg() {
        return Avg.GetAvg();
    }

    public double MaxBiase()
    {
        int idx = MaxBiaseIdx();
        return (Math.abs(At(idx) - Predict(idx)));
    }
    /**
     * Returns the first index with the largest absolute residual, or 0 when all residuals are 0.
     */
    public int MaxBiaseIdx()
    {
	    double err=0;
	    int idx=0;
	    int num = GetNum();
	    for (int i = 0; i < num; i++)
	    {
		    double bias = Math.abs(At(i)-Predict(i));
		    if (bias > err)
		    {
			    idx = i;
			    err = bias;
		    }
	    }
	    return idx;
    }
}
