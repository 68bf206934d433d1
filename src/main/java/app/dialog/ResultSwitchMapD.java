package app.dialog;

import app.api.entities.Status;

/**
 * SUCCESS, ERRORMESSAGE and ERROR map to 1, 2 and 3, and any other constant reads 0.
 */
public final class ResultSwitchMapD {
    public static final int[] $SwitchMap$app$api$entities$Status = new int[Status.values().length];

    static {
        $SwitchMap$app$api$entities$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status[Status.ERRORMESSAGE.ordinal()] = 2;
        $SwitchMap$app$api$entities$Status[Status.ERROR.ordinal()] = 3;
    }
}
