/*
 * Implements SectionIndexer for a grouped list from section titles and per-section row counts:
 * setData computes each section's starting row and the total once, and both lookups read only
 * those values.
 */
package com.evtelio.zbooking.selfView;

import android.widget.SectionIndexer;

/**
 * 分组索引：由每组的名称和条数算出每组在列表中的起始位置（前面各组条数之和）。
 * Example: counts {8, 3, 0, 2} put the sections at positions 0, 8, 11 and 11, and rows 11 and 12
 * belong to section 3.
 */
public class MySectionIndexer implements SectionIndexer {

    private String[] mSections;
    private int[] mPositions;
    /**
     * Total rows over all sections; rows at or past it belong to no section.
     */
    private int mCount;

    public MySectionIndexer(String[] sections, int[] counts) {
        setData(sections, counts);
    }

    /**
     * sections and counts must have the same length.
     */
    public void setData(String[] sections, int[] counts) {
        mSections = sections;
        // The section count comes from counts alone; sections is kept as given and not checked
        // against it.
        mPositions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            mPositions[i] = position;
            position += counts[i];
        }
        mCount = position;
    }

    @Override
    public Object[] getSections() {
        // Returns the array passed to setData itself.
        return mSections;
    }

    /**
     * 返回该组第一行的位置；没有这一组时（越界）返回 -1
     */
    @Override
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mPositions.length) {
            return -1;
        }
        return mPositions[section];
    }

    /**
     * 返回该行所在的组；不在列表内时返回 -1
     */
    @Override
    public int getSectionForPosition(int position) {
        // Rows outside 0 to total-1 have no section; with no rows at all every position gives -1.
        if (position < 0 || position >= mCount) {
            return -1;
        }
        // The last section starting at or before the row; an empty section shares its start with
        // the next one, so it is never the answer.
        for (int i = mPositions.length - 1; i >= 0; i--) {
            if (mPositions[i] <= position) {
                return i;
            }
        }
        return -1;
    }
}
