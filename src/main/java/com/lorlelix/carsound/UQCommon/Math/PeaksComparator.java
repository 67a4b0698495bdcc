package com.lorlelix.carsound.UQCommon.Math;

import java.util.Comparator;

/**
 * 波峰比较器
 *
 */
class PeaksComparator implements Comparator<Integer> {
    double Data[];

    PeaksComparator(double data[]) {
        Data = data;
    }

    @Override
    public int compare(Integer d1, Integer d2) {
        // Orders indexes by descending data value; equal values compare as 0.
        return Double.compare(Data[d2], Data[d1]);
    }
}
