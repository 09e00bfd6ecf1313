/*
 * Only a contract: each subclass decides which of its fields reset() clears.
 */
package com.prinobex.jiukj.goods;

/**
 * 可重复使用的对象，reset() 用于清空其字段。
 */
public abstract class Resettable {
    public abstract void reset();
}
