/*
 * Builds eleven lookup tables, each indexed by ResultStatus ordinal and sized from values(), that
 * turn a status into a small case number. The first, fourth, fifth, sixth and tenth tables map
 * SUCCESS 1, ERRORMESSAGE 2 and ERROR 3. The second, third, seventh, eighth and ninth map only
 * SUCCESS 1 and ERROR 2. The last maps LOADING 1, SUCCESS 2 and ERROR 3. A constant that a table
 * does not name reads 0 there. One static block fills the whole set when the class first loads.
 */
package com.cysavio.view.fragments;

import app.api.entities.ResultStatus;

// Case tables for switch statements over RequestStatus.
public final class FragmentStatusSwitchMapAll {
    /**
     * Created by its field initializer, which runs before the static block, so the writes at the
     * top of the block find an allocated array.
     */
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus = new int[ResultStatus.values().length];
    /**
     * Final with no initializer: each of these ten must be assigned exactly once in the static
     * block, or the class does not compile.
     */
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$$;
    public static final int[] $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$$$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$data$remote$model$state$RequestStatus[success.ordinal()] = 1;
        // Here ERRORMESSAGE takes 2 and pushes ERROR to 3, so ERROR's case number depends on the
        // table: 3 here, 2 in the second table.
        ResultStatus errorMessage = ResultStatus.ERRORMESSAGE;
        $SwitchMap$app$data$remote$model$state$RequestStatus[errorMessage.ordinal()] = 2;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$data$remote$model$state$RequestStatus[error.ordinal()] = 3;
        $SwitchMap$app$data$remote$model$state$RequestStatus$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$[error.ordinal()] = 3;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$[error.ordinal()] = 3;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$[error.ordinal()] = 3;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$[error.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$$[error.ordinal()] = 3;
        // This last table is the only one that names LOADING, and it reads that constant directly
        // with no local. Because LOADING takes 1, SUCCESS moves to 2 here, while it is 1 in all
        // ten other tables. For example, a SUCCESS status reads 2 from this table and 1 from the
        // first.
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$$$[ResultStatus.LOADING.ordinal()] = 1;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$$$[success.ordinal()] = 2;
        $SwitchMap$app$data$remote$model$state$RequestStatus$$$$$$$$$$[error.ordinal()] = 3;
    }
}
