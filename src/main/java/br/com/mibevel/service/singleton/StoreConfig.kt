package br.com.mibevel.service.singleton

import android.content.Context

import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.enumeration.DisplayEnum
import br.com.mibevel.provider.enumeration.ShoppingListEnum
import br.com.mibevel.provider.model.ConfigurationItem
import br.com.mibevel.provider.model.ConfigurationSalesChannels
import br.com.mibevel.provider.model.CustomMenu
import br.com.mibevel.provider.model.StorePreference

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The store's settings, from the Configuration items of the store preference. Each setting is
 * looked up by the key of its ConfigurationEnum constant. Values are kept as Gson parsed them:
 * String, Boolean, Double, a map for a JSON object, a list for an array.
 */
object StoreConfig {

    /**
     * Null until a store preference has been loaded.
     */
    private var configuration: Map<String, Any?>? = null

    /**
     * Loads the last store preference saved in the Cache, so the settings can be read before, or
     * without, a new download.
     */
    @JvmStatic
    fun init(context: Context) {
        loadFromCache()
    }

    /**
     * Returns the object itself. Until a store preference is loaded, each call tries the Cache
     * again.
     */
    @JvmStatic
    fun getInstance(context: Context?): StoreConfig {
        if (configuration == null) {
            loadFromCache()
        }
        return this
    }

    /**
     * Replaces every setting with those of the given store preference.
     */
    fun updateConfig(storePreference: StorePreference) {
        configuration = toMap(storePreference.configuration)
    }

    /**
     * The menu of the current settings, parsed again on each call, so callers may change the
     * result. Without a menu the result has no sections.
     */
    fun getNavigationMenu(): CustomMenu =
            parseNavigationMenu(getConfiguration(ConfigurationEnum.navigationMenu)) ?: CustomMenu()

    /**
     * The menu held by the given items; null when they hold none.
     */
    fun getNavigationMenu(items: List<ConfigurationItem>?): CustomMenu? =
            parseNavigationMenu(toMap(items)[ConfigurationEnum.navigationMenu.key])

    /**
     * False when missing. A text value counts as true when it reads "true".
     */
    fun getConfigurationBoolean(key: ConfigurationEnum): Boolean {
        val value = getConfiguration(key)
        return when (value) {
            is Boolean -> value
            is String -> value.toBoolean()
            else -> false
        }
    }

    @JvmStatic
    fun getBoolean(key: ConfigurationEnum): Boolean = getConfigurationBoolean(key)

    /**
     * Null when missing. A value that is not text gives its toString().
     */
    fun getConfigurationString(key: ConfigurationEnum): String? = getConfiguration(key)?.toString()

    @JvmStatic
    fun getString(key: ConfigurationEnum): String? = getConfigurationString(key)

    /**
     * An SDK key or id; empty when missing.
     */
    fun getConfigurationKey(key: ConfigurationEnum): String = getConfigurationString(key) ?: ""

    @JvmStatic
    fun getKey(key: ConfigurationEnum): String = getConfigurationKey(key)

    /**
     * 0 when missing or not a number. Gson reads every JSON number as a Double, so 8.0 gives 8.
     */
    fun getConfigurationInteger(key: ConfigurationEnum): Int {
        val value = getConfiguration(key)
        return when (value) {
            is Number -> value.toInt()
            is String -> value.toIntOrNull() ?: 0
            else -> 0
        }
    }

    fun getInteger(key: ConfigurationEnum): Int = getConfigurationInteger(key)

    /**
     * A JSON object of texts, given either as an object or as a string holding one, in the order
     * of its keys. Null when missing.
     */
    fun getConfigurationJson(key: ConfigurationEnum): Map<String, String>? {
        val value = getConfiguration(key) ?: return null
        val json = value as? String ?: Gson().toJson(value)
        return Gson().fromJson<LinkedHashMap<String, String>>(json, object : TypeToken<LinkedHashMap<String, String>>() {}.type)
    }

    /**
     * The sales channels of a setting given as an object or as a string holding one; null when
     * missing.
     */
    fun getConfigurationSalesChannels(key: ConfigurationEnum): ConfigurationSalesChannels? {
        val value = getConfiguration(key) ?: return null
        val json = value as? String ?: Gson().toJson(value)
        return Gson().fromJson(json, ConfigurationSalesChannels::class.java)
    }

    /**
     * The raw value, as Gson parsed it; null when missing.
     */
    fun getConfiguration(key: ConfigurationEnum): Any? = getInstance(null).configuration?.get(key.key)

    fun getObjectAny(key: ConfigurationEnum): Any? = getConfiguration(key)

    /**
     * None when missing or when the value names no ShoppingListEnum constant.
     */
    fun getConfigurationShoppingListType(): ShoppingListEnum =
            ShoppingListEnum.values().firstOrNull { it.name == getConfigurationString(ConfigurationEnum.shoppingListType) }
                    ?: ShoppingListEnum.None

    /**
     * Grid when missing or when the value names no DisplayEnum constant.
     */
    fun getConfigurationDisplayType(): DisplayEnum =
            DisplayEnum.values().firstOrNull { it.name == getConfigurationString(ConfigurationEnum.displayType) }
                    ?: DisplayEnum.Grid

    private fun loadFromCache() {
        val storePreference = Cache().storePreference
        if (storePreference != null) {
            updateConfig(storePreference)
        }
    }

    private fun toMap(items: List<ConfigurationItem>?): Map<String, Any?> {
        val map = HashMap<String, Any?>()
        items?.forEach { map[it.key] = it.value }
        return map
    }

    private fun parseNavigationMenu(value: Any?): CustomMenu? {
        if (value == null) return null
        val json = value as? String ?: Gson().toJson(value)
        return Gson().fromJson(json, CustomMenu::class.java)
    }
}
