package br.com.mibevel.base.interfaces

/**
 * The product screen, as its sections see it: they ask it to bring the variations into view.
 */
interface ProductScreenScroll {

    /**
     * Scrolls to the first variation without a selection.
     */
    fun scrollToVariations()

    /**
     * The same, then tells the user to choose a variation.
     */
    fun scrollToVariationsWithDialog()
}
