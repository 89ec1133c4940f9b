package br.com.mibevel.service

import br.com.mibevel.provider.model.MibevelError

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.VolleyError

import java.io.File
import java.io.IOException

/**
 * Downloads a URL into a file through the app's request queue. The caller creates the parent
 * folder. Both callbacks run on the main thread.
 */
object ServiceFile {

    /**
     * A failed download, HTTP error included, goes through Service.handleError to onError and
     * leaves no file behind.
     */
    @JvmStatic
    fun get(url: String?, file: File, callback: Callback) {
        val request = FileRequest(url, file,
                Response.Listener { result -> callback.onSuccess(result) },
                Response.ErrorListener { error -> callback.onError(Service.handleError(error)) })
        request.setRetryPolicy(DefaultRetryPolicy(30000, 0, 1f))
        MibevelApplication.getInstance().addToRequestQueue(request)
    }

    interface Callback {
        fun onSuccess(file: File)
        fun onError(error: MibevelError)
    }

    private class FileRequest(url: String?,
                              private val file: File,
                              private val listener: Response.Listener<File>,
                              errorListener: Response.ErrorListener)
        : Request<File>(Request.Method.GET, url, errorListener) {

        /**
         * Runs on the queue's thread: the body is written there, not on the main thread.
         */
        override fun parseNetworkResponse(response: NetworkResponse): Response<File> {
            return try {
                file.writeBytes(response.data)
                Response.success(file, null)
            } catch (e: IOException) {
                file.delete()
                Response.error(VolleyError(e))
            }
        }

        override fun deliverResponse(response: File) {
            listener.onResponse(response)
        }
    }
}
