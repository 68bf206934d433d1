package com.cysavio.view.fragments;

import app.data.network.api.model.Status;

// Lookup table from Status ordinals to switch case labels.
public final class StatusSwitchMapSimpleD {
    /**
     * Sized from Status.values().length; unlisted statuses keep 0 and fall outside every case
     * label.
     */
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$app$data$network$api$model$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status[Status.ERROR.ordinal()] = 2;
    }
}
