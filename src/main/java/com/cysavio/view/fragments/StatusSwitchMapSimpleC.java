package com.cysavio.view.fragments;

import app.data.network.api.model.Status;

// Lookup table from Status ordinals to switch case labels.
public final class StatusSwitchMapSimpleC {
    /**
     * Sized from Status.values().length; SUCCESS is 1, ERROR 2, and every other status 0.
     */
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$app$data$network$api$model$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status[Status.ERROR.ordinal()] = 2;
    }
}
