/*
 * Maps each ResultStatus ordinal to a case number: SUCCESS gives 1, ERROR gives 2, and any other
 * constant keeps the 0 that array creation fills in.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Case table for a switch statement over RequestStatus.
public final class FragmentStatusSwitchMapSuccessError {
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus = new int[ResultStatus.values().length];

    static {
        $SwitchMap$app$data$remote$model$state$RequestStatus[ResultStatus.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus[ResultStatus.ERROR.ordinal()] = 2;
    }
}
