package com.prinobex.pull.widget;

/**
 * An adapter for {@link SectionListView} that tells which positions are section headers.
 */
public interface SectionAdapter {

    /**
     * Whether the row at this adapter position is a section header.
     */
    boolean isSectionViewType(int position);
}
