/*
 * A text input layout that sets its typeface to the bundled base font resource when it is
 * constructed.
 */
package br.com.mibevel.utils.ui.widget

import android.content.Context
import android.support.design.widget.TextInputLayout
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import br.com.mibevel.utils.ui.R

class TextInputLayoutWithFont @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, def: Int = 0) :
        TextInputLayout(context, attrs, def) {
    init {
        typeface = ResourcesCompat.getFont(context, R.font.base)
    }
}
