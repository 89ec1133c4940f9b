/*
 * Shows a single-choice list as radio buttons in a dialog with a title, a cancel button and a
 * positive button that reports the checked item's index and text. The views exist only after
 * init(), which the constructor runs only when a list is given; a caller or subclass that passes
 * null must set selectionList and then call init() itself. The title is read once inside init(),
 * so it has to be set before that call. The listeners are fields read at click time, but the
 * setters change button labels only if init() has already run, because the buttons are null before
 * that.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import br.com.mibevel.utils.ui.MibevelBaseDialog
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.widget.MibevelButton

open class MibevelSelectionDialog @JvmOverloads constructor(context: Context, var selectionList: List<String>? = null, var selectedIndex: Int = 0)
    : MibevelBaseDialog(context) {

    private var positiveButton : MibevelButton? = null
    private var cancelButton : MibevelButton? = null
    protected var radioGroup : RadioGroup? = null
    private var onCancelButtonClick : (() -> Unit)? = null
    private var onPositiveButtonClick : ((Int, String) -> Unit)? = null
    protected var view: View? = null

    var title = context.getString(R.string.title_select_default)

    init {
        if (selectionList != null) {
            init()
        }
    }

    protected fun init() {

        //Init dialogView
        val dialogView = LayoutInflater.from(context).inflate(R.layout.widget_mibevel_selection_dialog, null)
        dialogView.findViewById<TextView>(R.id.mibevel_selection_dialog_title)?.text = title

        //Init LayoutParams
        val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        //Init Buttons
        radioGroup = dialogView.findViewById(R.id.mibevel_selection_radio_group)
        cancelButton = dialogView.findViewById(R.id.mibevel_selection_cancel_button)
        positiveButton = dialogView.findViewById(R.id.mibevel_selection_positive_button)

        //Init Radio Buttons
        val selectionRadioList = ArrayList<RadioButton>()
        selectionList?.forEachIndexed { i, s ->

            //Config Radios
            selectionRadioList.add(LayoutInflater.from(context).inflate(R.layout.adapter_mibevel_selection_radio, radioGroup, false) as RadioButton)
            radioGroup?.addView(selectionRadioList[i])
            selectionRadioList[i].text = s
            // The tag holds the plain index that the positive click reads back, while the id is
            // offset by 100, so item 2 gets id 102 and tag 2.
            selectionRadioList[i].id = i + 100
            selectionRadioList[i].tag = i
            // A selectedIndex outside 0 until the list size leaves no radio checked.
            selectionRadioList[i].isChecked = (i == selectedIndex)

        }

        addContentView(dialogView, params)
        // Runs after addContentView and sets the window to four fifths of the screen width.
        expandWidth()

        cancelButton?.setOnClickListener({
            onCancelButtonClick?.invoke()
            dismiss()
        })

        positiveButton?.setOnClickListener({
            // With nothing checked the group reports -1, so no view is found and the click returns
            // with no callback; a positive click never dismisses the dialog itself.
            val checkedRadio = dialogView?.findViewById<RadioButton>(radioGroup?.checkedRadioButtonId ?: -1)
                    ?: return@setOnClickListener
            onPositiveButtonClicked(
                    checkedRadio.tag as Int,
                    checkedRadio.text.toString())
        })
    }

    open fun setOnPositiveButton(text: String, listener: (Int, String) -> Unit) {
        positiveButton?.text = text
        this.onPositiveButtonClick = listener
    }

    /**
     * Open hook that subclasses can override to change what a positive click does; by default it
     * forwards to the listener from setOnPositiveButton.
     */
    open fun onPositiveButtonClicked(index: Int, value: String) {
        this.onPositiveButtonClick?.invoke(index, value)
    }

    fun setOnCancelButton(text: String, listener: () -> Unit) {
        cancelButton?.text = text
        this.onCancelButtonClick = listener
    }
}
