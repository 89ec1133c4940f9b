package br.com.mibevel.product.widget;

import br.com.mibevel.product.helper.ProductVariationTree;

/**
 * A page or list where one value of a product variation is chosen.
 */
public interface MibevelProductVariation extends MibevelProductVariationBase {

    /**
     * The chosen value, or null or empty while nothing is chosen.
     */
    String getSelected();

    void setSelected(String selected);

    /**
     * Fills the list from the non-null nodes of options, selectable only when enabled. When
     * canHide and there is exactly one value, it is chosen, the view is set GONE and true is
     * returned, so the caller restarts one level deeper.
     */
    boolean updateList(ProductVariationTree[] options, boolean enabled, boolean canHide);

    interface ListenerSimple {
        /**
         * Called with the widget's index when the user chooses a value.
         */
        void updateSelection(int position);
    }

    interface Listener extends ListenerSimple {
    }
}
