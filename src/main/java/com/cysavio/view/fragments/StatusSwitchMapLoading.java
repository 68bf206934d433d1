/*
 * Builds two int tables indexed by ResultStatus ordinal, filled at class load. The first gives
 * SUCCESS 1 and ERRORMESSAGE 2, and the second gives LOADING 1 and SUCCESS 2, so SUCCESS has a
 * different number in each and unset statuses read 0.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Lookup tables from Status ordinals to switch case labels.
public final class StatusSwitchMapLoading {
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$data$network$api$model$Status$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$network$api$model$Status[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status[ResultStatus.ERRORMESSAGE.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$[ResultStatus.LOADING.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$[success.ordinal()] = 2;
    }
}
