package br.com.mibevel.base.interfaces;

/**
 * Implemented by the checkout host: a white overlay over the step while an order is being placed.
 */
public interface CheckoutBackgroundOverlay {

    void showOverlay();

    void dismissOverlay();
}
