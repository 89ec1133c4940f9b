package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 * A list of sections: the adapter gives each section a header row followed by the section's rows.
 */
class MibevelSectionListView @JvmOverloads constructor(context: Context,
                                                       attrs: AttributeSet? = null,
                                                       defStyleAttr: Int = android.R.attr.listViewStyle) : ListView(context, attrs, defStyleAttr)
