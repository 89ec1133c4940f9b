/*
 * Sorts sales channels by tab in descending order by passing the second tab first to
 * compareValues; loadChannels uses this before grouping.
 */
package br.com.mibevel.base

import br.com.mibevel.provider.model.SalesChannel

import java.util.Comparator

class TabDescendingComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val firstCategory = o1 as SalesChannel
        val secondCategory = o2 as SalesChannel

        return compareValues(secondCategory.tab, firstCategory.tab)
    }
}
