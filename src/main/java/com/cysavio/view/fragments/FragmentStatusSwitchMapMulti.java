/*
 * Builds four lookup tables indexed by ResultStatus ordinal, filled once when the class loads. All
 * four give SUCCESS 1. The first, second and fourth give ERROR 2 and leave ERRORMESSAGE at 0,
 * while the third gives ERRORMESSAGE 2 and ERROR 3.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Case tables for switch statements over RequestStatus.
public final class FragmentStatusSwitchMapMulti {
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus = new int[ResultStatus.values().length];
    /**
     * Final with no initializer: the static block must assign each of these three exactly once.
     */
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$remote$model$state$RequestStatus[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$remote$model$state$RequestStatus[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$[success.ordinal()] = 1;
        // Placing ERRORMESSAGE at 2 moves ERROR to 3 in this table only; ERROR reads 2 from the
        // other three.
        $SwitchMap$app$data$remote$model$state$RequestStatus$$[ResultStatus.ERRORMESSAGE.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$[error.ordinal()] = 3;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$[error.ordinal()] = 2;
    }
}
