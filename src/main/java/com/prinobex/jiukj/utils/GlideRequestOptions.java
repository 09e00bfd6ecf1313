/*
 * Subclass of Glide's f.e options type that keeps every chained option call typed as
 * GlideRequestOptions. Each public one-letter override forwards to a final named method, which
 * calls the superclass method of the same letter and casts the result, so the subtype survives
 * chaining as long as the superclass returns this type. GlideRequestBuilder and
 * GlideRequestManager create and extend instances of it.
 */
package com.prinobex.jiukj.utils;

import android.graphics.Bitmap;

import com.bumptech.glide.i;
import com.bumptech.glide.load.d.a.k;
import com.bumptech.glide.load.l;

/**
 * Declared final, so no subclass can change the mapping from letter methods to named methods
 * below.
 */
public final class GlideRequestOptions extends com.bumptech.glide.f.e implements Cloneable {

    public final GlideRequestOptions cloneOptions() {
        return (GlideRequestOptions) super.a();
    }

    public final GlideRequestOptions centerCropOptions() {
        return (GlideRequestOptions) super.d();
    }

    public final GlideRequestOptions fitCenterOptions() {
        return (GlideRequestOptions) super.e();
    }

    public final GlideRequestOptions circleCropOptions() {
        return (GlideRequestOptions) super.f();
    }

    public final GlideRequestOptions placeholderOptions() {
        return (GlideRequestOptions) super.g();
    }

    public final GlideRequestOptions errorOptions() {
        return (GlideRequestOptions) super.h();
    }

    @Override
    public com.bumptech.glide.f.e a() {
        return cloneOptions();
    }

    @Override
    public com.bumptech.glide.f.e a(float value) {
        return applyOption(value);
    }

    @Override
    public com.bumptech.glide.f.e a(int value) {
        return applyOption(value);
    }

    @Override
    public com.bumptech.glide.f.e a(int first, int second) {
        return applyOption(first, second);
    }

    @Override
    public com.bumptech.glide.f.e a(com.bumptech.glide.f.e options) {
        return applyOption(options);
    }

    @Override
    public com.bumptech.glide.f.e a(i option) {
        return applyOption(option);
    }

    /**
     * Here k is the class imported from com.bumptech.glide.load.d.a, not the com.bumptech.glide.k
     * used by the builder files; likewise l is com.bumptech.glide.load.l.
     */
    @Override
    public com.bumptech.glide.f.e a(k option) {
        return applyOption(option);
    }

    /**
     * The raw h and Object pair is forwarded to the generic applyOption, so nothing checks the
     * value's type against the option.
     */
    @Override
    public com.bumptech.glide.f.e a(com.bumptech.glide.load.h option, Object value) {
        return applyOption(option, value);
    }

    /**
     * The raw l is passed to applyOption(l<Bitmap>) through an unchecked conversion, so any
     * transformation type compiles here.
     */
    @Override
    public com.bumptech.glide.f.e a(l transformation) {
        return applyOption(transformation);
    }

    /**
     * a(boolean) routes to applyCoreOption, which calls super.a, while b(boolean) routes to
     * applyBooleanOption, which calls super.b; the names differ, but each override still reaches
     * the superclass method of its own letter.
     */
    @Override
    public com.bumptech.glide.f.e a(boolean flag) {
        return applyCoreOption(flag);
    }

    /**
     * The b overrides for strategy, key and class all reach super.b through the applyCoreOption
     * overloads.
     */
    @Override
    public com.bumptech.glide.f.e b(com.bumptech.glide.load.b.i strategy) {
        return applyCoreOption(strategy);
    }

    @Override
    public com.bumptech.glide.f.e b(com.bumptech.glide.load.g key) {
        return applyCoreOption(key);
    }

    @Override
    public com.bumptech.glide.f.e b(Class resourceClass) {
        return applyCoreOption(resourceClass);
    }

    @Override
    public com.bumptech.glide.f.e b(boolean flag) {
        return applyBooleanOption(flag);
    }

    public final GlideRequestOptions applyOption(float value) {
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions applyOption(int value) {
        return (GlideRequestOptions) super.a(value);
    }

    public final GlideRequestOptions applyOption(int first, int second) {
        return (GlideRequestOptions) super.a(first, second);
    }

    public final GlideRequestOptions applyOption(com.bumptech.glide.f.e options) {
        return (GlideRequestOptions) super.a(options);
    }

    public final GlideRequestOptions applyOption(i option) {
        return (GlideRequestOptions) super.a(option);
    }

    public final GlideRequestOptions applyOption(k option) {
        return (GlideRequestOptions) super.a(option);
    }

    public final <T> GlideRequestOptions applyOption(com.bumptech.glide.load.h<T> option, T value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    public final GlideRequestOptions applyOption(l<Bitmap> transformation){
        return (GlideRequestOptions) super.a(transformation);
    }

    public final GlideRequestOptions applyCoreOption(com.bumptech.glide.load.b.i strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    public final GlideRequestOptions applyCoreOption(com.bumptech.glide.load.g key) {
        return (GlideRequestOptions) super.b(key);
    }

    public final GlideRequestOptions applyCoreOption(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    public final GlideRequestOptions applyCoreOption(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    /**
     * clone() and a() both return cloneOptions(), which casts super.a().
     */
    @Override
    public Object clone() {
        return cloneOptions();
    }

    /**
     * d through h each map to a named method (centerCropOptions, fitCenterOptions,
     * circleCropOptions, placeholderOptions, errorOptions) that casts the same-letter super call.
     */
    @Override
    public com.bumptech.glide.f.e d() {
        return centerCropOptions();
    }

    public final GlideRequestOptions applyBooleanOption(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    @Override
    public com.bumptech.glide.f.e e() {
        return fitCenterOptions();
    }

    @Override
    public com.bumptech.glide.f.e f() {
        return circleCropOptions();
    }

    @Override
    public com.bumptech.glide.f.e g() {
        return placeholderOptions();
    }

    @Override
    public com.bumptech.glide.f.e h() {
        return errorOptions();
    }
}
