/*
 * Holds a single resource id as a compile-time int constant.
 */
package app.resources;

public final class ViewIds {
    public static final int resourceId = 2131362120;
}
