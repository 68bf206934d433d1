/*
 * Ordinal table for PickerMode: CALENDAR gives 1, SPINNER 2, and any other mode 0.
 */
package app.picker;

public final class PickerSwitchMap {
    public static final int[] $SwitchMap$app$picker$PickerMode = new int[PickerMode.values().length];

    static {
        $SwitchMap$app$picker$PickerMode[PickerMode.CALENDAR.ordinal()] = 1;
        $SwitchMap$app$picker$PickerMode[PickerMode.SPINNER.ordinal()] = 2;
    }
}
