/*
 * Lists the payment types available on a cart, one row per key of the available-methods map,
 * followed by a footer for entering or removing a gift card. setPayment must run before any rows
 * appear. It stores the cart, drops keys for which paymentInfo gives no icon, and can insert a
 * synthetic two-card key. Rows mark the selected method with a check and may describe it using
 * card numbers held by the CardController singleton. Every row is disabled when the first gift
 * card's balance covers the cart total. Clicks and gift card actions go back through
 * CheckoutPaymentListener and are also reported to ExternalApis.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.interfaces.CheckoutInterface;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.GiftCard;
import br.com.mibevel.provider.model.Payment;
import br.com.mibevel.provider.model.PaymentMethod;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckoutPaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private CheckoutPaymentListener listener;
    private PaymentMethod paymentSelected;

    private List<String> keysPayments;
    private Payment payment;
    private Cart cart;

    /**
     * FOOTER and OTHER are view type codes; getItemViewType returns FOOTER only for the position
     * just after the last key.
     */
    private static final int OTHER   = 1;
    protected static final int FOOTER  = 0;

    private final CheckoutInterface.CheckoutPaymentInterface paymentInfo;

    /**
     * Singleton fetched once; its card numbers are read at bind time, so a rebind reflects the
     * current cards.
     */
    private CardController cardController;

    public CheckoutPaymentAdapter(Context context, CheckoutPaymentListener listener, CheckoutInterface.CheckoutPaymentInterface paymentInfo) {
        this.context = context;
        this.listener = listener;
        cardController = CardController.getInstance();
        this.paymentInfo = paymentInfo;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;

        // Any view type other than the two codes throws, since no layout matches it.
        if (viewType == FOOTER) {
            itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_checkout_payment_footer, parent, false);
            return new Footer(itemView);
        } else if (viewType == OTHER) {
            itemView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_checkout_payment, parent, false);
            return new Holder(itemView);
        }

        throw new RuntimeException("Could not inflate layout");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {

        if (baseHolder instanceof Holder) {
            showHolder((Holder) baseHolder, position);
        }
        else if (baseHolder instanceof Footer) {
            showFooter((Footer) baseHolder);
        }

    }

    private void showHolder(final Holder holder, int position) {
        // The synthetic key is added only to keysPayments and not to the map, so for that row the
        // map lookup finds no entry.
        final int type = Payment.PaymentType.INSTANCE.fromString(keysPayments.get(position));
        final List<PaymentMethod> paymentMethods = payment.getAvailablePaymentMethods().get(keysPayments.get(position));

        // -1 is the synthetic "two credit cards" entry
        if (type == -1) {
            holder.image.setImageResource(R.drawable.ic_two_credit_card_gray);
            holder.text.setText(context.getString(R.string.label_payment_type_two_credit_card));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.clickItem(type);
                }
            });
        }

        // Type 1 rows keep their position but are hidden; the early return skips the rest of the
        // binding.
        if (type == 1) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // Reset for recycled holders that were hidden as a type 1 row.
        holder.itemView.setVisibility(View.VISIBLE);

        // Rows are disabled and covered by an overlay when the first gift card's balance is at
        // least the cart total. For example, a balance of 100 against a total of 80 disables every
        // row, while a balance of 50 does not.
        if (payment != null && payment.getGiftCards() != null && payment.getGiftCards().size() > 0 && payment.getGiftCards().get(0) != null
                && payment.getGiftCards().get(0).getBalance() >= cart.getTotal()) {
            holder.itemView.setEnabled(false);
            holder.disableView.setVisibility(View.VISIBLE);
        }
        else {
            holder.itemView.setEnabled(true);
            holder.disableView.setVisibility(View.GONE);
        }

        // Real payment keys take their icon and title from paymentInfo. A click reports the title
        // to ExternalApis before calling clickItem with the type.
        if (type != -1) {
            holder.image.setImageDrawable(paymentInfo.getIcon(paymentMethods));
            holder.text.setText(paymentInfo.getTitle(paymentMethods));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CharSequence title = paymentInfo.getTitle(paymentMethods);
                    if (title != null) {
                        ExternalApis.getInstance().sendChangePaymentMethod(title.toString());
                    }
                    listener.clickItem(type);
                }
            });
        }

        // Cleared first so that only the selected row shows them again after recycling.
        holder.check.setVisibility(View.GONE);
        holder.description.setVisibility(View.GONE);

        // A row counts as selected when its type equals the selected method's type. The synthetic
        // -1 row also counts when the selected type is 2.
        if (paymentSelected != null && (paymentSelected.getType() == type ||
                                        (type == -1 && paymentSelected.getType() == 2))) {

            // requireCard controls the selected state. 0 checks the row at once. 1 checks it only
            // when card 1 has a number and card 2 has none. 2 needs numbers on both cards. Any
            // other result leaves the row unchecked.
            int requiCard = paymentInfo.requireCard(type);
            if (requiCard == 0) {
                holder.check.setVisibility(View.VISIBLE);

                // For types 10 and 4, the chosen method's name is added only when that key holds
                // more than one method. Type 10 wraps the name in a formatted string; type 4 shows
                // it as is.
                if (type == 10 && payment.getAvailablePaymentMethods().get(Payment.PaymentType.INSTANCE.toString(type)).size() > 1) {
                    holder.description.setText(context.getString(R.string.checkout_homepayment_selected, paymentSelected.getName()));
                    holder.description.setVisibility(View.VISIBLE);
                }
                 if (type == 4 && payment.getAvailablePaymentMethods().get(Payment.PaymentType.INSTANCE.toString(type)).size() > 1) {
                    holder.description.setText(paymentSelected.getName());
                    holder.description.setVisibility(View.VISIBLE);
                }
            }
            else if (requiCard == 1
                    && cardController.getCreditCard1() != null
                    && !TextUtils.isEmpty(cardController.getCreditCard1().getCardNumber())
                    && (cardController.getCreditCard2() == null || TextUtils.isEmpty(cardController.getCreditCard2().getCardNumber()))) {
                holder.check.setVisibility(View.VISIBLE);
                // The last four digits of the card number are shown, or the whole number when
                // shorter.
                String cardNumber1 = cardController.getCreditCard1().getCardNumber();
                holder.description.setText(context.getString(R.string.checkout_creditcard_selected, cardNumber1.substring(Math.max(0, cardNumber1.length() - 4))));
                holder.description.setVisibility(View.VISIBLE);
            }
            else if (requiCard == 2
                    && cardController.getCreditCard1() != null
                    && !TextUtils.isEmpty(cardController.getCreditCard1().getCardNumber())
                    && cardController.getCreditCard2() != null
                    && !TextUtils.isEmpty(cardController.getCreditCard2().getCardNumber())) {
                holder.check.setVisibility(View.VISIBLE);
                holder.description.setVisibility(View.VISIBLE);
                String cardNumber1 = cardController.getCreditCard1().getCardNumber();
                String cardNumber2 = cardController.getCreditCard2().getCardNumber();
                // Both card numbers are cut the same way, keeping at most their last four
                // characters.
                holder.description.setText(context.getString(R.string.checkout_two_creditcard_selected,
                                                             cardNumber1.substring(Math.max(0, cardNumber1.length() - 4)),
                                                             cardNumber2.substring(Math.max(0, cardNumber2.length() - 4))));
            }
        }

        // Posted so it runs after layout, when the row has a real height; read before layout, the
        // height could be 0. The overlay then spans the full width and exactly the row's height.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {

                int height = holder.itemView.getHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);

                holder.disableView.setLayoutParams(params);
            }
        });
    }

    protected void showFooter(final Footer holder) {
        if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.disableGiftCard)) {
            holder.voucherLayout.setVisibility(View.GONE);
        }

        // When a gift card name is configured, it replaces the section title, the input hint and
        // the remove button label.
        if (!TextUtils.isEmpty(StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.giftCardName))) {
            holder.voucherTitle.setText(StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.giftCardName));
            holder.adapter_payment_footer_voucher_input_layout.setHint(context.getString(R.string.hint_voucher, StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.giftCardName)));
            holder.remove_giftcard_button_title.setText(context.getString(R.string.remove_giftcard_button_title, StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.giftCardName)));
        }

        holder.price.setTextColor(StoreTheme.getInstance(context).getMibevelTheme().getPriceLabelColor().getFormattedColor());

        // Only the first gift card is shown. Its redemption code fills the input and is marked
        // successful. With no gift cards the input is cleared and the price and remove button are
        // hidden.
        if (payment.getGiftCards() != null && payment.getGiftCards().size() > 0) {
            GiftCard giftCard = payment.getGiftCards().get(0);

            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.voucher.setText(giftCard.getRedemptionCode());
            holder.voucher.setSuccess(true);
            holder.price.setText(Methods.floatToStringCurrency(context, giftCard.getValue()));
            holder.remove_giftcard_button_container.setVisibility(View.VISIBLE);
        }
        else {
            holder.priceLayout.setVisibility(View.GONE);
            holder.voucher.setSuccess(false);
            holder.remove_giftcard_button_container.setVisibility(View.GONE);
            holder.voucher.setText("");
        }

        // Removal is sent as applyGiftCard with an empty string; the listener has no separate
        // remove call.
        holder.remove_giftcard_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExternalApis.getInstance().sendRemoveGiftCard();
                listener.applyGiftCard("");
            }
        });

        // The previous watcher is removed first; without this, each rebind would stack another
        // watcher on the same field.
        if (holder.voucherWatcher != null) {
            holder.voucher.removeTextChangedListener(holder.voucherWatcher);
        }
        holder.voucherWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears the success mark, so a changed code no longer looks applied
                // until it is submitted again.
                holder.voucher.setSuccess(false);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.voucher.addTextChangedListener(holder.voucherWatcher);

        holder.voucher.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits the typed code. Returning false leaves the event
                // unconsumed, so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ExternalApis.getInstance().sendAddGiftCard();
                    listener.applyGiftCard(v.getText().toString());
                }

                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra item is added for the footer. Three keys give 4 items with the footer at
        // position 3; zero keys give 0 items, so the footer is not shown either.
        return keysPayments != null && keysPayments.size() > 0 ? keysPayments.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return FOOTER;
        }
        return OTHER;
    }

    /**
     * The cart and its payment must be non-null, since both are dereferenced here and later at
     * bind time.
     */
    public void setPayment(Cart cart) {
        this.cart = cart;
        this.payment = cart.getPayment();
        keysPayments = new ArrayList<>(payment.getAvailablePaymentMethods().keySet());

        // Removing through the iterator filters the list while walking it, without a
        // ConcurrentModificationException.
        Iterator<String> iterator = keysPayments.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            List<PaymentMethod> paymentMethodList = payment.getAvailablePaymentMethods().get(key);
            if (paymentInfo.getIcon(paymentMethodList) == null) {
                iterator.remove();
            }
        }

        // When the store flag is on, the synthetic key is inserted right after the key for type 2.
        // For example, [A, key2, B] becomes [A, key2, key-1, B]. The loop bound is re-read after
        // each insertion, so the grown list is still fully scanned.
        for (int i = 0; i < keysPayments.size(); i++) {
            if (keysPayments.get(i).equalsIgnoreCase(Payment.PaymentType.INSTANCE.toString(2))
                    && StoreConfig.INSTANCE.getConfigurationBoolean(ConfigurationEnum.hasTwoCards)) {
                keysPayments.add(i + 1, Payment.PaymentType.INSTANCE.toString(-1));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Triggers a full rebind so the check and description move to the new selection.
     */
    public void setPaymentSelected(PaymentMethod paymentSelected) {
        this.paymentSelected = paymentSelected;
        notifyDataSetChanged();
    }

    /**
     * The footer position is one past the last key, matching the extra item counted in
     * getItemCount.
     */
    private boolean isPositionFooter(int position) {
        return position == keysPayments.size();
    }

    public static class Footer extends RecyclerView.ViewHolder {
        private MibevelEditText voucher;
        private LinearLayout voucherLayout;
        private RelativeLayout priceLayout;
        private TextView price;
        private TextView voucherTitle;
        private TextInputLayout adapter_payment_footer_voucher_input_layout;
        private TextView remove_giftcard_button_title;
        private LinearLayout remove_giftcard_button;
        private LinearLayout remove_giftcard_button_container;
        /**
         * Holds the watcher attached on the last bind so the next bind can detach it.
         */
        private TextWatcher voucherWatcher;

        public Footer(View itemView) {
            super(itemView);
            voucher = itemView.findViewById(R.id.adapter_payment_footer_voucher);
            voucherLayout = itemView.findViewById(R.id.adapter_payment_footer_voucher_layout);
            priceLayout = itemView.findViewById(R.id.adapter_payment_footer_price_layout);
            price = itemView.findViewById(R.id.adapter_payment_footer_price);
            voucherTitle = itemView.findViewById(R.id.voucher_title);
            adapter_payment_footer_voucher_input_layout = itemView.findViewById(R.id.adapter_payment_footer_voucher_input_layout);
            remove_giftcard_button_title = itemView.findViewById(R.id.adapter_payment_footer_remove_giftcard_button_title);
            remove_giftcard_button = itemView.findViewById(R.id.adapter_payment_footer_remove_giftcard_button);
            remove_giftcard_button_container = itemView.findViewById(R.id.adapter_payment_footer_remove_giftcard_button_container);
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView check;
        private TextView  text;
        private TextView  description;
        private View disableView;

        public Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.adapter_checkout_payment_image);
            check = itemView.findViewById(R.id.adapter_checkout_payment_check);
            text = itemView.findViewById(R.id.adapter_checkout_payment_text);
            description = itemView.findViewById(R.id.adapter_checkout_payment_description);
            disableView = itemView.findViewById(R.id.adapter_checkout_payment_disable);
        }
    }

    /**
     * clickItem receives the payment type code, including -1 for the synthetic two-card row.
     */
    public interface CheckoutPaymentListener {
        void clickItem(int paymentId);

        void applyGiftCard(String gfCard);
    }
}
