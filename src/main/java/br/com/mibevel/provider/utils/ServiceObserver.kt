package br.com.mibevel.provider.utils

import br.com.mibevel.provider.model.MibevelError
import com.google.gson.Gson
import java.lang.reflect.Type

/**
 * Receives a backend reply. The services hand it the raw body through returnSuccess, which parses
 * it with Gson into [type] and passes the result to onSuccess; errors go to onError.
 *
 * [type] is a Class or a TypeToken type. For String the body is passed on as it is, without
 * parsing. A body that Gson cannot parse, or that yields null (an empty body does), becomes an
 * onError with code -3, as in CartManager.defaultCartReturn.
 *
 * T is declared "in" because callers hand a ServiceObserver<Any> where a typed observer is
 * expected, for example PopularSearchObserver for a List<String> reply.
 */
abstract class ServiceObserver<in T>(private val type: Type?) {

    abstract fun onSuccess(result: T)

    abstract fun onError(error: MibevelError)

    fun returnSuccess(json: String) {
        val result: Any? = if (type == String::class.java) {
            json
        } else {
            try {
                Gson().fromJson<Any>(json, type)
            } catch (e: Exception) {
                null
            }
        }

        if (result == null) {
            onError(MibevelError(-3))
            return
        }

        @Suppress("UNCHECKED_CAST")
        onSuccess(result as T)
    }
}
