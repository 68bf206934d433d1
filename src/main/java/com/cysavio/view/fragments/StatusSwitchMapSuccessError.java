/*
 * Builds one int table indexed by ResultStatus ordinal, set at class load so that SUCCESS reads 1,
 * ERROR reads 2 and every other status reads 0.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Lookup table from Status ordinals to switch case labels.
public final class StatusSwitchMapSuccessError {
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[ResultStatus.values().length];

    static {
        $SwitchMap$app$data$network$api$model$Status[ResultStatus.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status[ResultStatus.ERROR.ordinal()] = 2;
    }
}
