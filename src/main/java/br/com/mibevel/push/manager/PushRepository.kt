package br.com.mibevel.push.manager

import android.content.Context
import android.content.Intent

import br.com.mibevel.provider.model.Push
import br.com.mibevel.push.model.PushItem
import br.com.mibevel.service.MibevelApplication

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The pushes the app was opened with: the last one, and every message received, newest first,
 * kept in the app's preferences for the push list.
 */
object PushRepository : PushManager {

    /** The extras of an intent opened from a push notification. */
    const val EXTRA_TITLE = "push_title"
    const val EXTRA_MESSAGE = "push_message"

    private const val PREFERENCES = "PushRepository"
    private const val KEY_ITEMS = "PushItems"

    private val subject: PublishSubject<Push> = PublishSubject.create<Push>()

    override var push: Push? = null
        private set

    override fun hasPush(): Boolean = push != null

    /**
     * An intent without a push message is no push and changes nothing.
     */
    override fun init(intent: Intent) {
        val message = intent.getStringExtra(EXTRA_MESSAGE) ?: return
        val received = Push()
        push = received

        val list = items.toMutableList()
        list.add(0, PushItem(intent.getStringExtra(EXTRA_TITLE) ?: "", message, received))
        preferences().edit().putString(KEY_ITEMS, Gson().toJson(list)).apply()

        subject.onNext(received)
    }

    override val pushObservable: Observable<Push>
        get() = subject

    val items: List<PushItem>
        get() = preferences().getString(KEY_ITEMS, null)?.let {
            Gson().fromJson<List<PushItem>>(it, object : TypeToken<List<PushItem>>() {}.type)
        } ?: emptyList()

    private fun preferences() = MibevelApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
