package app.dialog;

import app.api.entities.Status;

/**
 * Only the third table lists ERRORMESSAGE, and it reads 0 in the first two.
 */
public final class ResultSwitchMapC {
    public static final int[] $SwitchMap$app$api$entities$Status = new int[Status.values().length];
    public static final int[] $SwitchMap$app$api$entities$Status$;
    public static final int[] $SwitchMap$app$api$entities$Status$$;

    static {
        Status success = Status.SUCCESS;
        $SwitchMap$app$api$entities$Status[success.ordinal()] = 1;
        Status error = Status.ERROR;
        $SwitchMap$app$api$entities$Status[error.ordinal()] = 2;
        $SwitchMap$app$api$entities$Status$ = new int[Status.values().length];
        $SwitchMap$app$api$entities$Status$[success.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status$[error.ordinal()] = 2;
        // ERROR is 3 here because ERRORMESSAGE takes 2.
        $SwitchMap$app$api$entities$Status$$ = new int[Status.values().length];
        $SwitchMap$app$api$entities$Status$$[success.ordinal()] = 1;
        $SwitchMap$app$api$entities$Status$$[Status.ERRORMESSAGE.ordinal()] = 2;
        $SwitchMap$app$api$entities$Status$$[error.ordinal()] = 3;
    }
}
