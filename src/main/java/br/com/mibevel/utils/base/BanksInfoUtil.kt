/*
 * Reads the bank list, stored as JSON in the store configuration, and looks banks up by code or by
 * name. Each lookup parses the configuration again through getBankList, and a lookup with no match
 * returns an empty string.
 */
package br.com.mibevel.utils.base

import android.content.Context
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.BanksInfo
import br.com.mibevel.provider.utils.WeakLazy
import br.com.mibevel.service.singleton.StoreConfig
import com.google.gson.Gson

object BanksInfoUtil {

    /**
     * One Gson instance is held through WeakLazy and shared by every parse.
     */
    private val gson: Gson by WeakLazy { Gson() }

    fun getBankList(context: Context): BanksInfo {
        val bankListString = StoreConfig.getInstance(context).getConfiguration(ConfigurationEnum.bankList).toString()
        return gson.fromJson(bankListString, BanksInfo::class.java)
    }

    fun getBankNameByCode(context: Context, code: String?): String {
        val bankList = getBankList(context)
        // The first bank whose code equals the argument wins, and a null code matches a null entry
        // or a bank with a null code.
        val bank = bankList.banks?.firstOrNull() { it?.code == code }
        return bank?.name ?: ""
    }

    fun getBankCodeByName(context: Context, name: String?): String {
        val bankList = getBankList(context)
        val bank = bankList.banks?.firstOrNull() { it?.name == name }
        return bank?.code ?: ""
    }
}
