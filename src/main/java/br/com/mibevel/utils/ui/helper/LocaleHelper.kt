package br.com.mibevel.utils.ui.helper

import android.content.Context
import android.text.TextUtils

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.service.singleton.StoreConfig

import java.util.Locale

/**
 *
 * Helper para locale (i18n).
 *
 */
object LocaleHelper {

    /**
     * Retorna o atualizado locale atualmente selecionado para o app.
     * @param context Contexto
     * @return Locale
     */
    @JvmStatic
    operator fun get(context: Context): Locale {
        // The region must hold at least five characters in a form like "pt-BR": characters 0-1 are
        // the language and 3-4 the country. A shorter value throws.
        return if (!TextUtils.isEmpty(StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region))) {
            val language = StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region)!!.substring(0, 2)
            val country = StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.region)!!.substring(3, 5)
            Locale(language, country)
        } else {
            // Used when no region is configured.
            Locale("pt", "BR")
        }

    }
}
