/*
 * One ResultStatus table by ordinal: SUCCESS gives 1, ERRORMESSAGE 2, ERROR 3, and any other
 * status the default 0.
 */
package app.dialog;

import app.api.entities.ResultStatus;

public final class ResultSwitchMapD {
    public static final int[] $SwitchMap$app$api$entities$Status = new int[ResultStatus.values().length];

    static {
        $SwitchMap$app$api$entities$Status[ResultStatus.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status[ResultStatus.ERRORMESSAGE.ordinal()] = 2;
        $SwitchMap$app$api$entities$Status[ResultStatus.ERROR.ordinal()] = 3;
    }
}
