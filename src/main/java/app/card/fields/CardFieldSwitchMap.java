/*
 * Maps each FieldType constant, by its ordinal, to a case number from 1 to 5, so a switch over
 * field types can branch on a plain int index.
 */
package app.card.fields;

import app.validation.FieldType;

public final class CardFieldSwitchMap {
    /**
     * Sized to the enum's length and filled from ordinals at class load, so reordering FieldType
     * keeps it correct; unlisted constants stay 0.
     */
    public static final int[] $SwitchMap$app$validation$FieldType = new int[FieldType.values().length];

    static {
        $SwitchMap$app$validation$FieldType[FieldType.INFO.ordinal()] = 1;
        $SwitchMap$app$validation$FieldType[FieldType.CVC.ordinal()] = 2;
        $SwitchMap$app$validation$FieldType[FieldType.CARD_HOLDER_NAME.ordinal()] = 3;
        $SwitchMap$app$validation$FieldType[FieldType.CARD_EXPIRATION_DATE.ordinal()] = 4;
        $SwitchMap$app$validation$FieldType[FieldType.CARD_NUMBER.ordinal()] = 5;
    }
}
