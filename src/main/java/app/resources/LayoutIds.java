/*
 * Holds a single layout resource id as a compile-time int constant.
 */
package app.resources;

public final class LayoutIds {
    public static final int layoutResId = 2130968761;
}
