package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Lookup table from Status ordinals to switch case labels.
public final class StatusSwitchMapSimpleD {
    /**
     * Sized from Status.values().length; unlisted statuses keep 0 and fall outside every case
     * label.
     */
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[ResultStatus.values().length];

    static {
        $SwitchMap$app$data$network$api$model$Status[ResultStatus.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status[ResultStatus.ERROR.ordinal()] = 2;
    }
}
