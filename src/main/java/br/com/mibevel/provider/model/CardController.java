package br.com.mibevel.provider.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the credit cards chosen during checkout for the whole app run. It is not part of any JSON:
 * it is a singleton that screens read and clear.
 */
public class CardController {

    private CreditCard creditCard1;

    /**
     * The second card of a two-card payment.
     */
    private CreditCard creditCard2;

    private static CardController instance;

    private CardController() {
    }

    public static CardController getInstance() {
        if (instance == null) {
            instance = new CardController();
        }
        return instance;
    }

    public CreditCard getCreditCard1() {
        return creditCard1;
    }

    public void setCreditCard1(CreditCard creditCard1) {
        this.creditCard1 = creditCard1;
    }

    public CreditCard getCreditCard2() {
        return creditCard2;
    }

    public void setCreditCard2(CreditCard creditCard2) {
        this.creditCard2 = creditCard2;
    }

    /**
     * The chosen cards in order, skipping the unset ones.
     */
    public List<CreditCard> getArrayCards() {
        List<CreditCard> cards = new ArrayList<>();
        if (creditCard1 != null) {
            cards.add(creditCard1);
        }
        if (creditCard2 != null) {
            cards.add(creditCard2);
        }
        return cards;
    }
}
