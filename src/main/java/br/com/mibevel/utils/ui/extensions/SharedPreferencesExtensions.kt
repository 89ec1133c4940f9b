package br.com.mibevel.utils.ui.extensions

import android.content.SharedPreferences

import com.google.gson.Gson

/**
 * Stored as a JSON string, as in the Bundle and Intent helpers.
 */
fun <T> SharedPreferences.Editor.putJson(name: String, value: T) {
    this.putString(name, Gson().toJson(value))
}
