/*
 * Holds seven int tables indexed by ResultStatus ordinal, each mapping a status to a case number,
 * filled once in the static initializer when the class loads. Most tables number SUCCESS 1,
 * ERRORMESSAGE 2 and ERROR 3. The second and third leave ERRORMESSAGE at 0 and give ERROR 2
 * instead. Lookups are plain array reads, so a status with no entry yields 0.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Lookup tables from Status ordinals to switch case labels.
public final class StatusSwitchMapFull {
    /**
     * Only this table is allocated at its declaration; the six others are blank finals, which Java
     * requires to be assigned exactly once, and that happens in the static block.
     */
    public static final int[] $SwitchMap$app$data$network$api$model$Status = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$data$network$api$model$Status$;
    public static final int[] $SwitchMap$app$data$network$api$model$Status$$;
    public static final int[] $SwitchMap$app$data$network$api$model$Status$$$;
    public static final int[] $SwitchMap$app$data$network$api$model$Status$$$$;
    public static final int[] $SwitchMap$app$data$network$api$model$Status$$$$$;
    public static final int[] $SwitchMap$app$data$network$api$model$Status$$$$$$;

    static {
        // Each constant is read into a local once and reused for all tables, so every table
        // indexes by the same ordinals.
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$network$api$model$Status[success.ordinal()] = 1;
        ResultStatus errorMessage = ResultStatus.ERRORMESSAGE;
        $SwitchMap$app$data$network$api$model$Status[errorMessage.ordinal()] = 2;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$network$api$model$Status[error.ordinal()] = 3;
        $SwitchMap$app$data$network$api$model$Status$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$[success.ordinal()] = 1;
        // With ERRORMESSAGE unset here, a lookup for it returns 0, while ERROR returns 2, not the
        // 3 it gets in the first table.
        $SwitchMap$app$data$network$api$model$Status$[error.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$$[error.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$$$[error.ordinal()] = 3;
        $SwitchMap$app$data$network$api$model$Status$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$$$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$$$$[error.ordinal()] = 3;
        $SwitchMap$app$data$network$api$model$Status$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$$$$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$$$$$[error.ordinal()] = 3;
        $SwitchMap$app$data$network$api$model$Status$$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$network$api$model$Status$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$network$api$model$Status$$$$$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$data$network$api$model$Status$$$$$$[error.ordinal()] = 3;
    }
}
