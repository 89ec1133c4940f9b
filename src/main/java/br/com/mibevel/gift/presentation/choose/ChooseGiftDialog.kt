/*
 * Shows a dialog where the user picks gift items from groups of gifts. The dialog only renders
 * what its presenter tells it. The caller passes the list in with setGifts before show. show loads
 * that list into the adapter and hands it to the presenter's init, which calls back setAvailable
 * and setButtonEnabled. Checkbox changes from the adapter go to the presenter, which answers with
 * lockGroup, notifyGiftChanged or the all-selected toast. The select button asks the presenter to
 * save, and a successful save runs onSuccessListener and then dismisses.
 */
package br.com.mibevel.gift.presentation.choose

import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import android.widget.Toast

import br.com.mibevel.gift.R
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Gift
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseDialog
import br.com.mibevel.utils.ui.UIColor
import br.com.mibevel.utils.ui.extensions.disableScrollEffectIfAllItemsAreVisible
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.formatter.HtmlFormatter
import br.com.mibevel.utils.ui.widget.LinearLayoutSwitchScrollManager
import br.com.mibevel.utils.ui.widget.MibevelButton

class ChooseGiftDialog(context: Context) : MibevelBaseDialog(context), ChooseGiftContract.View, ChooseGiftAdapter.Listener {

    private val adapter by lazy { ChooseGiftAdapter(this) }
    /**
     * Views are looked up lazily, so findViewById first runs on access after init has called
     * setContentView; each can be null if the layout lacks that id.
     */
    private val list: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.choose_gift_list) }
    private val title: TextView? by lazy { findViewById<TextView>(R.id.choose_gift_title) }
    private val description: TextView? by lazy { findViewById<TextView>(R.id.choose_gift_description) }
    private val select: MibevelButton? by lazy { findViewById<MibevelButton>(R.id.choose_gift_select) }

    private var gifts: List<Gift> = listOf()
    private var presenter: ChooseGiftContract.Presenter = ChooseGiftPresenter(this)

    var onSuccessListener: (() -> Unit)? = null
    /**
     * Read in setAvailable, which runs during show, so it only has an effect when set before show.
     */
    var fromCoupon = false

    override fun close() {
        this.dismiss()
    }

    override fun onSelectSuccess() {
        this.onSuccessListener?.invoke()
        this.dismiss()
    }

    override fun notifyGiftChanged(group: Int, gift: Int) = this.adapter.notifyGiftChange(group, gift)

    override fun showAllGiftsAreSelected() {
        Toast.makeText(context, context.getString(R.string.gift_dialog_all_selected_toast), Toast.LENGTH_SHORT).show()
    }

    /**
     * Equal counts mean every offered item is taken, so the "without options" texts are used; for
     * groups of 2-of-3 and 1-of-1, choices is 3 and total 4, so the "with options" texts apply.
     */
    override fun setAvailable(choices: Int, total: Int) {
        val formatter = HtmlFormatter
        val pluralGift = context.resources.getQuantityString(R.plurals.gift_dialog_N_gifts, choices, choices)
        val description = if (choices == total) {
            this.select?.text = getFromConfigOrStrings(ConfigurationEnum.giftDialogButtonTextWithoutOptions, R.string.gift_dialog_button_text_without_options)
            formatter.format(String.format(getFromConfigOrStrings(ConfigurationEnum.giftDialogDescriptionWithoutOptions, R.string.gift_dialog_description_without_options), pluralGift)).toString()
        } else {
            this.select?.text = getFromConfigOrStrings(ConfigurationEnum.giftDialogButtonTextWithOptions, R.string.gift_dialog_button_text_with_options)
            formatter.format(String.format(getFromConfigOrStrings(ConfigurationEnum.giftDialogDescriptionWithOptions, R.string.gift_dialog_description_with_options), pluralGift)).toString()
        }
        // With a coupon, a fixed title sits over the description; otherwise the description
        // becomes the title and the description view is hidden.
        if (fromCoupon) {
            this.title?.text = context.getString(R.string.gift_dialog_title_coupon_without_options)
            this.description?.text = description
        } else {
            this.title?.text = description.toString()
            this.description?.gone()
        }
    }

    override fun lockGroup(group: Int, lock: Boolean) = this.adapter.lockGroup(group, lock)

    override fun onGiftSelectionChange(group: Int, gift: Int, checked: Boolean) {
        this.presenter.changeGiftSelection(group, gift, checked)
    }

    /**
     * Tapping an item in a locked group shows the same toast as overfilling a group.
     */
    override fun onGiftSelectLocked(group: Int, gift: Int) = showAllGiftsAreSelected()

    /**
     * Uses whatever setGifts stored; if setGifts was never called, the adapter and presenter get
     * an empty list.
     */
    override fun show() {
        super.show()

        this.adapter.setGifts(gifts)
        this.presenter.init(gifts)

        // Posted so the check runs after the list has been laid out and item visibility can be
        // measured.
        this.list?.post {
            this.list?.disableScrollEffectIfAllItemsAreVisible()
        }
    }

    override fun setButtonEnabled(enabled: Boolean) {
        this.select?.isEnabled = enabled
        if (enabled) {
            this.select?.setColor(UIColor.PRIMARY)
        } else {
            this.select?.setCustomColor(ContextCompat.getColor(context, R.color.disabled_item))
        }
    }

    fun setGifts(gifts: List<Gift>) {
        this.gifts = gifts
    }

    init {
        setContentView(R.layout.dialog_choose_gift)
        expandWidthToMax()

        this.list?.adapter = adapter
        this.list?.layoutManager = LinearLayoutSwitchScrollManager(context)

        this.select?.setOnClickListener {
            this.presenter.saveGifts()
        }
    }

    private val storeConfig get() = StoreConfig.getInstance(context)

    /**
     * A store configuration string overrides the bundled resource, and the resource is used only
     * when the configuration yields null.
     */
    private fun getFromConfigOrStrings(config: ConfigurationEnum, @StringRes stringRes: Int) = storeConfig.getConfigurationString(config) ?: context.getString(stringRes)
}
