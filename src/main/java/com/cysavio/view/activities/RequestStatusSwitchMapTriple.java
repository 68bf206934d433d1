/*
 * Builds six lookup tables, each sized to the count of ResultStatus constants and indexed by
 * ordinal, and all of them give SUCCESS case 1 and ERROR case 2. The first table is created by its
 * field initializer and the other five inside the static block. The whole set is filled once, when
 * the class loads. Each table is a separate array, so a write to one never shows up in another.
 */
package com.cysavio.view.activities;

import app.api.entities.ResultStatus;

// Case tables for switch statements over ResultStatus.
public final class RequestStatusSwitchMapTriple {
    /**
     * Field initializers and the static block run in source order, so this array already exists
     * when the block writes its first two slots.
     */
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus = new int[ResultStatus.values().length];
    /**
     * These finals have no initializer, so Java requires the static block to assign each one
     * exactly once; dropping or repeating an assignment is a compile error.
     */
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$;

    static {
        // Ordinals are read once, when this class first loads, so the tables follow the constant
        // order of ResultStatus at run time. Statuses other than SUCCESS and ERROR stay 0 in
        // every table and match no case.
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$remote$model$state$RequestStatus[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$remote$model$state$RequestStatus[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$[error.ordinal()] = 2;
    }
}
