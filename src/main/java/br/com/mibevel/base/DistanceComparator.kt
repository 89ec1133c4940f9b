/*
 * Sorts sales channels by ascending distanceToDevice; a channel with no distance counts as
 * Float.MAX_VALUE, so it sorts after every measured one.
 */
package br.com.mibevel.base

import br.com.mibevel.provider.model.SalesChannel

import java.util.Comparator

class DistanceComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val firstCategory = o1 as SalesChannel
        val secondCategory = o2 as SalesChannel

        return compareValues(firstCategory.distanceToDevice ?: Float.MAX_VALUE, secondCategory.distanceToDevice
            ?: Float.MAX_VALUE)
    }
}
