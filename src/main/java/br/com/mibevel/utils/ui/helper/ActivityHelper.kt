package br.com.mibevel.utils.ui.helper

import android.app.Activity
import android.content.Context
import android.support.v4.app.FragmentActivity

import br.com.mibevel.utils.ui.extensions.activity
import br.com.mibevel.utils.ui.extensions.fragmentActivity

import kotlin.jvm.JvmStatic

/**
 *
 * Helper de Activity. Métodos úteis durante a execução.
 *
 */
object ActivityHelper {
    /**
     * Retorna a activity a partir do contexto passado
     * @param context Contexto
     * @return Activity ou null
     */
    @JvmStatic
    fun getActivity(context: Context?): Activity? = if (context != null) context.activity else null

    /**
     * Retorna a Fragmentactivity a partir do context
     * @param context Contexto
     * @return FragmentActivity ou null
     */
    @JvmStatic
    fun getFragmentActivity(context: Context?): FragmentActivity? = if (context != null) context.fragmentActivity else null

    /**
     * Retorna se a activity foi destruida ou não
     * @param activity Activity
     * @return Resultado
     */
    @JvmStatic
    fun isDestroyed(activity: Activity?): Boolean {
        // A null activity counts as destroyed, so callers can use one check before touching the
        // UI. Activity.isDestroyed exists from API level 17.
        return activity == null || activity.isDestroyed
    }
}
