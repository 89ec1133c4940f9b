/*
 * Puts values into an Intent as JSON string extras through Gson and parses them back. The private
 * readers return null when the extra is missing or when parsing throws.
 */
package br.com.mibevel.utils.ui.extensions

import android.content.Intent

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline private fun <reified T> Intent.getJsonExtra(name: String): T? {
    return try {
        Gson().fromJson<T>(getStringExtra(name) ?: "", T::class.java)
    } catch (e: Exception) {
        null
    }
}

inline private fun <reified T> Intent.getJsonArrayExtra(name: String): List<T>? {
    return try {
        Gson().fromJson<List<T>>(getStringExtra(name) ?: "", object : TypeToken<List<T>>() {}.type)
    } catch (e: Exception) {
        null
    }
}

fun <T> Intent.putJsonExtra(name: String, value: T) {
    this.putExtra(name, Gson().toJson(value))
}
