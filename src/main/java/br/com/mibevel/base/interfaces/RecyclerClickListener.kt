/*
 * Row tap callbacks that pass the tapped view and its adapter position.
 */
package br.com.mibevel.base.interfaces

import android.view.View

interface RecyclerClickListener {
    fun onClick(view: View, position: Int)

    fun onLongClick(view: View, position: Int)
}
