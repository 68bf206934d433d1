/*
 * Three ResultStatus tables indexed by ordinal, each feeding one switch with its own case
 * numbering; any status not listed reads 0.
 */
package app.dialog;

import app.api.entities.ResultStatus;

public final class ResultSwitchMapB {
    public static final int[] $SwitchMap$app$api$entities$Status = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$api$entities$Status$;
    public static final int[] $SwitchMap$app$api$entities$Status$$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        // First table: SUCCESS gives 1, ERRORMESSAGE 2, ERROR 3.
        $SwitchMap$app$api$entities$Status[success.ordinal()] = 1;
        ResultStatus errorMessage = ResultStatus.ERRORMESSAGE;
        $SwitchMap$app$api$entities$Status[errorMessage.ordinal()] = 2;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$api$entities$Status[error.ordinal()] = 3;
        // Second table leaves ERRORMESSAGE unset, so it reads 0 there and ERROR becomes 2.
        $SwitchMap$app$api$entities$Status$ = new int[ResultStatus.values().length];
        $SwitchMap$app$api$entities$Status$[success.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status$[error.ordinal()] = 2;
        // Third table repeats the first table's numbering in a separate array.
        $SwitchMap$app$api$entities$Status$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$api$entities$Status$$[success.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status$$[errorMessage.ordinal()] = 2;
        $SwitchMap$app$api$entities$Status$$[error.ordinal()] = 3;
    }
}
