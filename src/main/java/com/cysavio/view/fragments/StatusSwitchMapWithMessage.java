/*
 * Builds three int tables indexed by ResultStatus ordinal, filled once at class load. The first
 * and third give SUCCESS 1 and ERROR 2. The second also numbers ERRORMESSAGE, giving it 2 and
 * moving ERROR to 3.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Lookup tables from Status ordinals to switch case labels.
public final class StatusSwitchMapWithMessage {
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$data$network$api$model$Status$;
    public static final int[] $SwitchMap$app$data$network$api$model$Status$$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$network$api$model$Status[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$network$api$model$Status[error.ordinal()] = 2;
        // A lookup here shows the shift: ERROR reads 3 in this table but 2 in the first, and
        // ERRORMESSAGE reads 0 in every table but this one.
        $SwitchMap$app$data$network$api$model$Status$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$[ResultStatus.ERRORMESSAGE.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$[error.ordinal()] = 3;
        $SwitchMap$app$data$network$api$model$Status$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$$[error.ordinal()] = 2;
    }
}
