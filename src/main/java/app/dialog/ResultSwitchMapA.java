/*
 * Holds two ResultStatus tables indexed by ordinal, each numbering cases for its own switch; the
 * first covers SUCCESS and ERROR only.
 */
package app.dialog;

import app.api.entities.ResultStatus;

public final class ResultSwitchMapA {
    public static final int[] $SwitchMap$app$api$entities$Status = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$app$api$entities$Status$;

    static {
        ResultStatus success = ResultStatus.SUCCESS;
        $SwitchMap$app$api$entities$Status[success.ordinal()] = 1;
        ResultStatus error = ResultStatus.ERROR;
        $SwitchMap$app$api$entities$Status[error.ordinal()] = 2;
        // In this second table ERRORMESSAGE takes 2 and ERROR moves to 3, unlike the first; unset
        // statuses read 0.
        $SwitchMap$app$api$entities$Status$ = new int[ResultStatus.values().length];
        $SwitchMap$app$api$entities$Status$[success.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status$[ResultStatus.ERRORMESSAGE.ordinal()] = 2;
        $SwitchMap$app$api$entities$Status$[error.ordinal()] = 3;
    }
}
