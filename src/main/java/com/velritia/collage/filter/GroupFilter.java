/*
 * Combines up to four FilterInfo objects into a single FilterGroup program. A parallel list holds
 * one level per filter. getFilterProgram writes each level into its filter, builds that filter's
 * program, and chains the non-null programs. Levels should be set before getFilterProgram, since
 * it reads them at build time.
 */
package com.velritia.collage.filter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.FilterGroup;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgramSource;
import jp.co.cyberagent.android.gpuimage.grafika.filter.export.FilterProgram;

public class GroupFilter implements FilterProgramSource {
    private final String TAG = "GroupFilterGenerator";
    private ArrayList<FilterInfo> filters;
    /**
     * Indexed by position in the compacted filters list, not by constructor argument; with filter1
     * null, filter2 gets entry 0.
     */
    private ArrayList<Float> filterLevels = new ArrayList<>();
    private int filterIndex = -1;

    public GroupFilter(FilterInfo filter1, FilterInfo filter2, FilterInfo filter3, FilterInfo filter4) {
        for (int i = 0; i < 4; i++) {
            // Entry 1 starts from filter2's own level and the others start at 1.0, so filter2 must
            // be non-null here.
            filterLevels.add(i == 1? filter2.getFilterLevel():1.0f);
        }
        setFilters(filter1, filter2, filter3, filter4);
    }

    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
    }

    /**
     * Lists with fewer than four entries are ignored and the current levels are kept.
     */
    public void setFilterLevelList(ArrayList<Float> filterLevelList) {
        if (filterLevelList != null && filterLevelList.size() >= 4) {
            filterLevels.clear();
            filterLevels.addAll(filterLevelList);
        }
    }

    public void setAllFilterLevels(float level1, float level2, float level3, float level4) {
        filterLevels.clear();
        filterLevels.add(level1);
        filterLevels.add(level2);
        filterLevels.add(level3);
        filterLevels.add(level4);
    }

    /**
     * An index at or beyond the list size is ignored; otherwise the entry is replaced and the size
     * stays the same.
     */
    public void setFilterLevelAt(float filterLevel, int index) {
        if (filterLevels == null || filterLevels.size() <= index) {
            return;
        }
        filterLevels.remove(index);
        filterLevels.add(index, filterLevel);
    }

    public void setFilters(FilterInfo filter1, FilterInfo filter2, FilterInfo filter3, FilterInfo filter4) {
        if (filters == null) {
            filters = new ArrayList<>();
        } else {
            filters.clear();
        }
        if (filter1 != null) {
            filters.add(filter1);
        }
        if (filter2 != null) {
            filters.add(filter2);
        }
        if (filter3 != null) {
            filters.add(filter3);
        }
        if (filter4 != null) {
            filters.add(filter4);
        }
    }

    @Override
    public int getFilterIndex() {
        return filterIndex;
    }

    @Override
    public String getFilterName() {
        // Names are concatenated without separators, so filters "A" and "B" give "Group_AB".
        String name = "Group_";
        for (int i = 0; i < filters.size(); i++) {
            name += filters.get(i).getFilterName();
        }
        return name;
    }

    @Override
    public FilterProgram getFilterProgram(float intensity) {
        if (filters != null && filters.size() > 0) {
            ArrayList<FilterProgram> filterPrograms = new ArrayList<>();
            float l = 0.0f;
            for (int i = 0; i < filters.size(); i++) {
                FilterInfo filter = filters.get(i);
                // The level is written into the shared FilterInfo, so it stays on that object
                // after this call.
                filter.setFilterLevel(filterLevels.get(i));
                FilterProgram filterProgram = filter.getFilterProgram(intensity);
                if (filterProgram == null) {
                    continue;
                }
                // The second filter's program supplies the group level. The others take their own
                // level through setIntensity.
                if (i == 1) {
                    // The group time comes from the second program's time; for a group 109 filter
                    // this is level * 1000.
                    l = filterProgram.getTime();
                } else {
                    filterProgram.setIntensity(filter.getFilterLevel());
                }
                if (filterProgram != null)
                    filterPrograms.add(filterProgram);
            }

            // If every program was null, the group is built over an empty list.
            FilterGroup groupFilter = new FilterGroup(filterPrograms);
            groupFilter.setTime(l);
            groupFilter.setOutput(false);
            groupFilter.setFilterIndex(filterIndex);
            return groupFilter;
        }
        // Null only when the list holds no filters.
        return null;
    }
}
