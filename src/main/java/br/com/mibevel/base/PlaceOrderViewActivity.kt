/*
 * Shows the confirmation screen after an order is placed. onCreate reads the Order passed as JSON
 * under the ORDER intent extra, binds the views, and calls createScreen to pick which container
 * and messages appear from the first payment entry's type. Buttons are tinted with the store theme
 * color, and StoreConfig flags decide which ones stay visible. Continue and back both lead through
 * goHome to SplashScreen; continue may first show a rating dialog, which records "AlreadyRated" in
 * shared preferences. Analytics calls go through ExternalApis, which is initialized in onCreate
 * and onResume and disposed in onPause.
 */
package br.com.mibevel.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AppCompatDialog
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import br.com.mibevel.base.apis.ExternalApis
import br.com.mibevel.base.utils.ClientUtil
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.orders.utils.BankSlipDownload
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.Order
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.service.singleton.MibevelConfig
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.service.singleton.StoreTheme
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface
import br.com.mibevel.utils.ui.widget.MibevelButton

import com.google.gson.Gson

/**
 * Each view field is lateinit and assigned in onCreate, so no click handler or createScreen may
 * touch one before setContentView and the findViewById block have run.
 */
class PlaceOrderViewActivity : MibevelBaseActivity() {

    /**
     * Lazy, so the downloader is built on the first save or open click. The two casts succeed only
     * if this activity implements LoadingDialogInterface and ErrorHandlerInterface; otherwise they
     * throw ClassCastException at that click.
     */
    private val downloader: BankSlipDownload by lazy { BankSlipDownload(this, this as LoadingDialogInterface, this as ErrorHandlerInterface) }
    lateinit private var continue_button: Button
    lateinit private var copy_barcode: Button
    lateinit private var save_barcode: Button
    lateinit private var open_barcode: Button
    lateinit private var track_order: Button
    lateinit private var success_title: TextView
    lateinit private var success_message: TextView
    lateinit private var success_message_barcode: TextView
    lateinit private var subtitle_copy_code: TextView
    lateinit private var place_order_barcode_1: TextView
    lateinit private var place_order_barcode_2: TextView
    lateinit private var order_bank_deposit_details: TextView
    private lateinit var container_placeorder_view_done: LinearLayout
    lateinit private var container_placeorder_view_barcode: LinearLayout
    lateinit private var order_view_name: TextView
    lateinit private var order_number: TextView
    /**
     * Stays null when the ORDER extra is missing, because Gson returns null for a null JSON
     * string. Most handlers below dereference it with !!.
     */
    private var order : Order? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ExternalApis.getInstance().initialize(this)
        setContentView(R.layout.activity_place_order)

        track_order = findViewById(R.id.track_order)
        order_view_name = findViewById(R.id.order_view_name)
        copy_barcode = findViewById(R.id.copy_barcode)
        save_barcode = findViewById(R.id.save_barcode)
        open_barcode = findViewById(R.id.open_barcode)
        continue_button = findViewById(R.id.continue_button)
        place_order_barcode_1 = findViewById(R.id.place_order_barcode_1)
        place_order_barcode_2 = findViewById(R.id.place_order_barcode_2)
        order_number = findViewById(R.id.order_number)
        container_placeorder_view_done = findViewById(R.id.container_placeorder_view_done)
        container_placeorder_view_barcode = findViewById(R.id.container_placeorder_view_barcode)
        success_message_barcode = findViewById(R.id.success_message_barcode)
        success_message = findViewById(R.id.success_message)
        success_title = findViewById(R.id.success_title)
        subtitle_copy_code = findViewById(R.id.subtitle_copy_code)
        order_bank_deposit_details = findViewById(R.id.order_bank_deposit_details)

        val gson = Gson()

        val client = ClientUtil.getClient(this)
        // The format argument is either empty or ", " plus the first name, so a client with no
        // first name gets the greeting with no trailing comma.
        order_view_name.text = getString(R.string.label_thanks, if (client.firstName == null) "" else ", " + client.firstName)

        order = gson.fromJson(intent.getStringExtra(ORDER), Order::class.java)

        // createScreen assumes a non-null order, so it is skipped entirely when parsing produced
        // nothing, leaving the layout's default visibilities.
        if (order != null)
            createScreen()

        // One theme color is reused for the text and background filter of all four tinted buttons
        // below.
        val formattedColor = StoreTheme.getInstance(context).mibevelTheme.mibevelColor.formattedColor

        // The wrapped drawable is mutated before the color filter is set, so the filter stays on
        // this button and does not spread through shared drawable state to other views using the
        // same background.
        var drawable = DrawableCompat.wrap(track_order.background)
        DrawableCompat.setTint(drawable, Color.WHITE)
        drawable.mutate().setColorFilter(formattedColor, PorterDuff.Mode.SRC_IN)
        track_order.setTextColor(formattedColor)

        // The background setter maps to setBackground, which exists only from Jelly Bean; older
        // versions fall back to the deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            track_order.background = drawable
        } else {
            track_order.setBackgroundDrawable(drawable)
        }

        // Tracking can also be hidden further down when the order has no products; either
        // condition alone is enough.
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hideOrderTrackingPlaceOrder))
            track_order.visibility = View.GONE

        // Exactly one of open_barcode and save_barcode stays visible: with hasBillet true only
        // open_barcode remains, otherwise only save_barcode.
        if (!StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.hasBillet)) {
            open_barcode.visibility = View.GONE
        } else {
            save_barcode.visibility = View.GONE
        }

        drawable = DrawableCompat.wrap(copy_barcode.background)
        DrawableCompat.setTint(drawable, Color.WHITE)
        drawable.mutate().setColorFilter(formattedColor, PorterDuff.Mode.SRC_IN)
        copy_barcode.setTextColor(formattedColor)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            copy_barcode.background = drawable
        } else {
            copy_barcode.setBackgroundDrawable(drawable)
        }

        drawable = DrawableCompat.wrap(save_barcode.background)
        DrawableCompat.setTint(drawable, Color.WHITE)
        drawable.mutate().setColorFilter(formattedColor, PorterDuff.Mode.SRC_IN)
        save_barcode.setTextColor(formattedColor)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            save_barcode.background = drawable
        } else {
            save_barcode.setBackgroundDrawable(drawable)
        }

        drawable = DrawableCompat.wrap(open_barcode.background)
        DrawableCompat.setTint(drawable, Color.WHITE)
        drawable.mutate().setColorFilter(formattedColor, PorterDuff.Mode.SRC_IN)
        open_barcode.setTextColor(formattedColor)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            open_barcode.background = drawable
        } else {
            open_barcode.setBackgroundDrawable(drawable)
        }

        // The checks run in order: the HideRatingAppPopUp flag always skips the dialog;
        // doNotAskAppRatingForBankSlipCheckout skips it only when the first payment type is 4;
        // otherwise the dialog appears until "AlreadyRated" is stored.
        continue_button.setOnClickListener {
            val preference = MibevelConfig.getOurInstance().getSharedPreferences(getApplicationContext())

            if(StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.HideRatingAppPopUp))
                goHome()
            else if(StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.doNotAskAppRatingForBankSlipCheckout)
                    && order?.paymentData?.firstOrNull()?.type == 4)
            {
                goHome()
            }
            else if (!preference.getBoolean("AlreadyRated", false))
                openReviewModal()
            else
                goHome()
        }

        copy_barcode.setOnClickListener {
            ExternalApis.getInstance().sendCopyBankSlipOfOrder()

            // Requires a parsed order with at least one payment entry; the code copied is the raw
            // bankSlipCode, without the mask formatting shown on screen.
            val code = order!!.paymentData[0].bankSlipCode

            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clipDescription = "Código de Barras"
            val clipToCopy = ClipData.newPlainText(clipDescription, code)
            clipboard.primaryClip = clipToCopy

            Toast.makeText(this, "Código de barras copiado com sucesso.", Toast.LENGTH_SHORT).show()
        }

        save_barcode.setOnClickListener {
            ExternalApis.getInstance().sendPayOrderInApp()
            // REQUEST_PERMISSION must match the request code handled in onRequestPermissionsResult, so the
            // downloader resumes after the permission prompt.
            downloader.download(order!!, BankSlipDownload.REQUEST_PERMISSION)
        }

        open_barcode.setOnClickListener {
            ExternalApis.getInstance().sendPayOrderInApp()
            // Unlike save_barcode, this path shows the loading dialog before starting the
            // download.
            showLoadingDialog()
            downloader.download(order!!, BankSlipDownload.REQUEST_PERMISSION)
        }

        // A null order or an empty product list hides tracking, since there would be nothing to
        // follow.
        if (order?.products == null || order!!.products.size == 0) {
            track_order.visibility = View.GONE
        }

        track_order.setOnClickListener {
            ExternalApis.getInstance().sendFollowOrder()
            // The order object itself is handed to the redirect, so the order module receives the
            // same data this screen shows.
            RedirectController.redirect(this@PlaceOrderViewActivity, ModuleName.ORDER, order)
        }

        // The checkout-finished event fires only when an order was parsed.
        order?.let { ExternalApis.getInstance().sendCheckoutFinished(it) }

        // The configured title replaces the layout's default only when it is non-empty.
        if (!TextUtils.isEmpty(StoreConfig.getInstance(this).getConfigurationString(ConfigurationEnum.titlePlaceOrder)))
            success_title.text = StoreConfig.getInstance(this).getConfigurationString(ConfigurationEnum.titlePlaceOrder)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Only the downloader's request code is consumed here; any other code is passed to the
        // base activity unchanged.
        when (requestCode) {
            // request code passed to the bank slip download
            BankSlipDownload.REQUEST_PERMISSION -> downloader.onPermissionResult()
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }


    override fun onResume() {
        super.onResume()
        // Initialization is repeated here because onPause disposes ExternalApis, and the screen
        // event would otherwise be sent after disposal when returning to the activity.
        ExternalApis.getInstance().initialize(this)
        ExternalApis.getInstance().sendScreen(this, getString(R.string.screen_name_place_order))
    }


    override fun onPause() {
        super.onPause()
        ExternalApis.getInstance().dispose(this)
    }


    /**
     * Chooses the visible container from paymentData[0].type: 4 shows the barcode container, while
     * 11, 12 and any other type show the done container with different message sources.
     */
    private fun createScreen() {
        order_number.text = resources.getString(R.string.order_number, order!!.orderId)

        if(order!!.paymentData != null && order!!.paymentData.size > 0) {
            if(order!!.paymentData[0].type == 4) {
                success_message_barcode.text = order!!.paymentData[0].successMessage
                if (!TextUtils.isEmpty(order!!.paymentData[0].bankSlipCode)) {
                    // The code must be at least 47 characters or substring throws. Example: the
                    // first 21 characters fill mask "#####.##### #####.######" (5+5+5+6 digits),
                    // and characters 21 to 46 fill "#####.###### # ##############" (5+6+1+14 = 26
                    // digits).
                    var aux = order!!.paymentData[0].bankSlipCode
                    place_order_barcode_1.addTextChangedListener(Mask.create("#####.##### #####.######", place_order_barcode_1))
                    place_order_barcode_1.text = aux.substring(0, 21)

                    aux = order!!.paymentData[0].bankSlipCode
                    place_order_barcode_2.addTextChangedListener(Mask.create("#####.###### # ##############", place_order_barcode_2))
                    place_order_barcode_2.text = aux.substring(21, 47)
                } else {
                    subtitle_copy_code.setVisibility(View.GONE)
                    copy_barcode.setVisibility(View.GONE)
                    place_order_barcode_1.setVisibility(View.GONE)
                    place_order_barcode_2.setVisibility(View.GONE)
                }

                // The barcode container is shown for type 4 even when the code is empty; in that
                // case only the copy subtitle, copy button and code lines are hidden.
                container_placeorder_view_barcode.setVisibility(View.VISIBLE)
                container_placeorder_view_done.setVisibility(View.GONE)
            } else if(order!!.paymentData[0].type == 11) {
                order_bank_deposit_details.text = order!!.paymentData[0].successMessage
                order_bank_deposit_details.visibility = View.VISIBLE

                container_placeorder_view_barcode.setVisibility(View.GONE)
                container_placeorder_view_done.setVisibility(View.VISIBLE)
            } else if(order!!.paymentData[0].type == 12) {
                // For type 12 the message is a fixed text and the order's successMessage is
                // ignored.
                success_message.text = "Você pode acompanhar o andamento do seu pedido clicando abaixo"

                container_placeorder_view_barcode.setVisibility(View.GONE)
                container_placeorder_view_done.setVisibility(View.VISIBLE)
            } else {
                success_message.text = order!!.paymentData[0].successMessage

                container_placeorder_view_barcode.setVisibility(View.GONE)
                container_placeorder_view_done.setVisibility(View.VISIBLE)
            }
        } else if(order!!.paymentData == null) {
            if(order!!.status.equals("TransparentCheckout", ignoreCase = true)) {
                if (order!!.paymentData != null && order!!.paymentData.size > 0) {
                    if (order!!.paymentData[0].successMessage != null)
                        success_message.text = order!!.paymentData[0].successMessage
                }

                container_placeorder_view_barcode.visibility = View.GONE
                container_placeorder_view_done.visibility = View.VISIBLE
            }
        }

    }


    private fun openReviewModal() {

        // Inflated without a parent; the wrap-content layout params are supplied when the view is
        // added to the dialog.
        val inflate = LayoutInflater.from(this@PlaceOrderViewActivity).inflate(R.layout.place_order_view_review_fragment, null);

        val relativeLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)

        val review_btn: MibevelButton = inflate.findViewById(R.id.review_btn);
        // This local button belongs to the dialog layout and shadows the activity's
        // continue_button field.
        val continue_button: MibevelButton = inflate.findViewById(R.id.continue_button);

        val dialog = AppCompatDialog(this@PlaceOrderViewActivity);
        dialog.addContentView(inflate, relativeLayoutParams)
        dialog.show()

        review_btn.setOnClickListener({

            ExternalApis.getInstance().sendAppEvaluateNow()

            dialog.dismiss()
            // The Play Store page is opened with the running app's package name, and the flag is
            // stored after that, so later continue clicks go straight home.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())))

            val preferences = MibevelConfig.getOurInstance().getSharedPreferences(getApplicationContext())
            val editor = preferences.edit();
            editor.putBoolean("AlreadyRated", true)
            editor.apply()
        })

        // Choosing later stores nothing, so the dialog shows again on the next placed order.
        continue_button.setOnClickListener({

            ExternalApis.getInstance().sendAppEvaluateInFuture()

            dialog.dismiss()
            goHome()
        })

    }


    /**
     * The current screen is finished and SplashScreen is started with FLAG_ACTIVITY_CLEAR_TOP, so
     * an existing SplashScreen instance in the task is brought forward with the activities above
     * it cleared.
     */
    fun goHome() {
        finish()
        val i = Intent(this, SplashScreen::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(i)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // On platforms with an SDK level below 5, which have no automatic onBackPressed dispatch,
        // the first back key press is routed to it by hand; the event still goes on to the base
        // class.
        if (Integer.parseInt(Build.VERSION.SDK) < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            Log.d("CDA", "onKeyDown Called")
            onBackPressed()
        }

        return super.onKeyDown(keyCode, event)
    }


    /**
     * Back never returns to the checkout; it always goes home and skips the rating dialog.
     */
    override fun onBackPressed() {
        goHome();
    }


    companion object {

        /**
         * Intent extra key under which callers must put the order serialized as Gson JSON.
         */
        val ORDER = "ORDER"

    }

}
