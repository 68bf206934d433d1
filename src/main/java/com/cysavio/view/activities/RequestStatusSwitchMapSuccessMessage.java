package com.cysavio.view.activities;

import app.data.remote.model.state.RequestStatus;

// Case table for a switch statement over RequestStatus.
public final class RequestStatusSwitchMapSuccessMessage {
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus = new int[RequestStatus.values().length];

    static {
        // ERRORMESSAGE takes case 2. ERROR and the other statuses stay 0 and fall to the default
        // branch.
        $SwitchMap$app$data$remote$model$state$RequestStatus[RequestStatus.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus[RequestStatus.ERRORMESSAGE.ordinal()] = 2;
    }
}
