package com.cysavio.view.fragments;

import app.data.network.api.model.Status;

// Lookup tables from Status ordinals to switch case labels.
public final class StatusSwitchMapLoading {
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$app$data$network$api$model$Status$;

    static {
        Status success = Status.SUCCESS;
        $SwitchMap$app$data$network$api$model$Status[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status[Status.ERRORMESSAGE.ordinal()] = 2;
        // This table starts at LOADING, so SUCCESS is 2 here but 1 in the first table; ERROR is
        // unlisted in both.
        $SwitchMap$app$data$network$api$model$Status$ = new int[Status.values().length];
        $SwitchMap$app$data$network$api$model$Status$[Status.LOADING.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$[success.ordinal()] = 2;
    }
}
