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
        // Orders indexes by descending data value; it never returns 0, so equal values compare
        // inconsistently.
        return (Data[d1] > Data[d2]) ? -1 : 1;
    }
}
