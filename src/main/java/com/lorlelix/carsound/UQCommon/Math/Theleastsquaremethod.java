/*
 * Fits a straight line y = a * x + b by ordinary least squares and evaluates it in predict. train
 * sets num to the shorter input length before calCoefficientes, which reads num; train(y) uses
 * indexes 0, 1, 2... as x.
 */
package com.lorlelix.carsound.UQCommon.Math;

/**
 * 最小二乘法线性拟合
 *
 */
public class Theleastsquaremethod {
    public double a;
    public double b;
    private int num;

    public void train(double[] y) {
        double[] x = new double[y.length];
        for (int i = 0; i < x.length; i++) {
            x[i] = i;
        }

        this.train(x, y);
    }

    public void train(double[] x, double[] y) {
        this.num = x.length < y.length ? x.length : y.length;

        calCoefficientes(x, y);
    }

    public void calCoefficientes(double[] x, double[] y) {
        double sumXY = 0;
        double sumY = 0;
        double sumX = 0;
        double sumXX = 0;
        for (int i = 0; i < num; i++) {
            sumXY = sumXY + x[i] * y[i];
            sumX = sumX + x[i];
            sumY = sumY + y[i];
            sumXX = sumXX + x[i] * x[i];
        }
        // All-equal x values make this denominator 0, giving an infinite or NaN slope.
        this.a = (num * sumXY - sumX * sumY) / (num * sumXX - sumX
                * sumX); //计算斜率
        this.b = sumY / num - a * sumX / num;//计算截距
    }

    public double predict(double x) {
        return x * a + b;
    }
}
