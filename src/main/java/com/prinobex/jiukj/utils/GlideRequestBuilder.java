/*
 * Subclass of Glide's k that keeps chained calls typed as GlideRequestBuilder. Each overridden
 * one-letter method forwards to a named method that calls the superclass version and casts the
 * result back, and the two apply methods merge a setting into the inherited b through
 * GlideRequestOptions. GlideRequestManager.asTypedRequest creates instances.
 */
package com.prinobex.jiukj.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.e_2;
import com.bumptech.glide.k;
import com.bumptech.glide.l;

public class GlideRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {

    /**
     * Package-private, so instances come from classes in this package such as GlideRequestManager.
     */
    GlideRequestBuilder(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public k a(com.bumptech.glide.f.e requestOptions) {
        return applyRequest(requestOptions);
    }

    @Override
    public k a(Object model) {
        return loadObject(model);
    }

    @Override
    public k a(String model) {
        return loadString(model);
    }


    public GlideRequestBuilder<TranscodeType> applyTransform(com.bumptech.glide.load.l<Bitmap> transformation) {
        // Reuses a() when it is already a GlideRequestOptions; otherwise a fresh
        // GlideRequestOptions is seeded with applyOption(b). The transformation is applied to that
        // object, the result is stored back in b, and this builder is returned for chaining.
        b = (a() instanceof GlideRequestOptions ? ((GlideRequestOptions) a()) : new GlideRequestOptions().applyOption(b)).applyOption(transformation);
        return this;
    }

    public GlideRequestBuilder<TranscodeType> applyIntOption(int value) {
        // Same merge as applyTransform, applying an int value instead of a transformation.
        b = (a() instanceof GlideRequestOptions ? ((GlideRequestOptions) a()) : new GlideRequestOptions().applyOption(b)).applyOption(value);
        return this;
    }

    @Override
    public k b() {
        return cloneRequest();
    }

    public GlideRequestBuilder<TranscodeType> applyRequest(com.bumptech.glide.f.e requestOptions) {
        // The cast throws ClassCastException if super.a returns anything other than a
        // GlideRequestBuilder; the same holds for the casts below.
        return (GlideRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    public GlideRequestBuilder<TranscodeType> loadObject(Object model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> loadString(String model) {
        return (GlideRequestBuilder<TranscodeType>) super.a(model);
    }

    public GlideRequestBuilder<TranscodeType> cloneRequest() {
        return (GlideRequestBuilder<TranscodeType>) super.b();
    }

    /**
     * clone(), b() and cloneRequest all return what super.b() returns, cast to
     * GlideRequestBuilder.
     */
    @Override
    public Object clone() {
        return cloneRequest();
    }
}
