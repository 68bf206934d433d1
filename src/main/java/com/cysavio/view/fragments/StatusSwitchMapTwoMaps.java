/*
 * Builds three int tables indexed by ResultStatus ordinal with identical contents, SUCCESS 1 and
 * ERROR 2, all filled once in the static initializer at class load.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Lookup tables from Status ordinals to switch case labels.
public final class StatusSwitchMapTwoMaps {
    /**
     * The length comes from values().length, so each ResultStatus ordinal is in range; statuses
     * not assigned below, including ERRORMESSAGE, read 0 from every table.
     */
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$data$network$api$model$Status$;
    public static final int[] $SwitchMap$app$data$network$api$model$Status$$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$network$api$model$Status[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$network$api$model$Status[error.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$[error.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$$[error.ordinal()] = 2;
    }
}
