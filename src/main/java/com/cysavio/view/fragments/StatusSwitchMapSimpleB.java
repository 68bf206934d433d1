package com.cysavio.view.fragments;

import app.data.network.api.model.Status;

// Lookup table from Status ordinals to switch case labels.
public final class StatusSwitchMapSimpleB {
    /**
     * Sized from Status.values().length; statuses other than SUCCESS and ERROR remain 0, matching
     * no case.
     */
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[Status.values().length];

    static {
        $SwitchMap$app$data$network$api$model$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status[Status.ERROR.ordinal()] = 2;
    }
}
