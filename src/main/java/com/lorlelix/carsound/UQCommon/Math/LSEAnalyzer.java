package com.lorlelix.carsound.UQCommon.Math;

/**
 * Pushes each value into a moving least-squares window, and once it holds N values, refits the
 * line and finds the largest residual.
 */
public class LSEAnalyzer {
    int N = 5;
    int M = 200;
    CMovingLSE Lse;
    public LSEAnalyzer(int n, int m) {
        Lse = new CMovingLSE(N);
        if (n >= 5 && n <= m) {
            N = n;
            M = m;
        }
    }

    public void Calc(double v) {
        Lse.Push(v);

        if (Lse.GetNum() < N)
            return;

        Lse.Calc();

        Lse.MaxBiase();

    }
}
