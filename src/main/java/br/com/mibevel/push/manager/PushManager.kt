/*
 * Exposes the current Push, whether one exists, an init step that reads an Intent, and a Push
 * stream; getInstance returns PushRepository.
 */
package br.com.mibevel.push.manager

import android.content.Intent
import br.com.mibevel.provider.model.Push
import io.reactivex.Observable

interface PushManager {

    companion object {
        fun getInstance(): PushManager = PushRepository
    }

    val push: Push?

    fun hasPush(): Boolean

    fun init(intent: Intent)

    val pushObservable: Observable<Push>

}
