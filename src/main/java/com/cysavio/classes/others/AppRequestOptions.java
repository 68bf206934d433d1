package com.cysavio.classes.others;

import android.graphics.Bitmap;

import com.bumptech.glide.load.l_2;

/**
 * Request options whose chained calls keep the AppRequestOptions type.
 */
public final class AppRequestOptions extends f.d.a.s.f_2 implements Cloneable {
    /**
     * Every override here only calls super and casts the result, so chained calls stay typed as
     * AppRequestOptions. A super result of another f_2 subclass fails at runtime, not at compile
     * time.
     */
    @Override
    public AppRequestOptions d(Class<?> clazz) {
        return (AppRequestOptions) super.d(clazz);
    }

    @Override
    public AppRequestOptions e(com.bumptech.glide.load.n.j_2 diskCacheStrategy) {
        return (AppRequestOptions) super.e(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions f(com.bumptech.glide.load.p.c.j_2 strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    public AppRequestOptions h(int resourceId) {
        return (AppRequestOptions) super.h(resourceId);
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @Override
    public AppRequestOptions W() {
        return (AppRequestOptions) super.W();
    }

    @Override
    public AppRequestOptions X() {
        return (AppRequestOptions) super.X();
    }

    @Override
    public AppRequestOptions b0(int overrideWidth, int overrideHeight) {
        return (AppRequestOptions) super.b0(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestOptions c0(f.d.a.i_2 priority) {
        return (AppRequestOptions) super.c0(priority);
    }

    @Override
    public <Y> AppRequestOptions j0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (AppRequestOptions) super.j0(option, value);
    }

    @Override
    public AppRequestOptions k0(com.bumptech.glide.load.g_2 key) {
        return (AppRequestOptions) super.k0(key);
    }

    @Override
    public AppRequestOptions m0(float sizeMultiplier) {
        return (AppRequestOptions) super.m0(sizeMultiplier);
    }

    @Override
    public AppRequestOptions n0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.n0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions p0(l_2<Bitmap> transformation) {
        return (AppRequestOptions) super.p0(transformation);
    }

    @Override
    public AppRequestOptions t0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.t0(isTransformationRequired);
    }

    /**
     * The result is cast like the others, so the type of o does not change the return type.
     */
    @Override
    public AppRequestOptions a(f.d.a.s.a<?> o) {
        return (AppRequestOptions) super.a(o);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    /**
     * The cast holds only while super.clone keeps the runtime class. Cloneable must stay declared
     * for that copy to be allowed.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
