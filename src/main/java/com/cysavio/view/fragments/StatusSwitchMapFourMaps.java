/*
 * Holds five int tables indexed by ResultStatus ordinal that turn a status into a small case
 * number, all filled once by the static initializer at class load. The tables differ in which
 * statuses get a number and in what order: ERRORMESSAGE appears only in the second and fifth, and
 * any status not listed keeps 0.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Lookup tables from Status ordinals to switch case labels.
public final class StatusSwitchMapFourMaps {
    /**
     * Sized from values().length so every ordinal is a valid index; it is created at its
     * declaration, which runs before the static block writes into it.
     */
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$data$network$api$model$Status$;
    public static final int[] $SwitchMap$app$data$network$api$model$Status$$;
    public static final int[] $SwitchMap$app$data$network$api$model$Status$$$;
    public static final int[] $SwitchMap$app$data$network$api$model$Status$$$$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$network$api$model$Status[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$network$api$model$Status[error.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$[error.ordinal()] = 2;
        ResultStatus errorMessage = ResultStatus.ERRORMESSAGE;
        $SwitchMap$app$data$network$api$model$Status$[errorMessage.ordinal()] = 3;
        $SwitchMap$app$data$network$api$model$Status$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$$[error.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$$$[error.ordinal()] = 2;
        // Here ERRORMESSAGE gets 2 and ERROR gets 3, the reverse of the second table, where ERROR
        // is 2 and ERRORMESSAGE is 3.
        $SwitchMap$app$data$network$api$model$Status$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$$$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$$$$[error.ordinal()] = 3;
    }
}
