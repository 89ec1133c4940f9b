package br.com.mibevel.base.widget

import android.content.Context
import android.util.AttributeSet

import br.com.mibevel.base.R

/**
 * The base screens' name for utils.ui.widget.MibevelEditText; it adds nothing.
 */
open class MibevelEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle) : br.com.mibevel.utils.ui.widget.MibevelEditText(context, attrs, defStyleAttr)
