/*
 * Builds two separate lookup tables with the same contents, indexed by ResultStatus ordinal. Each
 * gives SUCCESS 1, ERROR 2 and 0 to every other constant.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Case tables for switch statements over RequestStatus.
public final class FragmentStatusSwitchMapPair {
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$remote$model$state$RequestStatus[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$remote$model$state$RequestStatus[error.ordinal()] = 2;
        // The second array is allocated in the static block after the first is filled. Because
        // both tables reuse the SUCCESS and ERROR locals, they get the same slots.
        $SwitchMap$app$data$remote$model$state$RequestStatus$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$[error.ordinal()] = 2;
    }
}
