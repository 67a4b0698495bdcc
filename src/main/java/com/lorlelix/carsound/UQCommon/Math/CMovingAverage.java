package com.lorlelix.carsound.UQCommon.Math;

/**
 * Keeps a circular window of integer samples with a running integer sum and returns a rounded mean
 * after each push. The first Calc fills every slot with its value, so the average starts at that
 * value instead of ramping up from zeros. LastSumWin holds the sum from before the latest push.
 */
public class CMovingAverage {
    int[] Data = null;
    int SumWin = 0;
    int LastSumWin = 0;
    int Value = 0;
    int Idx = 0;
    int SumSE = 0;
    int IdxMSE = 0;
    int Num = 0;

    public CMovingAverage(int MaxNum) {
        Data = new int[MaxNum];

    }

    public int Calc(int v) {
        if (Num == 0) {
            for (int i = 0; i < Data.length; i++)
                Data[i] = v;

            SumWin = (v) * Data.length;
            LastSumWin = (v) * Data.length;
        }

        Num += 1;
        return CalcImpl(v);
    }

    int CalcImpl(int v) {
        int sumw = SumWin;
        // Subtracts the oldest slot before it is overwritten. Integer sums stay exact, but a large
        // value times the window size can overflow int.
        SumWin += -Data[Idx] + v;
        LastSumWin = sumw;


        Data[Idx] = v;
        Idx += 1;
        Idx = (Idx >= Data.length) ? (0) : (Idx);
        return (AvgInt());
    }

    int SumWind() {
        return (SumWin);
    }

    double AvgDouble() {
        return (SumWin + Data.length / 2) / (double) (Data.length);
    }

    public int AvgInt() {
        // Adds half the window length to round non-negative sums: a sum of 10 over 4 slots gives
        // (10+2)/4 = 3.
        return (SumWin + Data.length / 2) / (Data.length);
    }

    public int GetNum() {
        return Num;
    }

    public int GetDataNum() {
        return Data.length;
    }

    double LastAvgDouble() {
        return (LastSumWin) / (double) (Data.length);
    }


    public int GetMax() {
        int max = Integer.MIN_VALUE;
        int count = Math.min(Num, Data.length);
        for (int i = 0; i < count; i++)
            max = Math.max(max, Data[i]);

        return (max);
    }
}
