package com.lorlelix.carsound.UQCommon.Math;

/**
 * Least-squares line through the moving window, with x taken as the buffer slot index 0..N-1.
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

    public void Calc()
    {
	    int num = Avg.GetNum();
        double ysum = Avg.GetSum();

        double xysum =0;
	    double xsum = 0;
	    double x2sum = 0;

        for (int i= 0;i<num;i++)
        {
            // After the window wraps, slot order is not time order, so x follows storage position
            // rather than arrival.
            xysum += Avg.Get(i) * i;
            xsum += i;
            x2sum += (double) i * i;
        }

        // With one sample the denominator is 0 and the slope becomes NaN or infinite.
        a = (num * xysum - xsum * ysum) / (double)(num * x2sum - xsum * xsum);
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
		    double fit = Predict((double)i);
		    double err = (Avg.Get(i) - fit);
		    sum += err * err;  
	    }
	    // Root of the summed squared error divided by num, not the square root of the mean.
	    return Math.sqrt(sum)/num;
    }

    public double SEGA()
    {
	    return Std() / (double)Avg();
    }

    public double Avg() {
        return Avg.GetAvg();
    }

    public double MaxBiase()
    {
        int idx = MaxBiaseIdx();
        return (Math.abs(Avg.Get(idx) - Predict(idx)));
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
		    double bias = Math.abs(Avg.Get(i)-Predict(i));
		    if (bias > err)
		    {
			    idx = i;
			    err = bias;
		    }
	    }
	    return idx;
    }
}
