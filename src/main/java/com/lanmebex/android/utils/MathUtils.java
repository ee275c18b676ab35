/*
 * Euclid's algorithm: recurses on (q, p % q) until q is zero, returning p.
 */
package com.lanmebex.android.utils;

public class MathUtils {

    public static int gcd(int p, int q) {
        if (q == 0)
            return p;
        return gcd(q, p % q);
    }

}
