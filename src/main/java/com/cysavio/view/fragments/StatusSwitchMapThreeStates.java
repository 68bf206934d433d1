/*
 * Builds one int table indexed by ResultStatus ordinal, filled at class load: SUCCESS gives 1,
 * ERROR gives 2, ERRORMESSAGE gives 3, and any status not listed keeps the default 0.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Lookup table from Status ordinals to switch case labels.
public final class StatusSwitchMapThreeStates {
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[ResultStatus.values().length];

    static {
        $SwitchMap$app$data$network$api$model$Status[ResultStatus.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status[ResultStatus.ERROR.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status[ResultStatus.ERRORMESSAGE.ordinal()] = 3;
    }
}
