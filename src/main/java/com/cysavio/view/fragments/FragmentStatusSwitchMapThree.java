/*
 * Maps each ResultStatus ordinal to a case number, filled once at class load: SUCCESS gives 1,
 * ERRORMESSAGE 2 and ERROR 3, and any other constant reads 0.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Case table for a switch statement over RequestStatus.
public final class FragmentStatusSwitchMapThree {
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus = new int[ResultStatus.values().length];

    static {
        $SwitchMap$app$data$remote$model$state$RequestStatus[ResultStatus.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus[ResultStatus.ERRORMESSAGE.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus[ResultStatus.ERROR.ordinal()] = 3;
    }
}
