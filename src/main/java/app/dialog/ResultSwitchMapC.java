/*
 * Three ResultStatus tables indexed by ordinal, each giving case numbers for a separate switch;
 * statuses not assigned in a table read 0.
 */
package app.dialog;

import app.api.entities.ResultStatus;

public final class ResultSwitchMapC {
    public static final int[] $SwitchMap$app$api$entities$Status = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$api$entities$Status$;
    public static final int[] $SwitchMap$app$api$entities$Status$$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$api$entities$Status[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$api$entities$Status[error.ordinal()] = 2;
        // Same numbers as the first table, SUCCESS 1 and ERROR 2, in a separate array;
        // ERRORMESSAGE reads 0 in both.
        $SwitchMap$app$api$entities$Status$ = new int[ResultStatus.values().length];
        $SwitchMap$app$api$entities$Status$[success.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status$[error.ordinal()] = 2;
        // Third table adds ERRORMESSAGE as 2, which shifts ERROR to 3.
        $SwitchMap$app$api$entities$Status$$ = new int[ResultStatus.values().length];
        $SwitchMap$app$api$entities$Status$$[success.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status$$[ResultStatus.ERRORMESSAGE.ordinal()] = 2;
        $SwitchMap$app$api$entities$Status$$[error.ordinal()] = 3;
    }
}
