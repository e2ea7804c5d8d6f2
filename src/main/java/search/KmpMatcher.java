/*
 * Finds the first occurrence of a byte pattern in a byte array with the Knuth–Morris–Pratt method:
 * a failure table is built once from the pattern, then the data is scanned once without moving
 * back.
 */
package search;

class KmpMatcher {
    /**
     * f[i] is the length of the longest proper prefix of pattern[0..i] that is also its suffix;
     * for "abab" the table is {0,0,1,2}.
     */
    private static int[] buildFailureTable(byte[] pattern) {
        final int f[] = new int[pattern.length];
        int k = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (k > 0) {
                if (pattern[k] == pattern[i]) {
                    break;
                }
                k = f[k - 1];
            }
            if (pattern[k] == pattern[i]) {
                k++;
            }
            f[i] = k;
        }
        return f;
    }

    public static int indexOf(byte[] data, byte[] pattern) {
        int m = 0;
        int i = 0;
        if (data.length == 0) {
            return -1;
        }
        final int[] f = buildFailureTable(pattern);
        while (m < data.length) {
            while (i > 0) {
                if (pattern[i] == data[m]) {
                    break;
                }
                // On a mismatch, falls back to the next shorter border instead of restarting, so m
                // never moves back.
                i = f[i - 1];
            }
            if (pattern[i] == data[m]) {
                i++;
            }
            if (i == pattern.length) {
                // i counts matched bytes, so the match began pattern.length - 1 bytes before m.
                return m - pattern.length + 1;
            }
            m++;
        }
        return -1;
    }
}
