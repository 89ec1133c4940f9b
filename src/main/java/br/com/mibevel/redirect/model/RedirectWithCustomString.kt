/*
 * Pairs a Redirect with an optional, nullable string in a mutable holder.
 */
package br.com.mibevel.redirect.model

import br.com.mibevel.provider.model.Redirect

data class RedirectWithCustomString(var redirect: Redirect, var string: String?)
