package app.dialog;

import app.api.entities.Status;

/**
 * Only SUCCESS and ERROR are listed, so ERRORMESSAGE reads 0.
 */
public final class ResultSwitchMapE {
    public static final int[] $SwitchMap$app$api$entities$Status = new int[Status.values().length];

    static {
        $SwitchMap$app$api$entities$Status[Status.SUCCESS.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status[Status.ERROR.ordinal()] = 2;
    }
}
