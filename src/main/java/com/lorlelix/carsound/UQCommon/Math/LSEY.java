package com.lorlelix.carsound.UQCommon.Math;

/**
 * Least-squares fit of y = a*x + b, where x is the sample index.
 */
public class LSEY {

	public double a;
	public double b;

	/**
	 * Fixed capacity; pushing more than max_n samples overflows the array.
	 */
	public LSEY(int max_n)
	{
		num = 0;
			y = new double[max_n];		
	}

	public int num = 0;
	public double[] y; 

	public void Train(double y_in)
	{
		y[num]=y_in;
		num++;
	}

	double sumy=0,sumx=0,sumxy=0,sumx2=0;
	/**
	 * The sums start afresh on each call, so Calc may follow more Train calls.
	 */
	public void Calc() {
		sumy = sumx = sumxy = sumx2 = 0;
		for (int i = 0; i < num; i++) {
			sumxy += y[i]* i;
			sumx  += i   ;
			sumy  += y[i];
			sumx2  += i*i;
		}
		double slope = ((num * sumxy) - (sumx * sumy)) / (((num * sumx2) - (sumx * sumx)));
		b = (sumy / num) - (slope * sumx / num);
		a = slope;
	}

	public double Predict(double idx) {
		return a * idx + b;
	}

	/**
	 * Residuals after the fit, in a new array; y itself is left unchanged.
	 */
	public double[] ClearDC() {	
		double[] ret = new double[num];
		for (int i = 0; i < num; i++) {
			ret[i] = y[i] - Predict(i);
		}
		return ret;
	}

	public double Std() {

		double error = 0;
		for (int i = 0; i < num; i++) {
			double e = Predict(i);
			double err = (y[i] - e);
			error += (err * err);
		}
		// Root of the summed squared error, divided by |mean| and by num.
		return Math.sqrt(error) / Math.abs(Avg()) / num;
	}

	public double Avg() {
		return sumy / num;
	}
}
