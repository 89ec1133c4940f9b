package br.com.mibevel.utils.ui.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v4.content.FileProvider
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

import java.io.File
import java.io.FileOutputStream

/**
 *
 * Download e salvamento de imagens em cache.
 *
 */
class ImageSaveHelper constructor(val context: Context) {

    /**
     * Holds the latest Glide target; each download replaces it, and ImageShareHelper sets its own
     * target here too.
     */
    var target: Target<Drawable>? = null

    /**
     * Salva uma imagem em cache do app.
     * @param drawable Imagem
     * @return URI da imagem salva em cache
     */
    fun save(drawable: Drawable?): Uri? {
        // Only BitmapDrawable is saved; any other drawable type gives null.
        if (drawable is BitmapDrawable) {
            return save(drawable.bitmap)
        }
        return null
    }

    /**
     * Salva um bitmap em cache, no app.
     * @param bitmap Bitmap
     * @return URI da imagem salva em cache
     */
    fun save(bitmap: Bitmap?): Uri? {
        if (bitmap == null) {
            return null
        }

        // Names use the current time in milliseconds, so two saves in the same millisecond write
        // to the same file.
        try {
            // Create image file
            val output = File(context.cacheDir, "image_${System.currentTimeMillis()}.png")

            // Create stream
            val out = FileOutputStream(output)

            try {
                // Salva
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
            } finally {
                // Close
                out.close()
            }

            // Return uri
            return FileProvider.getUriForFile(context, context.packageName, output)
        } catch (e: Exception) {
            // Any failure, including a path the FileProvider doesn't cover, ends here and the
            // method returns null.
            Log.e(javaClass.simpleName, "Error while saving image.")
        }

        return null
    }

    /**
     * Realiza o download de uma imagem e salva em cache.
     * @param url Endereço URL da imagem
     * @param onSuccess Callback em caso de sucesso
     * @param onError Callback em caso de erro
     */
    fun download(url: String, onSuccess: (Uri) -> Unit, onError: () -> Unit) {

        target = object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                val uri = save(resource)

                if (uri != null) {
                    onSuccess(uri)
                } else {
                    onError()
                }
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                onError()
            }
        }

        // Glide calls the target on the main thread, so saving runs there as well.
        Glide.with(context)
                .load(url)
                .into(target!!)
    }
}
