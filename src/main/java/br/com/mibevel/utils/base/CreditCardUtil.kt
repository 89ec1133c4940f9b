package br.com.mibevel.utils.base

/**
 * Maps a numeric card brand id to a lowercase brand key. Several ids share a key, for example 3
 * and 4 both give visa, and any unlisted id gives an empty string.
 */
object CreditCardUtil {
    fun getCreditCardName(brandId: Int): String {
        return when (brandId) {
            2 -> "mastercard"
            3 -> "visa"
            4 -> "visa"
            5 -> "amex"
            6 -> "diners"
            7 -> "elo"
            8 -> "hipercard"
            9 -> "hipercard"
            18 -> "maquina"
            19 -> "vale_alimentação"
            20 -> "dinheiro"
            else -> {
                ""
            }
        }
    }
}
