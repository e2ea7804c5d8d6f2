/*
 * Holds one integer resource id constant for the poll package.
 */
package poll;

public final class AttrIds {
    public static final int resId = 2130969313;
}
