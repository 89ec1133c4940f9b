/*
 * Deep-copies an object by serializing it to JSON with Gson and parsing it back as the same class.
 */
package br.com.mibevel.utils.ui.extensions

import com.google.gson.Gson

inline private fun <reified T> Gson.deepClone(`object`: T) = this.fromJson<T>(this.toJson(`object`), T::class.java)
