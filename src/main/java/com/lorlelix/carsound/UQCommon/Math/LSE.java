/*
 * Fits y = a*x + b by ordinary least squares over the first num pairs, where num is the shorter
 * array's length. train copies both arrays into _x and _y and then computes the sums and
 * coefficients. predict, ClearDC, std and yavg read those saved arrays and sums, so each needs an
 * earlier train call.
 */
package com.lorlelix.carsound.UQCommon.Math;

import java.util.ArrayList;

/**
 * Least-squares line y = a*x + b. Each training starts the sums afresh.
 */
public class LSE
{
    public double a;
    public double b;

    private int num;

    public double[] _y;
    public double[] _x;

    public LSE()
    {
        xysum = 0;
        xsum = 0;
        ysum = 0;
        x2sum = 0;
    }


    public void train(double[]  y)
    {
	    // The single-array form uses the indices 0..n-1 as x.
	    double[]  x = new double[y.length];
	    for (int i = 0; i < x.length; i++)
		    x[i] = i;

	    train(x,y);
    }

    public void train(double[]  x,double[]  y)
    {
	    _x = x.clone();
        _y = y.clone();

        num = x.length < y.length ? x.length : y.length;
        calCoefficientes(x, y);
    }

    double xysum;
    double xsum;
    double ysum;
    double x2sum;
    public void calCoefficientes(double[]  x, double[]  y)
    {
        xysum = xsum = ysum = x2sum = 0;
        for (int i = 0; i < num; i++)
        {
            xysum += x[i] * y[i];
            xsum += x[i];
            ysum += y[i];
            x2sum += x[i]*x[i];
        }

        // For y = 1,3,5 at x = 0,1,2, the slope is (3*13 - 3*9)/(3*5 - 9) = 2 and b = 3 - 2 = 1.
        // Fewer than two distinct x values make the denominator zero.
        a = ((num * xysum) - (xsum * ysum)) / (((num * x2sum) - (xsum * xsum)));
        b = (ysum / num) - (a * xsum / num);
    }

    public double predict(double x)
    {
        return a * x + b;
    }

    public double[] ClearDC()
    {
	    // Uses index i as x rather than _x. It changes _y in place, so a second call subtracts the
	    // line again.
	    for (int i= 0;i<num;i++)
		    _y[i] -= predict(i);

	    return _y;
    }

    public double std()
    {
	    double error = 0;
	    for (int i = 0; i < _y.length; i++)
	    {
		    double e = predict(_x[i]);
		    double err = (_y[i] - e);
		    error += (err * err); 
	    }
	    // Divides the root of the squared residual sum by the absolute mean of y and by the length
	    // minus 1.
	    return Math.sqrt(error) / Math.abs(yavg()) / (_y.length - 1);
    }

    public double yavg(){return ysum / num;}

    public static double[]  toArray(ArrayList<Double> vv)
    {
	    double[]  v = new double[vv.size()];
	    for (int i= 0; i < v.length; i++)
		    v[i] = vv.get(i);

	    return v;
    }
}
