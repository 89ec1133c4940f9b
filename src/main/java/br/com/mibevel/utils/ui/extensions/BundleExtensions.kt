/*
 * Stores values in a Bundle as JSON strings through Gson and parses them back. The readers are
 * private to this file and turn a missing key or any parse exception into null.
 */
package br.com.mibevel.utils.ui.extensions

import android.os.Bundle

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline private fun <reified T> Bundle.getJson(name: String): T? {
    return try {
        Gson().fromJson<T>(getString(name) ?: "", T::class.java)
    } catch (e: Exception) {
        null
    }
}

inline private fun <reified T> Bundle.getJsonArray(name: String): List<T>? {
    return try {
        Gson().fromJson<List<T>>(getString(name) ?: "", object : TypeToken<List<T>>() {}.type)
    } catch (e: Exception) {
        null
    }
}

fun <T> Bundle.putJson(name: String, value: T) {
    this.putString(name, Gson().toJson(value))
}
