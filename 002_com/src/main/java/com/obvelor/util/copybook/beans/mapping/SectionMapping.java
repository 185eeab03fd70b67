/*
 * Holds a named section's copybook mappings and groups them by their order value.
 * organizeCopybookGroups sorts the copybooks list in place by ascending order, then splits it into
 * one inner list per distinct order. copybookGroups is rebuilt only by that call or its setter, so
 * it goes stale if copybooks changes afterwards.
 */
package com.obvelor.util.copybook.beans.mapping;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.obvelor.lisa.annotations.NonNls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SectionMapping {
    private String name;
    private List<CopybookMapping> copybooks = Lists.newArrayList();
    private List<List<CopybookMapping>> copybookGroups = Lists.newArrayList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CopybookMapping> getCopybooks() {
        return copybooks;
    }

    public void setCopybooks(List<CopybookMapping> copybooks) {
        this.copybooks = copybooks;
    }

    public List<List<CopybookMapping>> getCopybookGroups() {
        return copybookGroups;
    }

    public void setCopybookGroups(List<List<CopybookMapping>> copybookGroups) {
        this.copybookGroups = copybookGroups;
    }

    public void organizeCopybookGroups()
    {

        Collections.sort(getCopybooks(), new Comparator<CopybookMapping>()
        {
            @Override
            public int compare(CopybookMapping copybook1, CopybookMapping copybook2) {
                // Integer.compareTo avoids the overflow that subtracting orders could hit;
                // Collections.sort is stable, so mappings with equal order keep their relative
                // positions.
                return new Integer(copybook1.getOrder()).compareTo(copybook2.getOrder());
            }
        });

        List<List<CopybookMapping>> orderedCopybooks = Lists.newArrayList();
        int order = Integer.MIN_VALUE;
        List<CopybookMapping> orderList;

        for (CopybookMapping copybook : getCopybooks()) {

            // Because the list is sorted, a larger order opens a new group and an equal one joins
            // the last group. For example, orders 2,1,2,5 sort to 1,2,2,5 and give [1],[2,2],[5].
            if (copybook.getOrder() > order) {
                orderList = new ArrayList<>();
                orderedCopybooks.add(orderList);
                order = copybook.getOrder();
            } else {
                orderList = orderedCopybooks.get(orderedCopybooks.size() - 1);
            }
            orderList.add(copybook);
        }

        setCopybookGroups(orderedCopybooks);
    }

    @Override
    @NonNls
	public String toString()
	{
		return Objects.toStringHelper(this)
			.add("copybookGroups", copybookGroups)
			.add("name", name)
			.add("copybooks", copybooks)
			.toString();
    };
}
