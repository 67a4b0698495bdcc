package com.lorlelix.carsound.UQCommon.Math;

/**
 * Accumulates 3-component vectors: a component-wise sum for the mean, the whole vector with the
 * largest squared length, and for each component the value of largest magnitude with its sign
 * kept. The getters return clones, and Calc stores a clone of v, so callers' arrays and internal
 * state stay separate.
 */
public class CVectorSumAvg
{
    public CVectorSumAvg()
    {
	    Clear();
    }
    void Clear()
    {
	    Sum = new double[3];
	    Num = 0;
	    Max = new double[3];
        MaxIndependence = new double[3];
    }

    /**
     * Gives the squared length; only comparisons use it, so the square root is skipped.
     */
    public static double Distance2(double[]  v)
    {
	    return v[0] * v[0] + v[1] * v[1] + v[2] * v[2];
    }

    public static double[] AddV(double[]  v1, double[] v2)
    {
        return Assign(v1[0] + v2[0], v1[1] + v2[1], v1[2] + v2[2]);
    }


    public void Calc(double[]  v)
    {
        Sum = AddV(Sum,v);
	    // The test is strictly greater, so on a tie the earlier vector stays. Max starts as zeros,
	    // so any nonzero vector replaces it.
	    Max = (Distance2(v) > Distance2(Max)) ? (v.clone()) : (Max);

        // For example, x inputs of -5 then 3 keep -5, because 5 is greater than 3 in magnitude.
        MaxIndependence[0] = (Math.abs(v[0]) > Math.abs(MaxIndependence[0])) ? (v[0]) : (MaxIndependence[0]);
        MaxIndependence[1] = (Math.abs(v[1]) > Math.abs(MaxIndependence[1])) ? (v[1]) : (MaxIndependence[1]);
        MaxIndependence[2] = (Math.abs(v[2]) > Math.abs(MaxIndependence[2])) ? (v[2]) : (MaxIndependence[2]);
	    Num += 1;
    }

    public double[] GetSum() {
        return  Sum.clone();
    }

    int GetNum()
    {
	    return (Num);
    }

    public double[] GetAvg() {
        return
	    (Num == 0) ? Assign(0, 0, 0) : Assign(Sum[0]/Num,Sum[1]/Num,Sum[2]/Num);
    }

    public double[] GetMax()
    {
	    return Max.clone();
    }
    double[] GetMaxIndependence()
    {
	    return MaxIndependence.clone();
    }

    double Sum[];
    int Num;
    double Max[];
    double MaxIndependence[]; // for output

    public static double[] Assign(double x1,double y1,double z1)
    {
        double[] v = new double[3];
        v[0]=x1;
        v[1]=y1;
        v[2]=z1;
        return v;
    }
}
