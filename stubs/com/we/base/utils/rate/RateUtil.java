// Stand-in for the platform's rate utilities, which can't be had here.
package com.we.base.utils.rate;

public class RateUtil {

    /** A ratio as a percent with two decimals: 0.6 gives 60.0. */
    public static double getHundredRate(double ratio) {
        return Math.round(ratio * 10000) / 100.0;
    }

    /** A percent as a whole number: 60.0 gives 60. */
    public static int getIntHundredRate(double percent) {
        return (int) Math.round(percent);
    }
}
