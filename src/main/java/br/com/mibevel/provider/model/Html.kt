/*
 * Wraps a DOM string as a Parcelable, with the Parcel code generated by @Parcelize.
 */
package br.com.mibevel.provider.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Html(var dom: String) : Parcelable
