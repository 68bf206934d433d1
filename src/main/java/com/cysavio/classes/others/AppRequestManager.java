package com.cysavio.classes.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out AppRequestBuilder instances.
 */
public class AppRequestManager extends RequestManager {
    /**
     * All four arguments go straight to super. This class adds no state of its own.
     */
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * This builds the builder directly instead of calling super, so as always yields
     * AppRequestBuilder. The casts in asBitmap, asDrawable, loadResourceId and loadUrl hold only if
     * super reaches its builders through as.
     */
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public AppRequestBuilder<Bitmap> asBitmap() {
        return (AppRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public AppRequestBuilder<Drawable> asDrawable() {
        return (AppRequestBuilder<Drawable>) super.asDrawable();
    }

    /**
     * A null Integer is passed on to load unchecked.
     */
    public AppRequestBuilder<Drawable> loadResourceId(Integer i) {
        return (AppRequestBuilder<Drawable>) super.load(i);
    }

    public AppRequestBuilder<Drawable> loadUrl(String s) {
        return (AppRequestBuilder<Drawable>) super.load(s);
    }

    // Options of another type are copied into AppRequestOptions before being applied.
    @Override
    protected void setRequestOptions(RequestOptions options) {
        // An AppRequestOptions is applied as the same object, with no copy made here.
        if (options instanceof AppRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new AppRequestOptions().apply(options));
        }
    }
}
