package com.prinobex.pull.widget;

/**
 * An adapter for {@link SectionListView} that tells which view type is a section header's.
 */
public interface SectionAdapter {

    /**
     * Whether this view type is a section header's; SectionListView passes the row's
     * {@code getItemViewType(position)}.
     */
    boolean isSectionViewType(int viewType);
}
