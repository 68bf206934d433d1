/*
 * Three ordinal lookup tables for two enums, one for FormatMode and two for PickerMode, each
 * numbering cases for a separate switch.
 */
package app.picker.ui;

import app.picker.PickerMode;
import app.validation.format.mode.FormatMode;

public final class PickerModeSwitchMap {
    public static final int[] $SwitchMap$app$validation$format$mode$FormatMode = new int[FormatMode.values().length];
    public static final int[] $SwitchMap$app$picker$PickerMode;
    public static final int[] $SwitchMap$app$picker$PickerMode$;

    static {
        // STRICT gives 1, FLEXIBLE 2, and any other format mode 0.
        $SwitchMap$app$validation$format$mode$FormatMode[FormatMode.STRICT.ordinal()] = 1;
        $SwitchMap$app$validation$format$mode$FormatMode[FormatMode.FLEXIBLE.ordinal()] = 2;
        // First PickerMode table covers only INPUT as 1 and DEFAULT as 2; CALENDAR and SPINNER
        // read 0 here.
        $SwitchMap$app$picker$PickerMode = new int[PickerMode.values().length];
        PickerMode input = PickerMode.INPUT;
        $SwitchMap$app$picker$PickerMode[input.ordinal()] = 1;
        PickerMode defaultMode = PickerMode.DEFAULT;
        $SwitchMap$app$picker$PickerMode[defaultMode.ordinal()] = 2;
        // Second table numbers all four listed modes: CALENDAR 1, SPINNER 2, DEFAULT 3, INPUT 4.
        $SwitchMap$app$picker$PickerMode$ = new int[PickerMode.values().length];
        $SwitchMap$app$picker$PickerMode$[PickerMode.CALENDAR.ordinal()] = 1;
        $SwitchMap$app$picker$PickerMode$[PickerMode.SPINNER.ordinal()] = 2;
        $SwitchMap$app$picker$PickerMode$[defaultMode.ordinal()] = 3;
        $SwitchMap$app$picker$PickerMode$[input.ordinal()] = 4;
    }
}
