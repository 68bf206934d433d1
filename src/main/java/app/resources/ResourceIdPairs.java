/*
 * Two resource id constants; the second is one greater than the first.
 */
package app.resources;

public final class ResourceIdPairs {
    public static final int firstResId = 2131558832;
    public static final int secondResId = 2131558833;
}
