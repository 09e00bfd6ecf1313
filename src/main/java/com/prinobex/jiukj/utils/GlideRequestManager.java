/*
 * Subclass of Glide's l whose request-starting methods return GlideRequestBuilder instead of the
 * base k. The overridden a, f and g methods delegate to named methods that cast the superclass
 * result or, for a(Class), construct the builder directly, and options handed to the superclass
 * are wrapped in GlideRequestOptions first.
 */
package com.prinobex.jiukj.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

public class GlideRequestManager extends l {

    public GlideRequestManager(e_2 glide, com.bumptech.glide.c.h manager, m treeNode, Context context) {
        super(glide, manager, treeNode, context);
    }

    @Override
    public k a(Class resourceClass) {
        return asTypedRequest(resourceClass);
    }

    @Override
    public k a(String string) {
        return loadString(string);
    }

    @Override
    protected void a(com.bumptech.glide.f.e options) {
        // Options that are not already GlideRequestOptions are copied into a new one with
        // applyOption, so what reaches super.a is always a GlideRequestOptions.
        com.bumptech.glide.f.e wrappedOptions = options instanceof GlideRequestOptions
                ? options : new GlideRequestOptions().applyOption(options);
        super.a(wrappedOptions);
    }

    public GlideRequestBuilder<Drawable> loadString(String string) {
        return (GlideRequestBuilder<Drawable>) super.a(string);
    }

    public <ResourceType> GlideRequestBuilder<ResourceType> asTypedRequest(Class<ResourceType> resourceClass) {
        // The inherited a and b fill the glide and context parameters of GlideRequestBuilder's
        // constructor, with this manager as its request manager.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    public k f() {
        return asBitmapRequest();
    }

    @Override
    public k g() {
        return asDrawableRequest();
    }

    public GlideRequestBuilder<Bitmap> asBitmapRequest() {
        return (GlideRequestBuilder<Bitmap>) super.f();
    }

    public GlideRequestBuilder<Drawable> asDrawableRequest() {
        return (GlideRequestBuilder<Drawable>) super.g();
    }
}
