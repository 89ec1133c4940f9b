/*
 * These helpers check a CPF number by its two check digits and wrap mask removal and accent
 * stripping for strings. isValidCPF first removes punctuation and rejects any length other than 11
 * and any repeated single digit, then recomputes both check digits.
 */
package br.com.mibevel.utils.ui.extensions

import android.util.Log

import br.com.mibevel.utils.ui.helper.Mask

import java.util.InputMismatchException

import org.apache.commons.lang3.StringUtils

inline fun String.isValidCPF(): Boolean {
    // Removes the characters - + . ^ : and the comma, so "123.456.789-09" becomes "12345678909".
    val cpf = "[-+.^:,]".toRegex().replace(this, "")

    Log.i("CPF", cpf)

    if (cpf == "00000000000" ||
            cpf == "11111111111" ||
            cpf == "22222222222" ||
            cpf == "33333333333" ||
            cpf == "44444444444" ||
            cpf == "55555555555" ||
            cpf == "66666666666" ||
            cpf == "77777777777" ||
            cpf == "88888888888" ||
            cpf == "99999999999" ||
            cpf.length != 11
    ) {
        return false
    }

    // Check digits: weighted sums of the leading digits, modulo 11
    var sum = 0
    var weight = 10
    try {
        for (i in 0..8) {
            // Subtracting 48 turns the character codes of '0' to '9' into 0 to 9.
            val digit = cpf[i].toInt() - 48
            sum += digit * weight
            weight--
        }

        // A remainder of 0 or 1 gives mod 11 or 10, which maps to '0'. Otherwise adding 48 turns
        // mod into its digit character, e.g. a remainder of 3 gives '8'.
        var mod = 11 - sum % 11
        val verificator1 = if (mod == 10 || mod == 11) '0' else mod.plus(48).toChar()

        sum = 0
        weight = 11

        // This second pass also covers the first check digit at index 9, with weights 11 down to
        // 2.
        for (i in 0 until 10) {
            val digit = cpf[i].toInt() - 48
            sum += digit * weight
            weight--
        }

        mod = 11 - sum % 11
        val verificator2 = if (mod == 10 || mod == 11) '0' else mod.plus(48).toChar()

        return verificator1 == cpf[9] && verificator2 == cpf[10]
    } catch (e: InputMismatchException) {
        return false
    }

}

inline fun String.unmask(): String = (Mask.unmask(this))

inline fun String.stripAccents(): String = StringUtils.stripAccents(this)
