package com.cysavio.classes.others;

import android.content.Context;

/**
 * Entry point that returns the app's request manager for a context.
 */
public final class GlideApp {

    /**
     * The cast throws ClassCastException unless t returns an AppRequestManager for this context.
     */
    public static AppRequestManager getAppRequestManager(Context context)
    {return (AppRequestManager) f.d.a.e_2.t(context);}

}
