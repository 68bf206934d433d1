/*
 * Builds eight lookup tables that turn a ResultStatus into a small case number, with 0 for any
 * constant a table leaves unset. All eight give SUCCESS 1. The second, third and fifth tables give
 * ERROR 2 and ERRORMESSAGE 3. The seventh gives ERRORMESSAGE 2 and ERROR 3, and the remaining four
 * map only SUCCESS and ERROR. One pass of the static block fills every table when the class first
 * loads.
 */
package com.cysavio.view.activities;

import app.api.entities.ResultStatus;

// Case tables for switch statements over ResultStatus.
public final class RequestStatusSwitchMaps {
    /**
     * Each table has one slot per ResultStatus constant and is indexed by ordinal. Adding or
     * reordering constants therefore needs no change here.
     */
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus = new int[ResultStatus.values().length];
    /**
     * Final with no initializer: each of these seven must be assigned exactly once in the static
     * block, or the class does not compile.
     */
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$remote$model$state$RequestStatus[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$remote$model$state$RequestStatus[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$[error.ordinal()] = 2;
        // The first table is complete before this point and leaves ERRORMESSAGE at 0. From here on
        // this local is reused by every table that maps it.
        ResultStatus errorMessage = ResultStatus.ERRORMESSAGE;
        $SwitchMap$app$data$remote$model$state$RequestStatus$[errorMessage.ordinal()] = 3;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$[errorMessage.ordinal()] = 3;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$[errorMessage.ordinal()] = 3;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$[error.ordinal()] = 2;
        // In this table 2 means ERRORMESSAGE and 3 means ERROR, the reverse of the second, third
        // and fifth tables, so a case number only has meaning together with the table it was read
        // from. For example, ERROR reads 3 here but 2 in the second table.
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$[error.ordinal()] = 3;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$[error.ordinal()] = 2;
    }
}
