package com.prinobex.jiukj.base;

/**
 * A parsed reply: its status and its payload (data).
 */
public class LifecycleHolder<T> extends BaseController {
    public T data;

    /** Drops the holder's reference once the payload has been handed on. */
    public void release() {
        // Only the payload is dropped; status stays readable after release.
        data = null;
    }
}
