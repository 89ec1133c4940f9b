/*
 * Formats a file's length as a two-decimal kilobyte or megabyte string, or as raw bytes, and
 * builds a content Uri for a file through FileProvider, using the app's package name as the
 * default authority.
 */
package br.com.mibevel.utils.base

import android.content.Context
import android.net.Uri
import android.support.v4.content.FileProvider

import java.io.File
import java.text.DecimalFormat

object FileUtil {

    @JvmOverloads
    fun getFileSize(file: File, dataSize: DATA_SIZES = DATA_SIZES.MEGABYTE): String = file.length().let {
        DecimalFormat("#0.00").run {
            when (dataSize) {
                DATA_SIZES.KILOBYTE -> "${format(it.toFloat() / 1024)} KB"
                // For example, 1572864 bytes gives 1572864 / 1024 / 1024 = 1.5, shown as 1.50MB,
                // with the decimal separator taken from the default locale.
                DATA_SIZES.MEGABYTE -> "${format(it.toFloat() / 1024 / 1024)}MB"
                else -> "${it.toFloat()} B"
            }
        }
    }

    @JvmOverloads
    fun getFileUriByProvider(context: Context, file: File, authority: String = context.packageName): Uri = FileProvider.getUriForFile(context, authority, file)

    enum class DATA_SIZES {
        BYTE,
        KILOBYTE,
        MEGABYTE
    }
}
