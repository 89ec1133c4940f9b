/*
 * Keeps the logged-in client as JSON in the app's shared preferences and notifies subscribers on
 * login and logout. save writes the client and emits it on the login subject. logout writes an
 * empty string and emits true on the logout subject. isLogged only checks that the stored string
 * is non-empty. The overloads that take a context ignore it and forward to the context-free
 * versions.
 */
package br.com.mibevel.utils.base

import android.content.Context
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.service.MibevelApplication
import br.com.mibevel.service.singleton.MibevelConfig
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

object ClientUtils {

    private const val CLIENT_DATA = "clientData"
    /**
     * A PublishSubject delivers only to current subscribers, so anyone who subscribes after a
     * login does not receive it.
     */
    private val clientLoginNotifier: PublishSubject<ClientData> by lazy {
        PublishSubject.create<ClientData>()
    }
    private val clientLogoutNotifier: PublishSubject<Boolean> by lazy {
        PublishSubject.create<Boolean>()
    }

    /**
     * The application instance serves as the context, so callers never need to pass one.
     */
    private val context: Context by lazy { MibevelApplication.getInstance() as Context }

    @JvmStatic
    fun save(client: ClientData) {
        val edit = MibevelConfig.getInstance().getSharedPreferences(context).edit()
        edit.putString(CLIENT_DATA, Gson().toJson(client))
        edit.apply()
        // apply updates the in-memory preferences at once, so a subscriber that reacts to this
        // event and calls get already sees the new client.
        clientLoginNotifier.onNext(client)
    }

    @Deprecated("Does not need context anymore", ReplaceWith("ClientUtils.save(client)", "br.com.mibevel.utils.base.ClientUtils"))
    @JvmStatic
    fun save(context: Context?, client: ClientData) {
        save(client)
    }

    @JvmStatic
    fun get(): ClientData? {
        val str = MibevelConfig.getInstance().getSharedPreferences(context).getString(CLIENT_DATA, "")
        // Before any save, or after logout, the stored value is empty, and Gson parses that to
        // null.
        return Gson().fromJson(str, ClientData::class.java)
    }

    @Deprecated("Does not need context anymore", ReplaceWith("ClientUtils.get()", "br.com.mibevel.utils.base.ClientUtils"))
    @JvmStatic
    fun get(context: Context?): ClientData? {
        return get()
    }

    @JvmStatic
    fun logout() {
        val edit = MibevelConfig.getInstance().getSharedPreferences(context).edit()
        edit.putString(CLIENT_DATA, "")
        edit.apply()

        clientLogoutNotifier.onNext(true)
    }

    @Deprecated("Does not need context anymore", ReplaceWith("ClientUtils.logout()", "br.com.mibevel.utils.base.ClientUtils"))
    @JvmStatic
    fun logout(context: Context?) {
        logout()
    }

    @JvmStatic
    fun isLogged(): Boolean {
        return MibevelConfig.getInstance().getSharedPreferences(context).getString(CLIENT_DATA, "").length > 0
    }

    @JvmStatic
    fun getLoginObservable(): Observable<ClientData> {
        return clientLoginNotifier
    }

    @JvmStatic
    fun getLogoutObservable(): Observable<Boolean> {
        return clientLogoutNotifier
    }
}
