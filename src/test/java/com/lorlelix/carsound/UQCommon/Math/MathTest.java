package com.lorlelix.carsound.UQCommon.Math;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathTest {
    static final double E = 1e-9;

    // Moving windows (first value fills, rounding, ring wrap, growing divisor), vector extremes
    @Test
    public void accumulators() {
        // Window of 2: the first value 3 stands alone, (3+4)/2 = 3.5 rounds to 4, and (4+10)/2 =
        // 7.
        CMovingAverage a = new CMovingAverage(2);
        assertEquals(3, a.Calc(3));
        assertEquals(4, a.Calc(4)); // 7 over 2 rounds to 4
        assertEquals(7, a.Calc(10)); // 10 replaces the oldest 3
        // Window of 3 with a divisor that grows: (3+6)/2 = 4.5, then (3+6+9)/3, then (6+9+12)/3 =
        // 9.
        CMovingAverageD d = new CMovingAverageD(3);
        d.Calc(3);
        assertEquals(4.5, d.Calc(6), E);
        d.Calc(9);
        assertEquals(9, d.Calc(12), E);
        assertEquals(3, new CMovingStd(2).Calc(10)); // averaged against the zeros it starts with
        CVectorSumAvg v = new CVectorSumAvg();
        v.Calc(new double[]{3, 0, 0});
        v.Calc(new double[]{-5, 1, 0});
        v.Calc(new double[]{1, 4, 4});
        // GetMax keeps the longest vector: the length of {1,4,4} is about 5.74, against about 5.10
        // for {-5,1,0}. GetMaxIndependence keeps the largest magnitude in each component.
        assertArrayEquals(new double[]{1, 4, 4}, v.GetMax(), E);
        assertArrayEquals(new double[]{-5, 4, 4}, v.GetMaxIndependence(), E);
    }

    // Least-squares fits agree on y = 1,3,5,8 (a 2.3, b 0.8) and on their error measures
    @Test
    public void leastSquares() {
        // With x = 0..3, the means are 1.5 and 4.25, and a = 11.5 / 5 = 2.3, b = 4.25 − 2.3 × 1.5
        // = 0.8. The residuals are 0.2, −0.1, −0.4 and 0.3, and their squares sum to 0.3.
        double[] y = {1, 3, 5, 8};
        Theleastsquaremethod t = new Theleastsquaremethod();
        t.train(y);
        assertEquals(2.3, t.a, E);
        LSE l = new LSE();
        l.train(y);
        assertEquals(Math.sqrt(0.3) / 4.25 / 3, l.std(), E);
        assertArrayEquals(new double[]{0.2, -0.1, -0.4, 0.3}, l.ClearDC(), E);
        l.train(new double[]{2, 4, 6}); // a second training fits its own data alone
        assertEquals(2, l.a, E);
        LSEY ly = new LSEY(5);
        for (double v : y) ly.Train(v);
        ly.Calc();
        assertEquals(0.8, ly.b, E);
        assertEquals(Math.sqrt(0.3) / 4.25 / 4, ly.Std(), E);
        ly.Train(11); // Calc again over 1,3,5,8,11 counts each sample once
        ly.Calc();
        // With x = 0..4, the means are 2 and 5.6, and a = 25 / 10 = 2.5.
        assertEquals(2.5, ly.a, E);
        CMovingLSE m = new CMovingLSE(4);
        for (double v : y) m.Push(v);
        m.Calc();
        assertEquals(2.3, m.a, E);
        assertEquals(Math.sqrt(0.3) / 4, m.Std(), E);
        // Index 2 holds the largest residual in absolute value, −0.4.
        assertEquals(2, m.MaxBiaseIdx());
        m.Push(11); // wraps into slot 0, but x follows arrival: the fit is of 3,5,8,11
        m.Calc();
        // The mean of 3, 5, 8 and 11 is 6.75, and a = 13.5 / 5 = 2.7.
        assertEquals(2.7, m.a, E);
    }

    // Curve segment runs within the step threshold, their correlation and spread, over the run alone
    @Test
    public void curveSegment() {
        // The steps are 1, 1, 8, 1, 1, 1 and −8. With threshold 1 the runs are samples 0–2 and
        // 3–6, so the longest spans [3, 7).
        double[] x = {0, 1, 2, 10, 11, 12, 13, 5};
        CCurveSegment c = new CCurveSegment(10, 1.0), neg = new CCurveSegment(10, 1.0);
        for (double v : x) {
            c.Calc(v);
            neg.Calc(-v);
        }
        assertEquals(3, c.MaxLenIdx1());
        assertEquals(7, c.MaxLenIdx2());
        assertEquals(3, c.Corr(c, 0));
        assertEquals(2, c.Corr(c, 1)); // sample 7 jumped, so its step counts as none
        assertEquals(0, c.Corr(neg, 0));
        assertEquals(Math.sqrt(1.25), c.stddev(), E); // of 10, 11, 12, 13
        CCurveSegment toEnd = new CCurveSegment(4, 1.0);
        for (double v : new double[]{0, 1, 2, 3}) toEnd.Calc(v);
        assertEquals(1, toEnd.PCorr(toEnd), E); // a run up to the last sample
    }

    // MathFunc's peaks, peak areas, deviation, correlation, percentage, time text
    @Test
    public void mathFunc() {
        double[] x = {0.1, 0.13, 0.02, 0.3, 0.1, 0.12, 0.005, 0.008, 0};
        // 0.13 is not 0.04 over the minimum 0.1; 0.008 is under the 0.01 noise floor
        assertArrayEquals(new int[]{3, 5}, MathFunc.FindPeaks(x));
        double[] hill = {0, 0.1, 0.3, 0.2, 0.1, 0.5};
        assertEquals(0.3, MathFunc.PeakRightArea(hill, 2), E);
        // Right of the peak, 0.2 + 0.1 is counted until the rise to 0.5. The whole area is 0.1 +
        // 0.3 + 0.2 + 0.1 = 0.7.
        assertEquals(0.7, MathFunc.PeakArea(hill, 2), E);
        // the base peak 40 leads the sequence; 60 is near a multiple of 20, 73 is not
        assertArrayEquals(new int[]{40, 60}, MathFunc.ExtractPeaksSeq(hill, new int[]{40, 60, 73}, 0, 10));
        PeaksComparator pc = new PeaksComparator(new double[]{2, 5, 2}); // descending, ties equal
        assertEquals(0, pc.compare(0, 2));
        assertTrue(pc.compare(1, 0) < 0);
        assertEquals(Math.log(2), MathFunc.Entropy(new double[]{1, 0, 1}, 2), E); // empty bin adds 0
        // The mean is 5 and the squared deviations sum to 32; the result divides by n − 1 = 7.
        assertEquals(Math.sqrt(32 / 7.0), MathFunc.stdev(new double[]{2, 4, 4, 4, 5, 5, 7, 9}, 5), E);
        // Over indexes 0 to 4 this is 20 / 5 = 4.
        assertEquals(4, MathFunc.Avg(new double[]{1, 2, 3, 4, 10}, 0, 5), E);
        double[] a = {1, 2, 3, 4};
        assertEquals(1, MathFunc.CorrPearson(a, new double[]{8, 6, 4, 2}, 0, 4), E);
        assertEquals(0.8, MathFunc.CorrPearson(a, new double[]{1, 3, 2, 4}, 0, 4), E);
        assertEquals(0, MathFunc.CorrPearson(a, new double[]{1, -1, -1, 1}, 0, 4), E);
        // 1 of 3 is 33 percent; the fraction is dropped.
        assertEquals(33, MathFunc.P100(1, 3));
        long t = MathFunc.TimeStr2Date("20200102030405_006").getTime();
        // The round trip keeps the milliseconds, "006" becoming ".006".
        assertEquals("20200102030405.006", MathFunc.LongTime2Str(t, ""));
    }
}
