/*
 * Builds two int tables indexed by ResultStatus ordinal with the same entries, SUCCESS 1 and ERROR
 * 2, filled when the class is first loaded.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Lookup tables from Status ordinals to switch case labels.
public final class StatusSwitchMapTwoStates {
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$data$network$api$model$Status$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$network$api$model$Status[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$network$api$model$Status[error.ordinal()] = 2;
        // The second table is a separate array, so writing to one never changes the other; unset
        // statuses read 0 in both.
        $SwitchMap$app$data$network$api$model$Status$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$[error.ordinal()] = 2;
    }
}
