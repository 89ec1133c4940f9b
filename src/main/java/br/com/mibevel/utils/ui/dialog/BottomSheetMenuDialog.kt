/*
 * Shows a bottom sheet list of tappable rows, each built from a MenuItem with an icon, a title and
 * a tint colour. Items are added to the public list before show(), which rebuilds every row from
 * that list each time it runs, so later list changes appear only on the next show(). A tap reports
 * the item to the dialog-wide Listener first, then runs the item's own callback, then dismisses.
 * On API 21 and up, the dialog saves whether its window had FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
 * before creation, keeps the flag cleared while started and puts it back on stop only if it was
 * there originally.
 */
package br.com.mibevel.utils.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import br.com.mibevel.provider.model.MibevelColor
import br.com.mibevel.utils.ui.R

class BottomSheetMenuDialog(context: Context) : BottomSheetDialog(context) {

    /**
     * Resolved lazily on first use in show(), after init has set the content view; the !! throws
     * if the layout lacks this id.
     */
    private val parent by lazy { findViewById<ViewGroup>(R.id.dialog_bottom_sheet_menu_parent)!! }
    /**
     * Captured before super.onCreate and read by onCreate and onStop to decide whether the flag is
     * cleared or restored.
     */
    private var hasWindowDrawsSystemBarBackgrounds: Boolean = false
    var listener: Listener? = null
    val items: MutableList<MenuItem> = ArrayList()

    /**
     * The content view is set at construction so the row container exists by the time show() looks
     * it up.
     */
    init {
        setContentView(R.layout.dialog_bottom_sheet_menu)
    }

    constructor(context: Context, listener: Listener) : this(context) {
        this.listener = listener
    }

    @JvmOverloads
    constructor(context: Context, items: List<MenuItem>, listener: Listener? = null) : this(context) {
        this.items.addAll(items)
        this.listener = listener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is read before super.onCreate so the saved value reflects the window as it was
        // before the base class's creation step.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            val window = window
            val attr = window?.attributes
            val windowFlags = if (window != null && attr != null) attr.flags
            else 0
            // Masks the flags and compares with the bit itself, so the result is true only when
            // that bit is set.
            hasWindowDrawsSystemBarBackgrounds = windowFlags and WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS == WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        }
        super.onCreate(savedInstanceState)
        if(android.os.Build.VERSION.SDK_INT >= 21) {
            // When the flag was absent at the start, it is cleared again after super.onCreate so
            // it stays absent.
            if (!hasWindowDrawsSystemBarBackgrounds) {
                window?.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
    }

    override fun onStart() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // Cleared on every start whatever the saved value, so the flag is off while the sheet
            // is visible.
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        super.onStart()
    }

    override fun onStop() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // If we had the window draw system bar background window flag when we were created we should
            // set it on when we stop for best system UI appearance.
            if (hasWindowDrawsSystemBarBackgrounds) {
                window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
        super.onStop()
    }


    override fun show() {
        // Clearing first stops rows from doubling when show() is called again on the same dialog.
        parent.removeAllViews()
        val inflater = LayoutInflater.from(context)
        items.forEach {
            // Inflated with attachToRoot false so the parent's layout params apply, then added
            // explicitly on the next line.
            val view = inflater.inflate(R.layout.dialog_bottom_sheet_menu_item, parent, false)
            parent.addView(view)
            val title = view.findViewById<TextView>(R.id.dialog_bottom_sheet_menu_item_title)
            val icon = view.findViewById<ImageView>(R.id.dialog_bottom_sheet_menu_item_icon)
            icon.setImageDrawable(it.icon)
            // One colour tints both the icon and the title text; it defaults to black.
            icon.setColorFilter(it.color)
            title.text = it.title
            title.setTextColor(it.color)
            // Both listeners are optional; the dialog listener runs before the item's own
            // callback, and the sheet closes after both.
            view.setOnClickListener { _ ->
                listener?.onClickMenuItem(it)
                it.listener?.invoke()
                dismiss()
            }
        }
        super.show()
    }

    /**
     * A mutable data class, so equality and hashing follow the current field values, including the
     * listener lambda.
     */
    data class MenuItem @JvmOverloads constructor(
            var icon: Drawable? = null,
            var title: CharSequence = "",
            var listener: (() -> Unit)? = null,
            @ColorInt var color: Int = Color.BLACK) {

        /**
         * Wraps a single MenuItem, and build() returns that same object, so later setter calls
         * still change an item already built. Without a context, setIcon(Int) and setColorRes
         * leave the field unchanged, while setTitle(Int) sets an empty title.
         */
        class Builder(var context: Context? = null) {
            val item = MenuItem()

            fun setIcon(icon: Drawable?): Builder {
                item.icon = icon
                return this
            }

            fun setIcon(@DrawableRes icon: Int): Builder {
                val context = this.context
                if (context != null) {
                    item.icon = ContextCompat.getDrawable(context, icon)
                }
                return this
            }

            fun setTitle(title: CharSequence?): Builder {
                item.title = title ?: ""
                return this
            }

            fun setTitle(@StringRes title: Int): Builder {
                item.title = context?.getString(title) ?: ""
                return this
            }

            fun setColor(@ColorInt color: Int): Builder {
                item.color = color
                return this
            }

            fun setColor(color: MibevelColor?): Builder {
                // A null colour falls back to black, the same as MenuItem's default.
                item.color = color?.formattedColor ?: Color.BLACK
                return this
            }

            fun setColorRes(@ColorRes color: Int): Builder {
                val context = this.context
                if (context != null) {
                    item.color = ContextCompat.getColor(context, color)
                }
                return this
            }

            fun setListener(listener: (() -> Unit)?): Builder {
                item.listener = listener
                return this
            }


            fun build(): MenuItem {
                return item
            }
        }
    }

    interface Listener {
        fun onClickMenuItem(item: MenuItem)
    }
}
