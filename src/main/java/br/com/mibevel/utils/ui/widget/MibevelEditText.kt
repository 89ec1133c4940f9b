package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.util.AttributeSet
import br.com.mibevel.utils.ui.R

/**
 * EditText with the error tooltip and the success icon (setSuccess) of MibevelAutoCompleteTextView:
 * that view with the EditText style and no suggestions.
 */
open class MibevelEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle) : MibevelAutoCompleteTextView(context, attrs, defStyleAttr)
