package com.cysavio.view.fragments;

import app.data.remote.model.state.RequestStatus;

// Case tables for switch statements over RequestStatus.
public final class FragmentStatusSwitchMapMessage {
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus = new int[RequestStatus.values().length];
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$;

    static {
        // The first table handles ERRORMESSAGE and leaves ERROR at 0. The second does the reverse.
        // In each, the unlisted error status reaches only the default branch.
        RequestStatus success = RequestStatus.SUCCESS;
        $SwitchMap$app$data$remote$model$state$RequestStatus[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus[RequestStatus.ERRORMESSAGE.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$ = new int[RequestStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$[RequestStatus.ERROR.ordinal()] = 2;
    }
}
