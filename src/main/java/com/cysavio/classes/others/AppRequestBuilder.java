package com.cysavio.classes.others;

import android.content.Context;
import android.graphics.Bitmap;

import f.d.a.l_2;

/**
 * Request builder whose chained calls keep the AppRequestBuilder type.
 */
public class AppRequestBuilder<TranscodeType> extends f.d.a.k_2<TranscodeType> implements Cloneable {
    /**
     * This constructor is package-private, so instances come from AppRequestManager.l, which
     * passes its own d and e fields and itself.
     */
    AppRequestBuilder(f.d.a.e_2 gilde, l_2 requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(gilde, requestManager, transcodeClass, context);
    }

    /**
     * The overrides below forward unchanged and cast, keeping AppRequestBuilder<TranscodeType>
     * through a chain. The cast on the type argument is unchecked, so only the class is verified
     * at runtime.
     */
    @Override
    public AppRequestBuilder<TranscodeType> u0(f.d.a.s.e_2<TranscodeType> targetListener) {
        return (AppRequestBuilder<TranscodeType>) super.u0(targetListener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(f.d.a.s.a<?> toCopy) {
        return (AppRequestBuilder<TranscodeType>) super.a(toCopy);
    }

    /**
     * This cast holds only while super.clone keeps the runtime class. Cloneable must stay declared
     * on this class.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> d(Class<?> clazz) {
        return (AppRequestBuilder<TranscodeType>) super.d(clazz);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e(com.bumptech.glide.load.n.j_2 diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.e(diskCacheStrategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f(com.bumptech.glide.load.p.c.j_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h(int resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.h(resourceId);
    }

    /**
     * H0, I0 and J0 differ by parameter type and name, not by overloading, so a null argument
     * reaches whichever one is named.
     */
    @Override
    public AppRequestBuilder<TranscodeType> H0(Integer resourceId) {
        return (AppRequestBuilder<TranscodeType>) super.H0(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> I0(Object model) {
        return (AppRequestBuilder<TranscodeType>) super.I0(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> J0(String string) {
        return (AppRequestBuilder<TranscodeType>) super.J0(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> V() {
        return (AppRequestBuilder<TranscodeType>) super.V();
    }

    @Override
    public AppRequestBuilder<TranscodeType> W() {
        return (AppRequestBuilder<TranscodeType>) super.W();
    }

    @Override
    public AppRequestBuilder<TranscodeType> X() {
        return (AppRequestBuilder<TranscodeType>) super.X();
    }

    @Override
    public AppRequestBuilder<TranscodeType> b0(int overrideWidth, int overrideHeight) {
        // Both sizes are handed to super as given. No range check happens here.
        return (AppRequestBuilder<TranscodeType>) super.b0(overrideWidth, overrideHeight);
    }

    @Override
    public AppRequestBuilder<TranscodeType> c0(f.d.a.i_2 priority) {
        return (AppRequestBuilder<TranscodeType>) super.c0(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> j0(com.bumptech.glide.load.h_2<Y> option, Y value) {
        return (AppRequestBuilder<TranscodeType>) super.j0(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k0(com.bumptech.glide.load.g_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.k0(signature);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m0(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.m0(sizeMultiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.n0(skipMemoryCache);
    }

    @Override
    public AppRequestBuilder<TranscodeType> p0(com.bumptech.glide.load.l_2<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.p0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> t0(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.t0(isTransformationRequired);
    }
}
