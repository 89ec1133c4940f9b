package br.com.mibevel.utils.ui.helper

import android.content.Context

import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.utils.ui.formatter.DateFormatter

import kotlin.jvm.JvmStatic

/**
 *
 * Helper para campos de data do componente de conta. (Atualização e cadastro de dados pessoais)
 *
 */
object DateFieldHelper {

    /**
     * Resolved on first use, so the application instance must exist before either check runs.
     */
    private val context: Context by lazy { MibevelApplication.getInstance() as Context }

    /**
     * Verifica se a data informada é válida.
     * @param input Data String
     * @return Resultado
     */
    @JvmStatic
    fun isValidDate(input: CharSequence?): Boolean {
        // Null input is never a valid date.
        if (input == null) {
            return false
        }

        // Valid only when parsing with the DATE_ONLY format gives a date.
        return DateFormatter.parse(context, input.toString(), DateFormatter.InputFormat.DATE_ONLY) != null
    }

    /**
     * Valida se é uma data de nascimento válida
     * @param input Data String
     * @return Retorno
     */
    @JvmStatic
    fun isValidBirthDate(input: CharSequence?): Boolean {
        if (input == null) {
            return false
        }

        // Verifica futuro
        val date = DateFormatter.parse(context, input.toString(), DateFormatter.InputFormat.DATE_ONLY)

        // A date is rejected here only when isFuture returns true for it.
        return if (DateFormatter.isFuture(date)) {
            false
        } else {
            true
        }
    }
}
