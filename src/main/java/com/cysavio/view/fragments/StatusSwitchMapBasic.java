/*
 * Builds two int tables indexed by ResultStatus ordinal, each giving SUCCESS the number 1 and
 * ERROR the number 2. Both are filled once in the static initializer when the class is first
 * loaded, and every other status keeps the array default of 0.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Lookup tables from Status ordinals to switch case labels.
public final class StatusSwitchMapBasic {
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$data$network$api$model$Status$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$network$api$model$Status[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$network$api$model$Status[error.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$[error.ordinal()] = 2;
    }
}
