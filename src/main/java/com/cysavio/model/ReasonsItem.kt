/*
 * Behaves as a plain mutable ArrayList of ReasonsItemItem: each override only forwards to the
 * superclass, so lookups, removal and size keep standard list behaviour.
 */
package com.cysavio.model

import java.util.ArrayList

class ReasonsItem : ArrayList<ReasonsItemItem>() {

    override fun contains(o: ReasonsItemItem): Boolean {
        return super.contains(o)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(o: ReasonsItemItem): Int {
        return super.indexOf(o)
    }

    override fun lastIndexOf(o: ReasonsItemItem): Int {
        return super.lastIndexOf(o)
    }

    override fun removeAt(index: Int): ReasonsItemItem {
        return super.removeAt(index)
    }

    /**
     * Removes only the first equal element and returns false if none matches.
     */
    override fun remove(o: ReasonsItemItem): Boolean {
        return super.remove(o)
    }

}
