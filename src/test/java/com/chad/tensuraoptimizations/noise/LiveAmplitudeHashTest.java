/*
 * Checks that LiveAmplitudeHash.compute equals List.hashCode of the same values boxed as Doubles,
 * including the empty list, whose hash is 1, and -0.0 beside 0.0, which Double.hashCode tells
 * apart.
 */
package com.chad.tensuraoptimizations.noise;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LiveAmplitudeHashTest {
    @Test
    void equalsListHashCodeOfTheBoxedValues() {
        for (double[] values : new double[][] {{}, {1.0, 0.5, 0.25}, {Double.NaN, -0.0, 0.0, Double.NEGATIVE_INFINITY}}) {
            List<Double> boxed = new ArrayList<>();
            for (double value : values) {
                boxed.add(value);
            }
            assertEquals(boxed.hashCode(), LiveAmplitudeHash.compute(new DoubleArrayList(values)));
        }
    }
}
