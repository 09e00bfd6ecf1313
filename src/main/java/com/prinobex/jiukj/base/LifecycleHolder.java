package com.prinobex.jiukj.base;

/**
 * A parsed reply: its status (count) and its payload (delegate).
 */
public class LifecycleHolder<T> extends BaseController {
    public T delegate;

    /** Drops the holder's reference once the payload has been handed on. */
    public void release() {
        delegate = null;
    }
}
