/*
 * A titled message with an optional Push, timestamped at creation unless a date is given.
 */
package br.com.mibevel.push.model

import br.com.mibevel.provider.model.Push

data class PushItem (
    var title: String,
    var message: String,
    var push: Push?,
    var date: Long = System.currentTimeMillis()
)
