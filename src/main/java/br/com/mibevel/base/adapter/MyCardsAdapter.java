/*
 * Pages through saved credit cards, one page per card, showing the holder name, the tail of the
 * card number, the due date, the payment system name and a brand icon. The icon comes from the
 * checkout payment interface. instantiateItem builds each page and destroyItem removes it.
 * setCreditCards swaps the list, and through getItemPosition every live page is rebuilt.
 */
package br.com.mibevel.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.interfaces.CheckoutInterface;
import br.com.mibevel.provider.model.CreditCard;

import java.util.List;

/**
 * The Adapter who shows the saved cards
 */
public class MyCardsAdapter extends PagerAdapter {
    private List<CreditCard> creditCards;
    private Context context;
    private LayoutInflater layoutInflater;
    private final CheckoutInterface.CheckoutPaymentInterface paymentInterface;

    public MyCardsAdapter(Context context, List<CreditCard> creditCards, CheckoutInterface.CheckoutPaymentInterface paymentInterface) {
        this.context = context;
        this.creditCards = creditCards;
        this.paymentInterface = paymentInterface;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.view.PagerAdapter#getCount()
     */
    @Override
    public int getCount() {
        return creditCards.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup
     * , int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with attachToRoot false and then added to the container by hand. The view
        // itself is returned as the page key.
        View itemView = layoutInflater.inflate(R.layout.adapter_multiviewpage_my_cards, container, false);

        TextView myCardsName = itemView.findViewById(R.id.multiviewpage_my_cards_name_label);
        TextView myCardsNumber = itemView.findViewById(R.id.multiviewpage_my_cards_number_label);
        TextView myCardsExpiration = itemView.findViewById(R.id.multiviewpage_my_cards_validate_label);
        TextView myCardsFlag = itemView.findViewById(R.id.multiviewpage_my_cards_flag_label);
        ImageView myCardsFlagImage = itemView.findViewById(R.id.multiviewpage_my_cards_image_flag);

        myCardsName.setText(creditCards.get(position).getHolderName());
        // Shows the last 4 characters of the card number, or the whole number when shorter.
        String cardNumber = creditCards.get(position).getCardNumber();
        myCardsNumber.setText(cardNumber.substring(Math.max(0, cardNumber.length() - 4)));
        myCardsExpiration.setText(creditCards.get(position).getDueDate());
        myCardsFlag.setText(creditCards.get(position).getPaymentSystemName());

        // The icon for the card's brand comes from the payment interface rather than from local
        // resources.
        myCardsFlagImage.setImageDrawable(paymentInterface.getBrandIcon(creditCards.get(position).getBrand()));


        // Each page is tagged with the position it was built for.
        itemView.setTag(position);
        container.addView(itemView);

        return itemView;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup,
     * int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int index, Object object) {
        // This cast requires the root of adapter_multiviewpage_my_cards to be a RelativeLayout.
        RelativeLayout relativeLayout = (RelativeLayout) object;
        container.removeView(relativeLayout);
    }

    public void setCreditCards(List<CreditCard> creditCards) {
        this.creditCards = creditCards;
        // getItemPosition returns POSITION_NONE, so existing pages are recreated with the new data.
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View,
     * java.lang.Object)
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
