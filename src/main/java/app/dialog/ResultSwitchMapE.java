/*
 * Ordinal table for ResultStatus where SUCCESS gives 1 and ERROR 2; every other status,
 * ERRORMESSAGE included, stays 0.
 */
package app.dialog;

import app.api.entities.ResultStatus;

public final class ResultSwitchMapE {
    public static final int[] $SwitchMap$app$api$entities$Status = new int[ResultStatus.values().length];

    static {
        $SwitchMap$app$api$entities$Status[ResultStatus.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status[ResultStatus.ERROR.ordinal()] = 2;
    }
}
