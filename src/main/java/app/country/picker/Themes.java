/*
 * Holds one fixed integer constant, pickerTheme, used as a resource id.
 */
package app.country.picker;

public final class Themes {
    public static final int pickerTheme = 2131886333;
}
