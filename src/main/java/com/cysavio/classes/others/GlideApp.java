package com.cysavio.classes.others;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry point that returns the app's request manager for a context.
 */
public final class GlideApp {

    /**
     * The cast throws ClassCastException unless Glide.with returns an AppRequestManager for this
     * context.
     */
    public static AppRequestManager getAppRequestManager(Context context)
    {return (AppRequestManager) Glide.with(context);}

}
