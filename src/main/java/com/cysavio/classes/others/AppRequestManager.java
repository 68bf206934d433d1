package com.cysavio.classes.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import f.d.a.l_2;
import f.d.a.p.m_2;

/**
 * Request manager that hands out AppRequestBuilder instances.
 */
public class AppRequestManager extends l_2 {
    /**
     * All four arguments go straight to super. This class adds no state of its own.
     */
    public AppRequestManager(f.d.a.e_2 glide, f.d.a.p.h_2 lifecycle, m_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * This builds the builder directly instead of calling super, so l always yields
     * AppRequestBuilder. The casts in m, n, loadResourceId and loadUrl hold only if super reaches
     * its builders through l.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> l(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(d, this, resourceClass, e);
    }

    @Override
    public AppRequestBuilder<Bitmap> m() {
        return (AppRequestBuilder<Bitmap>) super.m();
    }

    @Override
    public AppRequestBuilder<Drawable> n() {
        return (AppRequestBuilder<Drawable>) super.n();
    }

    /**
     * A null Integer is passed on to s unchecked.
     */
    public AppRequestBuilder<Drawable> loadResourceId(Integer i) {
        return (AppRequestBuilder<Drawable>) super.s(i);
    }

    public AppRequestBuilder<Drawable> loadUrl(String s) {
        return (AppRequestBuilder<Drawable>) super.t(s);
    }

    // Options of another type are copied into AppRequestOptions before being applied.
    @Override
    protected void w(f.d.a.s.f_2 options) {
        // An AppRequestOptions is applied as the same object, with no copy made here.
        if (options instanceof AppRequestOptions) {
            super.w(options);
        } else {
            super.w(new AppRequestOptions().a(options));
        }
    }
}
