/*
 * Lists the squared and rounded shape styles, each paired with its lowercase name.
 */
package br.com.mibevel.provider.utils

enum class UIFormat (value: String) {
    SQUARED("squared"),
    ROUNDED("rounded")
}
