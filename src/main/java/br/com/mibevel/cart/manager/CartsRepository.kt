/*
 * Keeps several carts in the app's shared preferences. Each cart has a slot of three entries (Gson
 * JSON, id, last-save time), and the entry names come from a cart key. A stored selected key picks
 * the slot that getCart, getCartId, saveCart and clearCart act on, and an empty key picks a
 * default slot with fixed names. changeCartKey records each non-empty key in a stored key set.
 * removeCartKey and clearOldCarts walk that set to drop slots, and clearOldCarts deletes
 * non-selected carts not saved within 15 days.
 */
package br.com.mibevel.cart.manager

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import br.com.mibevel.cart.job.CartsCleanerSchedule
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import com.google.gson.Gson

class CartsRepository : CartsManager {

    companion object {
        // 15 days in milliseconds
        private const val DEFAULT_TTL_CART = (1000L * 60L * 60L * 24L * 15L)
        private const val PREFERENCE_SELECTED_CART_KEY = "PreferenceSelectedCartKey"
        private const val PREFERENCE_CART_KEY_LIST = "PreferenceCartKeyList"
        private const val DEFAULT_CART_PREFERENCE = "Cart"
        private const val DEFAULT_CART_ID_PREFERENCE = "CartId"
        val instance: CartsRepository = CartsRepository()
    }
    override fun getCartId(): String {
        return getSharedPreference().getString(getCartIdPreferenceByKey(getSelectedCartKey()), "")
    }

    /**
     * Returns null both when the selected slot is empty and when Gson cannot parse its JSON.
     */
    override fun getCart(): Cart? {
        val cart = getSharedPreference().getString(getCartPreferenceByKey(getSelectedCartKey()), "")
        return if (cart.isEmpty()) {
            null
        } else {
            try {
                Gson().fromJson(cart, Cart::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun saveCart(cart: Cart) {
        getSharedPreference().edit {
            putString(getCartIdPreferenceByKey(getSelectedCartKey()), cart.id.orEmpty())
            putString(getCartPreferenceByKey(getSelectedCartKey()), Gson().toJson(cart))
            // clearOldCarts compares this save time with the 15-day limit.
            putLong(getCartTimeToLivePreferenceKey(getSelectedCartKey()), System.currentTimeMillis())
        }
    }

    /**
     * Blanks the slot instead of removing it. The zero time means that once this key is no longer
     * selected, clearOldCarts treats the cart as expired.
     */
    override fun clearCart() {
        getSharedPreference().edit {
            putString(getCartIdPreferenceByKey(getSelectedCartKey()), "")
            putString(getCartPreferenceByKey(getSelectedCartKey()), "")
            putLong(getCartTimeToLivePreferenceKey(getSelectedCartKey()), 0L)
        }
    }

    /**
     * Uses the same parse rules as getCart, but for any key rather than the selected one.
     */
    override fun getCartByKey(key: String): Cart? {
        val cart = getSharedPreference().getString(getCartPreferenceByKey(key), "")
        return if (cart.isEmpty()) {
            null
        } else {
            try {
                Gson().fromJson(cart, Cart::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun changeCartKey(key: String) {

        // Called on every key change before the new key is written, including a switch to the
        // empty default key.
        CartsCleanerSchedule.schedule()

        getSharedPreference().edit {
            // The empty key is never added to the set, so clearOldCarts does not delete the
            // default slot. A key already in the set is not duplicated.
            if (key.isNotEmpty()) {
                val keyList = getCartKeyList()
                keyList.add(key)
                saveCartKeyList(this, keyList)
            }
            putString(PREFERENCE_SELECTED_CART_KEY, key)
        }
    }

    override fun removeCartKey(key: String) {
        // Switching to the default slot first keeps the selected key from naming the slot deleted
        // below.
        if(getSelectedCartKey() == key) {
            changeCartKey("")
        }
        getSharedPreference().edit {
            remove(getCartPreferenceByKey(key))
            remove(getCartIdPreferenceByKey(key))
            remove(getCartTimeToLivePreferenceKey(key))
            val keyList = getCartKeyList()
            keyList.remove(key)
            saveCartKeyList(this, keyList)
        }
    }

    override fun getSelectedCartKey(): String {
        return getSharedPreference().getString(PREFERENCE_SELECTED_CART_KEY, "")
    }

    /**
     * Returns true only when the set held keys and every one was expired and removed. A selected
     * key in the set is skipped, so it makes the result false.
     */
    internal fun clearOldCarts():Boolean {
        var keyList = getCartKeyList()
        val emptiedKeyList = mutableListOf<String>()
        val selectedKey = getSelectedCartKey()
        keyList.forEach { key ->
            if(key != selectedKey) {
                // Example: a cart saved at day 0 and checked at day 16 gives 0 + 15 days < 16
                // days, so it is removed. Checked at day 14, it stays.
                if( (getSharedPreference().getLong(getCartTimeToLivePreferenceKey(key), 0L) + DEFAULT_TTL_CART ) < System.currentTimeMillis()) {
                    emptiedKeyList.add(key)
                    removeCartKey(key)
                }
            }
        }
        return keyList.size == emptiedKeyList.size && keyList.size > 0
    }

    private fun getCartKeyList(): MutableSet<String> {
        // Copy, since the set returned by getStringSet must not be modified
        return getSharedPreference().getStringSet(PREFERENCE_CART_KEY_LIST, mutableSetOf()).toMutableSet()
    }

    private fun saveCartKeyList(editor: SharedPreferences.Editor, emptiedKeyList: Set<String>) {
        editor.putStringSet(PREFERENCE_CART_KEY_LIST, emptiedKeyList)
    }

    private fun getContext(): Context {
        return MibevelApplication.getInstance() as Context
    }


    private fun getSharedPreference(): SharedPreferences {
        return MibevelConfig.getInstance().getSharedPreferences(getContext())
    }

    private fun getCartPreferenceByKey(key: String): String {
        // An empty key returns the fixed default names instead of a "MibevelCart_" name.
        return if (key.isEmpty())
            DEFAULT_CART_PREFERENCE
        else
            "MibevelCart_$key"
    }

    /**
     * Key "abc" gives "MibevelCart_abcId", and an empty key gives the fixed "CartId".
     */
    private fun getCartIdPreferenceByKey(key: String): String {
        return if (key.isEmpty())
            DEFAULT_CART_ID_PREFERENCE
        else
            "MibevelCart_${key}Id"
    }

    private fun getCartTimeToLivePreferenceKey(key: String): String {
        // Has no empty-key case, so the default cart's time is stored under "MibevelCart_TTL".
        return "MibevelCart_${key}TTL"
    }

}
