/*
 * Defines string action names, such as the gift selector dialog action.
 */
package br.com.mibevel.controller.enumeration

object SimpleAction {
    const val OPEN_GIFT_SELECTOR_DIALOG = "OpenGiftSelectorDialog"
}
