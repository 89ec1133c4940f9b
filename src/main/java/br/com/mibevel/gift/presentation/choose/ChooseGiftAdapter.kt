/*
 * Maps (group, item) pairs to flat rows and back: setGifts flattens the groups, notifyGiftChange
 * finds a pair's row, and the bind step reports each checkbox change with its pair. lockGroup only
 * records the state, and the lock takes effect the next time a row's box is checked.
 */
package br.com.mibevel.gift.presentation.choose

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import br.com.mibevel.gift.presentation.widget.SelectableGiftView
import br.com.mibevel.provider.model.Gift

/**
 * One row per available item of every gift group, group after group. Checking an item of a locked
 * group is refused: the row is redrawn from the item and the listener hears onGiftSelectLocked.
 */
class ChooseGiftAdapter(private val listener: Listener) : RecyclerView.Adapter<ChooseGiftAdapter.Holder>() {

    private var gifts: List<Gift> = listOf()
    /** (group, item) of each row. */
    private var rows: List<Pair<Int, Int>> = listOf()
    private val lockedGroups = mutableSetOf<Int>()

    fun setGifts(gifts: List<Gift>) {
        this.gifts = gifts
        // Groups with no item list add no rows. For example, two groups with 2 and 3 items give
        // (0,0), (0,1), (1,0), (1,1) and (1,2).
        this.rows = gifts.flatMapIndexed { group, gift -> (gift.availableItems ?: listOf()).indices.map { Pair(group, it) } }
        // Locks refer to the previous list's group indexes, so they are dropped.
        this.lockedGroups.clear()
        notifyDataSetChanged()
    }

    fun notifyGiftChange(group: Int, gift: Int) {
        // A pair that is not in rows gives -1, and nothing is redrawn.
        val position = rows.indexOf(Pair(group, gift))
        if (position >= 0) notifyItemChanged(position)
    }

    fun lockGroup(group: Int, lock: Boolean) {
        if (lock) lockedGroups.add(group) else lockedGroups.remove(group)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = SelectableGiftView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val (group, gift) = rows[position]
        val item = gifts[group].availableItems[gift]
        // Cleared before binding so that changes made while the row is set up do not reach the
        // listener of the row this holder showed before.
        holder.view.setOnCheckedChangeListener(null)
        holder.view.setGiftItem(item)
        holder.view.setOnCheckedChangeListener { _, checked ->
            if (checked && !item.isSelected && group in lockedGroups) {
                // Rebinding from the unchanged item puts the box back. adapterPosition is the
                // holder's current row, which may differ from the position it was bound at.
                notifyItemChanged(holder.adapterPosition)
                listener.onGiftSelectLocked(group, gift)
            } else {
                listener.onGiftSelectionChange(group, gift, checked)
            }
        }
    }

    override fun getItemCount(): Int = rows.size

    class Holder(val view: SelectableGiftView) : RecyclerView.ViewHolder(view)

    interface Listener {

        fun onGiftSelectionChange(group: Int, gift: Int, checked: Boolean)

        fun onGiftSelectLocked(group: Int, gift: Int)
    }
}
