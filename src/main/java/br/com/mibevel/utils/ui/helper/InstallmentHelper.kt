package br.com.mibevel.utils.ui.helper

import android.content.Context

import br.com.mibevel.provider.model.Installment
import br.com.mibevel.utils.ui.R

import java.text.DecimalFormat

/**
 *
 * Helper para renderização text de parcelamento.
 *
 */
object InstallmentHelper {

    /**
     * Inclui a mensagem correspondente a juros ou não na string
     * @param context Contexto
     * @param installment Parcelamento
     * @param text Texto a ser definido
     * @return Texto resultado
     */
    fun putInstallmentInterestText(context: Context, installment: Installment?, text: String): String {
        // Without an installment the text is returned unchanged.
        if (installment == null) {
            return text
        }

        var label = text
        val rate = installment.rate
        var rateString = rate.toString()

        // Zero or negative rates add no interest text.
        if (rate > 0) {
            // 5.0 -> 5
            if (rate % 1 == 0f) {
                // Whole rates drop the decimal: 5.0 becomes "5", while 2.5 stays "2.5".
                rateString = DecimalFormat("#").format(rate)
            }

            label += " " + context.getString(R.string.label_product_installments_interest, rateString)
        }

        return label
    }
}
