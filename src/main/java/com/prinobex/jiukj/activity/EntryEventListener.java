package com.prinobex.jiukj.activity;

/**
 * Marks the screens, fragments and adapters of the entry flow; it has no members.
 */
public interface EntryEventListener {
}
