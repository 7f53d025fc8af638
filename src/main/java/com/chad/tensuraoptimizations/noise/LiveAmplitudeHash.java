/*
 * Hashes an amplitude list by content, combining each Double.hashCode with the multiply-by-31
 * scheme.
 */
package com.chad.tensuraoptimizations.noise;

import it.unimi.dsi.fastutil.doubles.DoubleList;

public final class LiveAmplitudeHash {
    private LiveAmplitudeHash() {}

    public static int compute(DoubleList amplitudes) {
        // An empty list yields 1, and overflow wraps silently.
        int h = 1;
        int size = amplitudes.size();
        for (int i = 0; i < size; i++) {
            h = 31 * h + Double.hashCode(amplitudes.getDouble(i));
        }
        return h;
    }
}
