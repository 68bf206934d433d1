/*
 * Ordinal table for FieldType running from CARD_NUMBER as 1 to INFO as 5, with an order that
 * differs from CardFieldSwitchMap's.
 */
package app.picker.ui;

import app.validation.FieldType;

public final class PickerFieldSwitchMap {
    /**
     * Filled from ordinals when the class loads; any constant not listed reads 0.
     */
    public static final int[] $SwitchMap$app$validation$FieldType = new int[FieldType.values().length];

    static {
        $SwitchMap$app$validation$FieldType[FieldType.CARD_NUMBER.ordinal()] = 1;
        $SwitchMap$app$validation$FieldType[FieldType.CVC.ordinal()] = 2;
        $SwitchMap$app$validation$FieldType[FieldType.CARD_EXPIRATION_DATE.ordinal()] = 3;
        $SwitchMap$app$validation$FieldType[FieldType.CARD_HOLDER_NAME.ordinal()] = 4;
        $SwitchMap$app$validation$FieldType[FieldType.INFO.ordinal()] = 5;
    }
}
