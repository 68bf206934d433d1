/*
 * Fixed integer resource ids for the picker and row layouts. The adapter inflates itemLayout.
 */
package app.country.picker;

public final class Layouts {
    public static final int pickerLayout = 2131558509;
    public static final int itemLayout = 2131558653;
}
