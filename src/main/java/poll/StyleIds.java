/*
 * Holds one integer style resource id constant for the poll package.
 */
package poll;

public final class StyleIds {
    public static final int resId = 2131886420;
}
