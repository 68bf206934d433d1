/*
 * Builds two lookup tables indexed by ResultStatus ordinal. The first gives SUCCESS 1 and
 * ERRORMESSAGE 2, the second gives SUCCESS 1 and ERROR 2, and any constant a table leaves unnamed
 * reads 0.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Case tables for switch statements over RequestStatus.
public final class FragmentStatusSwitchMapMessage {
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$remote$model$state$RequestStatus[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus[ResultStatus.ERRORMESSAGE.ordinal()] = 2;
        // The SUCCESS local is reused here. ERROR reads 0 in the first table, and ERRORMESSAGE
        // reads 0 in this one.
        $SwitchMap$app$data$remote$model$state$RequestStatus$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$[ResultStatus.ERROR.ordinal()] = 2;
    }
}
