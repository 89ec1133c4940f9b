/*
 * Shares an image from a URL through the system chooser. share shows the loading dialog and, after
 * a short delay, Glide loads the image, ImageSaveHelper writes it to the cache as a PNG, and an
 * ACTION_SEND chooser is started for result with that content URI. The host activity must pass its
 * onActivityResult request codes here, so that the dialog is dismissed and the cached file is
 * deleted. Load or save failures dismiss the dialog and report a MibevelError.
 */
package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler

import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.interfaces.ErrorHandlerInterface
import br.com.mibevel.utils.ui.interfaces.LoadingDialogInterface

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class ImageShareHelper(
        private val activity: Activity,
        private val loading: LoadingDialogInterface,
        private val errorHandler: ErrorHandlerInterface) {

    /**
     * Set only after a successful save, so that onActivityResult can delete the shared file. It is
     * not cleared after deletion.
     */
    private var uri: Uri? = null
    private val helper = ImageSaveHelper(activity)

    var shareText: String = ""
    var shareTitle = activity.getString(R.string.label_share_with)
    var shareActivityCode = 76

    /**
     * The base activity serves as the activity, the loading dialog and the error handler.
     */
    constructor(activity: MibevelBaseActivity) : this(activity, activity, activity)

    fun share(url: String) {
        loading.showLoadingDialog()

        // Handler() binds to the calling thread's Looper, so share must run on a thread that has
        // one, such as the main thread.
        Handler().postDelayed({
            delayedShare(url)
        }, 100)
    }

    fun onActivityResult(requestCode: Int): Boolean {
        // Other request codes return false so the host can handle them itself.
        if (requestCode != shareActivityCode) {
            return false
        }

        loading.dismissLoadingDialog()

        if (uri != null) {
            try {
                activity.contentResolver.delete(uri!!, null, null)
            } catch (e: Exception) {
                // no-op
            }

        }

        return true
    }

    private fun delayedShare(url: String) {
        helper.target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val uri = helper.save(resource)

                if (uri != null) {
                    this@ImageShareHelper.uri = uri

                    val intent = Intent(Intent.ACTION_SEND)
                    intent.putExtra(Intent.EXTRA_TEXT, shareText)
                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                    intent.type = "image/png"
                    // Lets the receiving app read the FileProvider URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    activity.startActivityForResult(Intent.createChooser(intent, shareTitle), shareActivityCode)
                } else {
                    loading.dismissLoadingDialog()
                    errorHandler.showError(MibevelError(-4))
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)

                loading.dismissLoadingDialog()
                errorHandler.showError(MibevelError(-4))
            }
        }

        Glide.with(helper.context)
                .load(url)
                .into(helper.target!!)
    }
}
