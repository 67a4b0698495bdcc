/*
 * Collects static numeric helpers for one-dimensional signal data: peak detection and grouping,
 * peak area sums, lagged self-correlation, basic statistics, correlation coefficients and
 * date/time formatting. FindPeaks yields peak indexes that PeaksArea, PeaksBalanceCoeff and
 * ExtractPeaksSeq consume, and the area walks depend on GetDoubleSign's ±0.01 dead band. No method
 * keeps shared state; each works only on its arguments, and several return null rather than an
 * empty array when nothing qualifies.
 */
package com.lorlelix.carsound.UQCommon.Math;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * MathFunc，对数学计算相关的公用方法
 *
 */
public class MathFunc {
    double a = Math.PI;

    /**
     * Sorts a in place with any Integer comparator, such as PeaksComparator, which orders indexes
     * by descending data value.
     */
    static void sort(int[] a, Comparator<Integer> c) {
        // 由于Arrays.sort()方法不能排序基本类型，我们就把它变成Integer对象
        // 然后，把Integer对象可以放到Integer[]数组中，再排序
        Integer[] b = new Integer[a.length];
        for (int i = 0; i < a.length; i++) {
            b[i] = a[i];
        }
        Arrays.sort(b, c);
        // 把排序的结果写回a
        for (int i = 0; i < a.length; i++) {
            a[i] = b[i];
        }
    }

    /**
     * With this sample FindPeaks keeps only index 1 (0.2 between two 0.1 values); the later 0.2
     * plateaus fail because the step after them is 0, so ExtractPeaksSeq receives [1] and returns
     * [1].
     */
    public static void TestSuit1() {
        final double Y[] = new double[]{0.1, 0.2, 0.1, 0.2, 0.2, 0.2, 0.1, 0.2, 0.2, 0.2};

        int peaks[] = FindPeaks(Y);
        for (int i = 0; i < peaks.length; i++) {
            ExtractPeaksSeq(Y, peaks, 0, 10);  // 指定输出频率向量
        }
    }

    /**
     * The null return depends only on the two lengths, so every index in sl must still lie inside
     * data.
     */
    static double[] ArrayVal(double[] data, int sl[]) {
        if (data.length < sl.length) {
            return null;
        }
        double y[] = new double[sl.length];
        for (int i = 0; i < y.length; i++) {
            y[i] = data[sl[i]];
        }
        return y;
    }

    /**
     * Returns the first end entries as a new array, but when end exceeds the length it returns tmp
     * itself, so writes to the result then reach the caller's array.
     */
    public static int[] CutArray(int[] tmp, int end) {
        if (end > tmp.length) {
            return tmp;
        }
        int rtn[] = new int[end];
        System.arraycopy(tmp, 0, rtn, 0, rtn.length);
        return rtn;
    }

    public static double[] CutArray(double[] tmp, int end) {
        if (end > tmp.length) {
            return tmp;
        }
        double rtn[] = new double[end];
        System.arraycopy(tmp, 0, rtn, 0, rtn.length);
        return rtn;
    }

    /**
     * 得到峰值点的数值集合
     *
     * @param data  数据集合
     * @param peaks 峰值的sn集合
     * @return 峰值集合
     */
    public static final double[] PeaksArea(double data[], int peaks[]) {
        return ArrayVal(data, peaks);
    }

    /**
     * 得到峰值的平衡系数集合
     *
     * @param data  数据集合
     * @param peaks 峰值的sn集合
     * @return 峰值平衡系数集合
     */
    public static final double[] PeaksBalanceCoeff(double data[], int peaks[]) {
        double rc[] = new double[peaks.length];
        for (int i = 0; i < peaks.length; i++) {
            rc[i] = PeakLeftArea(data, peaks[i]) / PeakRightArea(data, peaks[i]);
        }
        return rc;
    }

    /**
     * 得到峰值的面积
     *
     * @param data  数据集合
     * @param peaks 峰值sn
     * @return 峰值面积
     */
    public static final double PeakArea(double[] data, int peaks) {
        // Example: data [0.5, 0.3, 0.6, 0.2] at index 2 gives 0.6 + 0.3 from the left walk + 0.2
        // from the right walk = 1.1.
        return data[peaks] + PeakLeftArea(data, peaks) + PeakRightArea(data, peaks);
    }

    /**
     * 得到峰值左面的面积
     *
     * @param data  数据集合
     * @param peaks 峰值sn
     * @return 峰值左面的面积
     */
    public static final double PeakLeftArea(double[] data, int peaks) {
        double ad = 0;

        // Adds each left neighbour until one is more than 0.01 above the current point or index 0
        // is reached; steps within ±0.01 keep the walk going, and the peak value itself is not
        // added.
        while (peaks >= 1) {
            if (GetDoubleSign(data[peaks] - data[peaks - 1]) < 0) {
                break;
            }
            ad += data[peaks - 1];
            peaks--;
        }
        return ad;
    }

    /**
     * 得到峰值右面的面积
     *
     * @param data  数据集合
     * @param peaks 峰值sn
     * @return 峰值右面的面积
     */
    public static final double PeakRightArea(double[] data, int peaks) {
        double ad = 0;

        // Mirrors the left walk: continues while the next point is not more than 0.01 above the
        // current one, stopping at the last index.
        while (peaks < data.length - 1) {
            if (GetDoubleSign(data[peaks + 1] - data[peaks]) > 0) {
                break;
            }
            ad += data[peaks + 1];
            peaks++;
        }
        return ad;
    }

    /**
     * 找峰值点：要求在峰值点前后两点皆小于本点，本点增大
     *
     * @param X 被查找峰值点数据
     * @return 峰值位置Sn集合
     */
    public static final int[] FindPeaks(final double X[]) {

        if (X.length < 3) {
            return null;
        }

        // Only the X.length - 2 interior indexes can qualify, so X.length - 1 slots always
        // suffice.
        int tmp[] = new int[X.length - 1];
        int j = 0;

        int baseIdx = 0; // 低基点
        // baseIdx tracks the lowest value in X[0..i] and is updated before any skip, so points
        // below 0.01 still lower the base.
        for (int i = 1; i < X.length - 1; i++) {
            if (X[i] < X[baseIdx]) {
                baseIdx = i;
            }
            if (X[i] < 0.01) {
                continue;
            }
            double tp = X[i] - X[i - 1];
            double t2 = X[i + 1] - X[i];
            // tp > 0 together with tp * t2 < 0 forces t2 < 0, so a flat step right after the rise
            // rejects the point.
            if (tp <= 0) {
                continue;
            }
            if (tp * t2 >= 0.0) {
                continue;
            }
            // For X = [0.1, 0.2, 0.1], index 1 stands 0.1 above the base at index 0 and passes.
            if (X[i] - X[baseIdx] < 0.04) {
                continue;
            }

            tmp[j] = i;
            j++;
        }

        // Input shorter than three also returns null.
        if (j == 0) {
            return null;
        }

        int rc[] = CutArray(tmp, j);
        return rc;
    }

    /**
     * 提取出基频序列
     *
     * @param X       待处理峰值数据向量
     * @param Peaks   峰值序列
     * @param RefIdx  基准峰值在峰值序列中的位置
     * @param period  基频周期
     * @return 基频序列集合
     */
    public static final int[] ExtractPeaksSeq(final double[] X, final int[] Peaks, int RefIdx, int period) {
        // A negative period is clamped to 0, and the halving test below then halves any reference
        // of 2 or more.
        if (period <= 0) {
            period = 0;
        }
        int tmp[] = new int[Peaks.length];
        int seq = 1;
        // Peaks[RefIdx] is the reference; if it is 0, pd stays 0 and the modulo below divides by
        // zero.
        int pd = Peaks[RefIdx];
        tmp[0] = pd;

        // Worked case: Peaks [20, 41, 55], RefIdx 0, period 5: pd becomes 10; 41 is 1 above 40 (1
        // < 2) and is kept, 55 is 5 from both 50 and 60 (not under 4) and is dropped, giving [20,
        // 41].
        if (pd / 2 > period) {
            pd = pd / 2;
        }
        // The loop starts at index 1 whatever RefIdx is, so with a non-zero RefIdx the reference
        // peak is tested again at i == RefIdx.
        for (int i = 1; i < Peaks.length; i++) {

            int t = Peaks[i];
            // Keeps a peak whose distance below or above the nearest multiple of pd is under 2*i,
            // so the tolerance widens with the index. Writes start after the reference in slot 0.
            if (t - ((t / pd) * pd) < i * 2) {
                tmp[seq++] = Peaks[i];
            } else if ((t + pd - 1) / pd * pd - t < i * 2) {
                tmp[seq++] = Peaks[i];
            }

        }
        return CutArray(tmp, seq);
    }

    // Find a element
    static boolean IsPeak(int[] Peaks, int a) {
        for (int i = 0; i < Peaks.length; i++) {
            if (Peaks[i] == a) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the angle of (r, i) in [0, 2π): acos gives 0..π and a negative i reflects it, e.g. r
     * = 0, i = -1 gives 2π - π/2 = 3π/2; r = i = 0 gives NaN from 0/0.
     */
    static double CalcPhase(double r, double i) {
        double d = r / Math.sqrt(r * r + i * i);
        d = Math.acos(d);
        if (i < 0) {
            d = Math.PI * 2 - d;
        }

        return d;
    }


    /**
     * 返回各点位移后的相关系数，经过反复移动，可得到在某个移动模式下的峰值
     *
     * @param X  数据集合
     * @param s1 数据循环起始点
     * @param s2 数据终点
     * @param T  按相关值从大到小记录的位移序号
     * @return 各点自互相关的值向量
     */
    static double[] XCorr(double[] X, int s1, int s2, int[] T) {
        // One slot per lag from s1 through s2, but the loop stops before s2, so the last slot
        // stays 0.
        double[] corr = new double[(s2 - s1 + 1)];

        // Each lag sums X[j] * X[j + w] over the overlap, j up to X.length - w - 1; a lag at or
        // past X.length leaves 0.
        for (int w = s1; w < s2; w++) {
            int index = w - s1;
            corr[index] = 0;
            for (int j = 0; j < X.length; j++) {
                if (j + w >= X.length) {
                    break;
                }
                corr[index] += X[j + w] * X[j];
            }

            // Keeps T in descending corr order: the new index goes before the first entry it ties
            // or beats, later entries shift right and the last drops off. T's starting entries
            // must be valid indexes into corr, and entries naming lags not yet computed read as 0.
            for (int k = 0; k < T.length; k++) {
                if (corr[index] >= corr[T[k]]) {
                    if (corr[index] >= corr[T[k]]) {
                        System.arraycopy(T, k, T, k + 1, T.length - k - 1);    //指针T向右移动
                        T[k] = index;
                    } else {
                        T[k] = index;
                    }

                    break;
                }
            }
        }

        return corr;
    }

    /**
     * 返回各点位移后的相关系数，经过反复移动，可得到在某个移动模式下的峰值
     *
     * @param X  数据集合
     * @param s1 数据循环起始点
     * @param s2 数据终点
     * @param T  按相关值从大到小记录的位移序号
     * @return 各点自互相关的值向量
     */
    static long[] XCorr(int[] X, int s1, int s2, int[] T) {
        long[] corr = new long[(s2 - s1 + 1)];

        for (int w = s1; w < s2; w++) {
            int index = w - s1;
            corr[index] = 0;
            for (int j = 0; j < X.length; j++) {
                if (j + w >= X.length) {
                    break;
                }
                // Each product is computed in int before being added to the long sum; the ranking
                // of T below matches the double overload.
                corr[index] += X[j + w] * X[j];
            }
            for (int k = 0; k < T.length; k++) {
                if (corr[index] >= corr[T[k]]) {
                    System.arraycopy(T, k, T, k + 1, T.length - k - 1);        //指针T向右移动
                    T[k] = index;
                    break;
                }
            }
        }

        return corr;
    }

    //返回峰值的位置
    static final int FindNearstPeak(int[] Peaks, int s) {
        // Expects Peaks ascending: an exact match returns its position, a value strictly between
        // two neighbours returns the closer one with ties going to the later, e.g. [10, 20] with s
        // = 15 returns 1; values outside the range return -1.
        for (int i = 0; i < Peaks.length; i++) {
            if (s == Peaks[i]) {
                return i;
            }

            if (i == Peaks.length - 1) {
                break;
            }

            if (s == Peaks[i + 1]) {
                return i + 1;
            }
            int s1 = s - Peaks[i];
            int s2 = Peaks[i + 1] - s;

            if (s1 > 0 && s2 > 0) {
                if (s2 <= s1) {
                    return i + 1;
                } else {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Natural-log entropy, e.g. [1, 1] with total 2 gives -(2 * 0.5 * ln 0.5) = ln 2 ≈ 0.693.
     */
    static double Entropy(double[] data, double total) {
        double sum = 0;
        // Assumes data sums to total; a zero entry adds nothing, as 0 * log 0 is taken as 0.
        for (int i = 0; i < data.length; i++) {
            double o = data[i] / total;
            double b = o > 0 ? o * Math.log(o) : 0;
            sum += b;
        }

        return -sum;
    }

    public static Date TimeStr2Date(String st) {

        // An underscore anywhere selects the underscore pattern; a parse failure returns null
        // instead of throwing.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
        if (st.contains("_")) {
            fmt = new SimpleDateFormat("yyyyMMddHHmmss_SSS");
        }

        try {
            return fmt.parse(st);
        } catch (ParseException e) {
        }

        return null;
    }

    public static String LongTime2Str(long ti, String fmtStr) {
        // ti is milliseconds since the epoch, formatted in the default time zone.
        if (fmtStr.isEmpty()) {
            fmtStr = "yyyyMMddHHmmss.SSS";
        }
        SimpleDateFormat fmt = new SimpleDateFormat(fmtStr);
        Date d = new Date(ti);
        return fmt.format(d);
    }

    public static double Sum(double[] data) {
        double rc = 0;
        for (int i = 0; i < data.length; i++) {
            rc += data[i];
        }
        return rc;
    }

    public static int FindMax(double[] data) {
        return FindMax(data, data.length);
    }

    /**
     * Returns the first index of the largest value among the first length items; an empty range
     * returns 0 without reading data.
     */
    public static int FindMax(double[] data, int length) {
        int max = 0;
        for (int i = 0; i < length; i++) {
            if (data[i] > data[max]) {
                max = i;
            }
        }

        return max;
    }

    /**
     * Ties keep the earliest index, for max and min alike; an empty array returns 0.
     */
    public static int FindMax(int[] data) {
        int max = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] > data[max]) {
                max = i;
            }
        }

        return max;
    }

    public static int FindMin(int[] data) {
        int min = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] < data[min]) {
                min = i;
            }
        }

        return min;
    }

    public static int FindMin(double[] data) {
        int min = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] < data[min]) {
                min = i;
            }
        }

        return min;
    }

    /**
     * str is applied once per value, so it should hold a single specifier for a double.
     */
    public static void PrintX(String str, double[] data) {
        for (int i = 0; i < data.length; i++) {
            System.out.printf(str, data[i]);
        }
        System.out.printf("\n");
    }

    public static int PrintPlot(double[] data) {
        System.out.printf("plot([");
        for (int i = 0; i < data.length; i++) {
            System.out.printf("%f ", data[i]);
        }

        System.out.printf("]);\n");
        return 0;
    }

    public static double Dot3(float k[], float b[]) {
        double rtn = 0;
        for (int i = 0; i < 3; i++) {
            rtn += (double) k[i] * (double) b[i];
        }

        return rtn;
    }

    /**
     * Sample standard deviation with an n - 1 divisor around the caller's avg, e.g. [1, 3] with
     * avg 2 gives sqrt(2 / 1) ≈ 1.414.
     */
    public static double stdev(double[] data, double avg) {
        if (data.length <= 1) {
            return 0;
        }

        double variance = 0.0D;
        for (int i = 0; i < data.length; ++i) {
            variance += (data[i] - avg) * (data[i] - avg);
        }
        variance /= data.length - 1.0D;
        double stdev = Math.sqrt(variance);
        return stdev;
    }

    public static double Avg(double[] data) {
        double avg = 0.0D;
        for (int i = 0; i < data.length; ++i) {
            avg += data[i];
        }
        // An empty array divides 0.0 by 0, giving NaN.
        avg /= data.length;

        return avg;
    }

    /**
     * Population form over data[s..e-1]; the length guard checks the whole array, not the range.
     */
    public static double stdev(double[] data, int s, int e, double avg) {
        if (data.length <= 1) {
            return 0;
        }

        double variance = 0.0D;
        for (int i = s; i < e; ++i) {
            variance += (data[i] - avg) * (data[i] - avg);
        }
        // The divisor must stay paired with Avg over the same range.
        variance /= (e - s);
        double stdev = Math.sqrt(variance);
        return stdev;
    }

    public static double Avg(double[] data, int s, int e) {
        double avg = 0.0D;
        for (int i = s; i < e; ++i) {
            avg += data[i];
        }
        avg /= (e - s);

        return avg;
    }

    /**
     * Sum and mean stay in int, so the mean is truncated toward zero, e.g. [1, 2] gives 1; an
     * empty array throws ArithmeticException.
     */
    public static int Avg(int[] data) {
        int avg = 0;
        for (int i = 0; i < data.length; ++i) {
            avg += data[i];
        }
        avg /= data.length;

        return avg;
    }

    /**
     * 计算相关系数
     *
     * @param sA
     * @param sB
     * @param len
     * @return
     */
    public static double Corrcoef(double[] sA, double[] sB, int len) {
        double result, sum_sq_x = 0, sum_sq_y = 0, sum_coproduct = 0, sum_x = 0, sum_y = 0;
        for (int i = 0; i < len; i++) {
            sum_coproduct += sA[i] * sB[i];
            sum_x += sA[i];
            sum_y += sB[i];
            sum_sq_x += sA[i] * sA[i];
            sum_sq_y += sB[i] * sB[i];
        }
        // sum_xy - sum_x*sum_y/n is n times the covariance.
        double numerator = Math.abs(sum_coproduct - sum_x * sum_y / len);
        double denominator = Math.sqrt((sum_sq_x - sum_x * sum_x / len) * (sum_sq_y - sum_y * sum_y / len));
        // Returns the absolute correlation, snapped to 0 when the numerator is at most a
        // ten-thousandth of the denominator (also when both are 0) and to 1 in the reverse case;
        // [1, 2, 3] with [2, 4, 6] gives 4 / sqrt(2 * 8) = 1.
        if (numerator * 10000 <= denominator) {
            result = 0;
        } else {
            if (denominator * 10000000 <= numerator) {
                result = 1;
            } else {
                result = numerator / denominator;
            }
        }
        return result;
    }

    /**
     * 计算皮尔森相关系数
     *
     * @param sA
     * @param sB
     * @param off
     * @param len
     * @return
     */
    public static double CorrPearson(double[] sA, double[] sB, int off, int len) {

        // Only sA's length is checked; sB must also hold at least off + len items.
        if ((off + len) > sA.length || len <= 0) {
            return 0;
        }

        int e = off + len;
        double sumSqX = 0;
        double sumSqY = 0;
        double sumCoProduct = 0;
        double sumX = 0;
        double sumY = 0;
        for (int i = off; i < e; i++) {
            sumCoProduct += sA[i] * sB[i];
            sumX += sA[i];
            sumY += sB[i];
            sumSqX += sA[i] * sA[i];
            sumSqY += sB[i] * sB[i];
        }
        // Same absolute value and 0/1 cutoffs as Corrcoef, over data[off..off+len-1].
        double numerator = Math.abs(sumCoProduct - sumX * sumY / len);
        double denominator = Math.sqrt((sumSqX - sumX * sumX / len) * (sumSqY - sumY * sumY / len));

        if (numerator * 10000 <= denominator) {
            return 0;
        } else if (denominator * 10000000 <= numerator) {
            return 1;
        } else {
            return numerator / denominator;
        }
    }

    /**
     * Always allocates a new array; len above tmp.length makes System.arraycopy throw, unlike
     * CutArray, which returns tmp.
     */
    public static double[] ArrayTrim(double[] tmp, int len) {
        double[] data = new double[len];
        System.arraycopy(tmp, 0, data, 0, len);
        return data;
    }

    // 20141011
    public static String DateNum2Str(long d) {
        // Splits the digits by division without validation, e.g. 123456 becomes "0012-34-56".
        return String.format("%04d-%02d-%02d", d / 10000, (d % 10000) / 100, d % 100);
    }

    public static String DateNum2Str(String d) {
        long dNum = 0;
        // A string that is not a valid long leaves dNum at 0, giving "0000-00-00".
        try {
            dNum = Long.parseLong(d);
        } catch (Exception e) {
        }

        return DateNum2Str(dNum);

    }

    static final int GetDoubleSign(double d) {
        // Differences of magnitude 0.01 or less count as 0.
        return d > 0.01 ? 1 : d < -0.01 ? -1 : 0;
    }

    public static int P100(double v, double t) {
        if (0 == t) {
            return 0;
        }
        // Truncates toward zero, e.g. v = 1, t = 3 gives 33.
        int rc = (int) ((v * 100.0) / t);
        return rc;
    }

    public static int P100(int v, int t) {
        if (t == 0) {
            return 0;
        }
        // v * 100.0 is computed in double, so a large v cannot overflow int before the division.
        int rc = (int) ((v * 100.0) / t);
        return rc;
    }
}
