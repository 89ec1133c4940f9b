/*
 * Sorts sales channels alphabetically by name using compareValues, so every element must be a
 * SalesChannel to survive the cast.
 */
package br.com.mibevel.base

import br.com.mibevel.provider.model.SalesChannel

import java.util.Comparator

class DefaultOrderComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        val firstCategory = o1 as SalesChannel
        val secondCategory = o2 as SalesChannel

        return compareValues(firstCategory.name, secondCategory.name)
    }
}
