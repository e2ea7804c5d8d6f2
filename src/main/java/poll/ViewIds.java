/*
 * Holds one integer view resource id constant for the poll package.
 */
package poll;

public final class ViewIds {
    public static final int resId = 2131361920;
}
