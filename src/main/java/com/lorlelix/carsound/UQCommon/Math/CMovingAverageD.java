package com.lorlelix.carsound.UQCommon.Math;

/**
 * Keeps a circular window of doubles with a running sum, where N counts the valid samples and is
 * at most DATANUM. Calc writes slot Num % DATANUM, so slots fill from 0 upward and then wrap.
 * Until the window wraps, averages divide by the number of pushes rather than the full window.
 */
public class CMovingAverageD implements Cloneable {
    public int DATANUM;
    private double[] Data;
    double Sum;
    int Num;
    int N;
    void Init()
    {
	    Data = null;
	    Sum = 0;
	    Num = 0;
	    // N starts at 1 so that GetAvg on an empty window returns 0 instead of dividing by zero.
	    N=1;
    }
    public void Clear()
    {
	    // Only slots that can have been written are zeroed.
	    int l = Math.min(N,DATANUM);
	    Sum = 0;
	    Num = 0;
	    N=1;
	    for(int i=0;i<l;i++)
		    Data[i]=0;
    }

    public CMovingAverageD(int size) {
        Init();
        DATANUM = size;
        Data = new double[DATANUM];
        for (int i= 0;i<DATANUM;i++) {
        	
        	Data[i]= 0.0;
        }
    }

    public double Calc(double v)
    {
	    // With DATANUM 3, the fourth push lands in slot 0 and removes the first value from Sum,
	    // while N stays 3.
	    int k = Num % DATANUM;
	    Sum -= Data[k];
	    Data[k] = v;
	    Sum +=v;
	    Num++;
	    N = Math.min(DATANUM, Num);

	    return Sum / N;
    }

    public int GetNum(){return N;}

    public int size() {
        return Data.length;
    }

    public double GetAvg()
    {
	    return  Sum / N;
    }

    public double GetSum(){return Sum;}

    public double GetMax()
    {
	    double max = -Double.MAX_VALUE;
	    // Scans slots 0..N-1; after a wrap this is the whole window.
	    for (int i = 0; i < N; i++)
		    max = Math.max(max, Data[i]);

	    return max;
    }
    public double GetStd()
    {
	    double me = Sum / N;
	    // Deviation over the N values written so far, the same ones the mean covers.
	    return MathFunc.stdev(MathFunc.CutArray(Data, N), me);	    
    }

	public double GetLastIdx() {
		return Num;
	}

	public double Get(int i) {
		// The index wraps modulo DATANUM, and a negative i gives a negative index, which throws.
		return Data[i%DATANUM];
	}
}
