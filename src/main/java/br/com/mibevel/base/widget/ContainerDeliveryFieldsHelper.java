/*
 * Drives a checkout section that lists freight options, then lets the user pick a delivery date
 * and a time window through dialogs. It also provides static helpers that split a Cart into
 * per-seller freight groups and build freight price and delivery-time labels. The instance state
 * flows in one direction. setSelectedFreight loads a freight's windows into dates, the date dialog
 * narrows them into times, and the time dialog reports the chosen window to the Listener and marks
 * it in the adapter. Freight row clicks from the adapter are forwarded to the Listener or to the
 * withdraw-in-store module. The constructor must run first, because it binds every view and
 * installs the adapter that the other instance methods read.
 */
package br.com.mibevel.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.CheckoutAddressFreightAdapter;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.DeliveryWindow;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightBySeller;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.formatter.PriceFormatter;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import kotlin.Pair;

/**
 * Registers itself as the adapter's Listener so that freight row clicks come back here. It also
 * owns the RecyclerView adapter it creates in the constructor.
 */
public class ContainerDeliveryFieldsHelper implements CheckoutAddressFreightAdapter.Listener {
    	/**
    	 * Minute counts per day and per hour. Delivery estimates arrive in minutes and are divided
    	 * by these to pick a display unit. For example, 2880 minutes reaches 1440, which gives
    	 * DAYS, and 2880 / 1440 = 2.
    	 */
    	private static final long DAYS_IN_MINUTES = 24 * 60;
	    private static final long HOURS_IN_MINUTES = 60;

	    /**
	     * Display unit chosen for an estimate by getDeliveryTimeUnit. Only the static formatting
	     * helpers use it.
	     */
	    private enum TimeUnit {
        MINUTES,
        HOURS,
        DAYS
    }

    /**
     * Callbacks to the host screen: one for a time window confirmed in the time dialog, one for a
     * freight row clicked in the list.
     */
    public interface Listener {
        void onDeliveryWindowSelect(DeliveryWindow window);

        void onFreightSelect(Freight freight);
    }

    private Context context;
    private View view;
    private RecyclerView deliveryType;
    private TextView deliveryDate;
    private TextView deliveryTime;
    private TextView deliveryDateTitle;
    private TextView deliveryTimeTitle;
    /**
     * Theme color resolved once in the constructor. It colors the date and time texts once a value
     * is chosen, while placeholder prompts use the default text color.
     */
    private int mibevelColor;
    private View deliveryDateContainer;
    private View deliveryTimeContainer;
    protected TextView deliveryTitle;
    protected ImageView deliveryTitleIcon;
    private Listener listener;

    /**
     * All delivery windows of the currently selected freight, set by setSelectedFreight. The date
     * dialog builds its options from this list and does nothing while it is null or empty.
     */
    private List<DeliveryWindow> dates = null;
    /**
     * Windows from dates that fall on the chosen date. It is filled when a date is confirmed, or
     * when a freight arrives with a preselected window. Its being non-null is what isDateSelected
     * reports, and the time dialog lists exactly these windows.
     */
    private List<DeliveryWindow> times = null;

    /**
     * Seller group last given to setMultiFreightBySeller. When set, the withdraw-in-store redirect
     * receives the freight paired with this group instead of the freight alone.
     */
    private FreightBySeller seller = null;

    /**
     * The view must contain all the ids looked up here, because later methods use these fields
     * without null checks.
     */
    public ContainerDeliveryFieldsHelper(Context context, View view, Listener listener) {
        this.context = context;
        this.view = view;
        this.listener = listener;

        deliveryType = view.findViewById(R.id.checkout_address_freight_recycler);
        deliveryDate = view.findViewById(R.id.address_delivery_date_text);
        deliveryTime = view.findViewById(R.id.address_delivery_time_text);
        deliveryTitle = view.findViewById(R.id.container_delivery_title);
        deliveryTitleIcon = view.findViewById(R.id.container_delivery_title_icon);
        deliveryDateTitle = view.findViewById(R.id.address_delivery_date_title);
        deliveryTimeTitle = view.findViewById(R.id.address_delivery_time_title);

        CheckoutAddressFreightAdapter adapter = new CheckoutAddressFreightAdapter(context, this);

        // Vertical scrolling is turned off so the list lays out inside the enclosing screen
        // instead of scrolling by itself. setHasFixedSize tells RecyclerView that adapter changes
        // will not change its size.
        deliveryType.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        deliveryType.setHasFixedSize(true);
        deliveryType.setAdapter(adapter);

        // Tapping the date or time row opens the matching picker dialog. Each dialog returns at
        // once when it has no options to show.
        deliveryDateContainer = view.findViewById(R.id.container_delivery_date);
        deliveryDateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDateDialog();
            }
        });

        deliveryTimeContainer = view.findViewById(R.id.container_delivery_time);
        deliveryTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimeDialog();
            }
        });

        mibevelColor = StoreTheme.getInstance(context).getMibevelTheme().getMibevelColor().getFormattedColor();
    }

    /**
     * requestChildFocus asks the given parent to bring the date row into view. A null parent is
     * ignored; scrollToTimeView works the same way for the time row.
     */
    public void scrollToDateView(ViewGroup scrollView) {
        if (scrollView != null) {
            scrollView.requestChildFocus(deliveryDateContainer, deliveryDateContainer);
        }
    }

    public void scrollToTimeView(ViewGroup scrollView) {
        if (scrollView != null) {
            scrollView.requestChildFocus(deliveryTimeContainer, deliveryTimeContainer);
        }
    }

    /**
     * The cast holds because the constructor installs a CheckoutAddressFreightAdapter and no code
     * here replaces it.
     */
    private CheckoutAddressFreightAdapter getDeliveryTypeAdapter() {
        return (CheckoutAddressFreightAdapter) deliveryType.getAdapter();
    }

    /**
     * Hides the type, date and time rows and shows the error container. A later non-empty list in
     * setAvailableFreights restores the type row and hides the error, but the date and time rows
     * return only through updateDeliveryDate.
     */
    public void showError() {
        view.findViewById(R.id.container_delivery_type).setVisibility(View.GONE);
        view.findViewById(R.id.container_delivery_date).setVisibility(View.GONE);
        view.findViewById(R.id.container_delivery_time).setVisibility(View.GONE);

        view.findViewById(R.id.container_error).setVisibility(View.VISIBLE);
    }

    /**
     * With a seller name, the by-seller format gets the configured ShippingTitle when one is set;
     * otherwise it gets the withdraw label for withdraw-only stores, or the delivery label.
     * Without a seller name, a fixed withdraw title or the generic delivery-types title is shown
     * instead.
     */
    public void setSellerNameInTitle(String seller_name) {
        if (!TextUtils.isEmpty(seller_name)) {
            if (TextUtils.isEmpty(StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.ShippingTitle))) {
                if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasOnlyWithdraw)) {
                    deliveryTitle.setText(context.getResources().getString(R.string.label_resume_delivery_type_by_seller, context.getResources().getString(R.string.label_withdraw), seller_name));
                } else {
                    deliveryTitle.setText(context.getResources().getString(R.string.label_resume_delivery_type_by_seller, context.getResources().getString(R.string.label_delivery), seller_name));
                }
            } else {
                deliveryTitle.setText(context.getResources().getString(R.string.label_resume_delivery_type_by_seller, StoreConfig.getInstance(context).getConfigurationString(ConfigurationEnum.ShippingTitle), seller_name));
            }
        } else {
            if (StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasOnlyWithdraw)) {
                deliveryTitle.setText(R.string.label_address_delivery_type_title_withdraw);
            } else {
                deliveryTitle.setText(R.string.label_resume_delivery_types);
            }
        }
    }

    private void hideError() {
        view.findViewById(R.id.container_error).setVisibility(View.GONE);
    }

    /**
     * Altera o nome dos campos de entregas de "Data de Entrega" e "Horário de Entrega" para "Data de Retirada" e "Horário de Retirada", dependendo se o frete escolhido é entrega ou retirada
     *
     * @param freight freight escolhido
     */
    private void updateDeliveryFieldsTitle(Freight freight) {
        // A freight counts as pickup when it has a non-empty pickup point id or when the store is
        // configured as withdraw-only. Either case switches both row titles to the withdraw texts.
        if ((freight.getPickupPointId() != null && !freight.getPickupPointId().isEmpty()) || StoreConfig.getInstance(context).getConfigurationBoolean(ConfigurationEnum.hasOnlyWithdraw)) {
            deliveryDateTitle.setText(context.getResources().getString(R.string.label_address_delivery_date_title_withdraw));
            deliveryTimeTitle.setText(context.getResources().getString(R.string.label_address_delivery_time_title_withdraw));
        } else {
            deliveryDateTitle.setText(context.getResources().getString(R.string.title_address_delivery_date));
            deliveryTimeTitle.setText(context.getResources().getString(R.string.title_address_delivery_time));
        }
    }

    /**
     * Shows the date and time rows only when there is at least one window. With no selected
     * window, both rows show their prompts in the default color. With one, the adapter is told the
     * selection, and the rows show its date and its start-end time in the theme color.
     */
    private void updateDeliveryDate(List<DeliveryWindow> deliveryWindows, DeliveryWindow selectedWindow) {
        if (deliveryWindows != null && deliveryWindows.size() > 0) {
            view.findViewById(R.id.container_delivery_date).setVisibility(View.VISIBLE);
            view.findViewById(R.id.container_delivery_time).setVisibility(View.VISIBLE);

            if (selectedWindow == null) {
                this.deliveryDate.setText(R.string.subtitle_address_delivery_date);
                this.deliveryTime.setText(R.string.subtitle_address_delivery_time);

                this.deliveryDate.setTextColor(ContextCompat.getColor(context, R.color.text_default));
                this.deliveryTime.setTextColor(ContextCompat.getColor(context, R.color.text_default));
            } else {
                this.getDeliveryTypeAdapter().setSelectedWindow(selectedWindow);

                this.deliveryDate.setText(Methods.convertDeliveryDate(selectedWindow.getStartDate()));
                this.deliveryTime.setText(context.getResources().getString(R.string.radio_address_delivery_time, Methods.convertDeliveryTime(selectedWindow.getStartDate()), Methods.convertDeliveryTime(selectedWindow.getEndDate())));

                this.deliveryDate.setTextColor(mibevelColor);
                this.deliveryTime.setTextColor(mibevelColor);
            }
        } else {
            view.findViewById(R.id.container_delivery_date).setVisibility(View.GONE);
            view.findViewById(R.id.container_delivery_time).setVisibility(View.GONE);
        }
    }

    /**
     * Runs after a date is confirmed. The adapter's selected window is cleared because a new date
     * invalidates any earlier time. The date row then shows the date of the first window in times,
     * and the time row goes back to its prompt.
     */
    private void _updateDeliveryDateText() {
        this.getDeliveryTypeAdapter().setSelectedWindow(null);
        // A null or empty times leaves both rows on their prompts in the default color.
        if (times == null || times.size() == 0) {
            deliveryDate.setText(R.string.subtitle_address_delivery_date);
            deliveryDate.setTextColor(ContextCompat.getColor(context, R.color.text_default));
            deliveryTime.setText(R.string.subtitle_address_delivery_time);
            deliveryTime.setTextColor(ContextCompat.getColor(context, R.color.text_default));
            return;
        }
        deliveryDate.setText(Methods.convertDeliveryDate(times.get(0).getStartDate()));
        deliveryDate.setTextColor(mibevelColor);
        deliveryTime.setText(R.string.subtitle_address_delivery_time);
        deliveryTime.setTextColor(ContextCompat.getColor(context, R.color.text_default));
    }

    /**
     * Records the window in the adapter, which isTimeSelected reads, and shows its start-end
     * range. A null window resets the time row to its prompt.
     */
    private void _updateDeliveryTimeText(DeliveryWindow deliveryWindow) {
        this.getDeliveryTypeAdapter().setSelectedWindow(deliveryWindow);
        if (deliveryWindow == null) {
            deliveryTime.setText(R.string.subtitle_address_delivery_time);
            deliveryTime.setTextColor(ContextCompat.getColor(context, R.color.text_default));
        } else {
            deliveryTime.setText(context.getResources().getString(R.string.radio_address_delivery_time, Methods.convertDeliveryTime(deliveryWindow.getStartDate()), Methods.convertDeliveryTime(deliveryWindow.getEndDate())));
            deliveryTime.setTextColor(mibevelColor);
        }
    }

    //Get the deliveriesDate by the date
    private List<DeliveryWindow> getDeliveryByDate(List<DeliveryWindow> deliveries, String date) {
        // Keeps the windows whose start date, converted by Methods.convertDeliveryDate, equals the
        // given string exactly, in input order. Dates are therefore compared as display strings,
        // and deliveries must not be null.
        List<DeliveryWindow> deliveryWindowByDate = new ArrayList<>();
        for (DeliveryWindow deliveryWindow : deliveries) {
            if (date.compareTo(Methods.convertDeliveryDate(deliveryWindow.getStartDate())) == 0) {
                deliveryWindowByDate.add(deliveryWindow);
            }

        }
        return deliveryWindowByDate;
    }

    /**
     * Returns without opening a dialog when there are no windows.
     */
    private void openDateDialog() {
        if (dates == null || dates.size() == 0) {
            return;
        }
        // custom dialog
        View layout = LayoutInflater.from(context).inflate(R.layout.address_select_date_fragment, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final RadioGroup radioGroup = layout.findViewById(R.id.select_date_radio_group);
        MibevelButton cancelBtn = layout.findViewById(R.id.select_date_cancel_btn);
        MibevelButton confirmBtn = layout.findViewById(R.id.select_date_btn);
        // The array is sized to all windows, but only the first window of each distinct date
        // string gets a button, so slots for repeated dates stay null. For example, windows Mon
        // 9h, Mon 14h and Tue 9h produce buttons at indexes 0 and 2 only.
        RadioButton[] radioButtons = new RadioButton[dates.size()];

        List<String> dateAux = new ArrayList<String>();

        for (int i = 0; i < dates.size(); i++) {
            if (!dateAux.contains(Methods.convertDeliveryDate(dates.get(i).getStartDate()))) {
                radioButtons[i] = (RadioButton) LayoutInflater.from(context).inflate(R.layout.adapter_date_selection_radio, radioGroup, false);
                radioGroup.addView(radioButtons[i]);
                radioButtons[i].setText(Methods.convertDeliveryDate(dates.get(i).getStartDate()));
                // Button ids are the window index plus 100, so skipped duplicates leave gaps. The
                // tag keeps the raw start date so that confirming can rebuild times from it.
                radioButtons[i].setId(i + 100);
                radioButtons[i].setTag(dates.get(i).getStartDate());

                dateAux.add(Methods.convertDeliveryDate(dates.get(i).getStartDate()));
            }
        }
        final Dialog dialog = new Dialog(context);
        dialog.addContentView(layout, params);
        dialog.show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, getCheckedRadioButtonId returns -1 and the click is
                // ignored, which leaves the dialog open.
                RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    return;
                } else {
                    if (radioButton.getTag() != null) {
                        // Confirming reports the button text through ExternalApis, narrows times
                        // to windows on that date, and resets the time display. It then opens the
                        // time dialog immediately so the user picks a window for the new date, and
                        // dismisses this dialog afterwards.
                        ExternalApis.getInstance().sendChangeFreightDate(radioButton.getText().toString());
                        times = getDeliveryByDate(dates, Methods.convertDeliveryDate(radioButton.getTag().toString()));
                        _updateDeliveryDateText();
                        openTimeDialog();
                    }
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Returns without opening a dialog when no date has been chosen or the chosen date has no
     * windows.
     */
    private void openTimeDialog() {
        if (times == null || times.size() == 0) {
            return;
        }
        // custom dialog
        View layout = LayoutInflater.from(context).inflate(R.layout.address_select_time_fragment, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final RadioGroup radioGroup = layout.findViewById(R.id.select_time_radio_group);
        MibevelButton cancelBtn = layout.findViewById(R.id.select_time_cancel_btn);
        MibevelButton confirmBtn = layout.findViewById(R.id.select_time_btn);
        RadioButton[] radioButtons = new RadioButton[times.size()];

        for (int i = 0; i < times.size(); i++) {
            radioButtons[i] = (RadioButton) LayoutInflater.from(context).inflate(R.layout.adapter_time_selection_radio, radioGroup, false);
            radioGroup.addView(radioButtons[i]);
            // Each window in times gets one button showing its start-end range. The tag holds the
            // window id, which the confirm handler parses back with Integer.parseInt.
            radioButtons[i].setText(context.getResources().getString(R.string.radio_address_delivery_time, Methods.convertDeliveryTime(times.get(i).getStartDate()), Methods.convertDeliveryTime(times.get(i).getEndDate())));
            radioButtons[i].setId(i + 100);
            radioButtons[i].setTag(times.get(i).getId());
        }
        final Dialog dialog = new Dialog(context);
        dialog.addContentView(layout, params);
        dialog.show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    return;
                } else {
                    if (radioButton.getTag() != null) {
                        // Only the first window whose id matches the tag is sent to the listener
                        // and shown. If none matches, nothing is selected, but the dialog still
                        // closes.
                        ExternalApis.getInstance().sendChangeFreightHour(radioButton.getText().toString());
                        for (int i = 0; i < times.size(); i++) {
                            if (times.get(i).getId() == Integer.parseInt(radioButton.getTag().toString())) {
                                listener.onDeliveryWindowSelect(times.get(i));
                                _updateDeliveryTimeText(times.get(i));
                                break;
                            }
                        }

                    }
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Intersects the freight id lists of the group's items. It starts from the first item that has
     * a non-null list, then removes every id missing from any other item's list; items with a null
     * list are skipped rather than treated as empty. For example, [a,b,c], [b,c] and [c,d] leave
     * [c]. If no item has a list, the result is empty.
     */
    private static List<String> getFreightsPresentInAllGroups(FreightBySeller freightBySeller) {
        List<String> freightIds = new ArrayList<>();

        for (CartItem item : freightBySeller.getCartItems()) {
            if (item.getFreightIds() != null) {
                freightIds.addAll(item.getFreightIds());
                break;
            }
        }

        for (CartItem item : freightBySeller.getCartItems()) {
            Iterator<String> iterator = freightIds.iterator();
            String freightId;
            while (iterator.hasNext()) {
                freightId = iterator.next();

                if(item.getFreightIds() != null && !item.getFreightIds().contains(freightId)) {
                    iterator.remove();
                }
            }
        }

        return freightIds;
    }

    /**
     * Stores the group and, when it is non-null, fills the freight list and the selection from it.
     * A null group only clears the stored field and leaves the views unchanged.
     */
    public void setMultiFreightBySeller(FreightBySeller seller) {
        this.seller = seller;
        if (seller != null) {
            // The group's selected freight is passed as the preselected freight so that a hidden
            // selected freight still appears in the list.
            setAvailableFreights(seller.getAvailableFreights(), seller.getSelectedFreight());
            setSelectedFreight(seller.getSelectedFreight());
        }
    }

    /**
     * Builds the displayed rows from freightList. Any type 2 freight marks that a withdraw option
     * should exist, and the first type 1 freight is dropped while WITHDRAW_IN_STORE is off. Hidden
     * freights are kept only when their id matches the preselected freight's id, ignoring case.
     */
    protected void setAvailableFreights(List<Freight> freightList, Freight preSelectedFreight) {
        if (freightList == null || freightList.size() == 0) {
            showError();
            return;
        }

        hideError();

        view.findViewById(R.id.container_delivery_type).setVisibility(View.VISIBLE);

        boolean isToAddWithdraw = false;
        boolean hasWithdraw = false;
        List<Freight> freights = new ArrayList<>();
        for (Freight freight : freightList) {
            if (!isToAddWithdraw && freight.getType() == 2) {
                isToAddWithdraw = true;
            }

            if (!hasWithdraw && freight.getType() == 1) {
                hasWithdraw = true;
                // the first withdraw freight is left out when the withdraw module is disabled
                if (!RedirectController.isEnabled(context, ModuleName.WITHDRAW_IN_STORE)) {
                    continue;
                }
            }

            if (!freight.isHidden() || (preSelectedFreight != null && preSelectedFreight.getId() != null && preSelectedFreight.getId().equalsIgnoreCase(freight.getId()))) {
                freights.add(freight);
            }

        }

        // Runs when a type 2 freight was seen, no type 1 freight was present, and the module is
        // enabled. It appends a synthetic type 1 row with a random UUID id and the in-store
        // withdrawal text, so the withdraw option still appears.
        if (isToAddWithdraw && !hasWithdraw && RedirectController.isEnabled(context, ModuleName.WITHDRAW_IN_STORE)) {
            Freight freight = new Freight();
            freight.setId(UUID.randomUUID().toString());
            freight.setType(1);
            freight.setDescription(context.getString(R.string.checkout_address_withdrawal_in_store));
            freights.add(freight);
        }

        // Replaces the adapter's rows. Marking a row as selected is done separately by
        // setSelectedFreight, which setMultiFreightBySeller calls right after this.
        getDeliveryTypeAdapter().setFreights(freights);
    }

    /**
     * Clears dates and times first, so that a null freight, or a freight without a preselected
     * window, leaves no date behind from the previous freight. With a freight, it marks the
     * freight in the adapter and loads its windows into dates. When the freight carries a selected
     * window, it rebuilds times from that window's date so the time dialog opens on it.
     */
    public void setSelectedFreight(Freight freight) {
        dates = null;
        times = null;

        if (freight != null) {
            getDeliveryTypeAdapter().setSelected(freight);

            dates = freight.getAvailableDeliveryWindows();
            if (freight.getSelectedDeliveryWindows() != null) {
                times = getDeliveryByDate(dates, Methods.convertDeliveryDate(freight.getSelectedDeliveryWindows().getStartDate()));
            }

            updateDeliveryFieldsTitle(freight);
            updateDeliveryDate(freight.getAvailableDeliveryWindows(), freight.getSelectedDeliveryWindows());
        } else {
            updateDeliveryDate(null, null);
        }
    }

    /**
     * A date counts as chosen as soon as times is non-null. That happens after a date is
     * confirmed, or when a freight with a selected window is set, even if no window matched that
     * date.
     */
    public boolean isDateSelected() {
        if (times != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads the adapter's selected window, which updateDeliveryDate and _updateDeliveryTimeText
     * set and _updateDeliveryDateText clears.
     */
    public boolean isTimeSelected() {
        if (getDeliveryTypeAdapter().getSelectedWindow() != null) {
            return true;
        }
        return false;
    }

    public void setVisibility(int visible) {
        view.setVisibility(visible);
    }

    /**
     * Callbacks Adapter
     */
    @Override
    public void onClickItem(Freight freight) {
        // Only forwards the click. The adapter selection and the date state held here are changed
        // by setSelectedFreight, not by this callback.
        if (listener != null) {
            listener.onFreightSelect(freight);
        }
    }

    @Override
    public void onClickWithdrawInStone(Freight freight) {
        // Passes the freight together with the current seller group when one is set, otherwise the
        // freight alone.
        if (seller != null) {
            RedirectController.redirect(context, ModuleName.WITHDRAW_IN_STORE, new Pair<>(freight, seller));
        } else {
            RedirectController.redirect(context, ModuleName.WITHDRAW_IN_STORE, freight);
        }
    }

    /**
     * Linear search by exact seller id. The first match wins, and null is returned when none
     * matches.
     */
    private static FreightBySeller getSellerFromSellerList(List<FreightBySeller> freightBySellers, String sellerId) {
        for (FreightBySeller freightBySeller : freightBySellers) {
            if (freightBySeller.getSellerId().compareTo(sellerId) == 0) {
                return freightBySeller;
            }
        }
        return null;
    }

    /**
     * Looks up a freight by exact id among all the cart's shipping freights. A null id, missing
     * shipping data or a missing freight list gives null.
     */
    private static Freight findFreightById(Cart cart, String freightId) {
        if (freightId == null || cart.getShipping() == null || cart.getShipping().getAllFreights() == null) {
            return null;
        }

        for (Freight freight : cart.getShipping().getAllFreights()) {
            if (freight.getId().compareTo(freightId) == 0) {
                return freight;
            }
        }
        return null;
    }

    /**
     * Matches a window by integer id among the freight's available windows. It returns null when
     * none matches or when the list is null.
     */
    private static DeliveryWindow findDeliveryById(Freight freight, int deliveryId) {
        if (freight.getAvailableDeliveryWindows() != null) {

            for (DeliveryWindow deliveryWindow : freight.getAvailableDeliveryWindows()) {
                if (deliveryWindow.getId() == deliveryId) {
                    return deliveryWindow;
                }
            }
        }
        return null;
    }

    /**
     * Tem como objetivo Criar a lista de FreightBySeller a partir do objeto Cart
     */
    public static List<FreightBySeller> getSellers(Cart cart) {
        // The first pass groups items by seller id, in order of first appearance. The first item
        // of each seller decides the group's selected freight: a deep clone of the cart freight
        // with that item's selected freight id. That item's window id then resolves the selected
        // window, which is set on the clone rather than on the cart's freight object.
        List<FreightBySeller> freightBySellers = new ArrayList<>();

        for (CartItem cartItem : cart.getItems()) {
            FreightBySeller freightBySeller = getSellerFromSellerList(freightBySellers, cartItem.getSellerId());

            if (freightBySeller == null) {
                freightBySeller = new FreightBySeller();
                freightBySeller.setSellerId(cartItem.getSellerId());
                freightBySeller.setSellerName(cartItem.getSellerName());
                freightBySellers.add(freightBySeller);

                Freight freight = findFreightById(cart, cartItem.getSelectedFreightId());
                if (freight != null) {
                    freightBySeller.setSelectedFreight(freight.deepclone());
                    if (freight.getAvailableDeliveryWindows() != null) {
                        freightBySeller.getSelectedFreight().setSelectedDeliveryWindows(findDeliveryById(freight, cartItem.getSelectedDeliveryWindowId()));
                    }
                }
            }

            freightBySeller.addCartItem(cartItem);
        }


        // The second pass gives each group the cart freights whose ids appear in every item's
        // list, in cart order. A selected freight whose id is not among them is cleared. Without
        // shipping data, the list stays empty and the selection is kept.
        for (FreightBySeller freightBySeller : freightBySellers) {
            freightBySeller.setAvailableFreights(new ArrayList<>());

            if (cart.getShipping() != null && cart.getShipping().getAllFreights() != null) {
                List<String> freightIds = getFreightsPresentInAllGroups(freightBySeller);
                for (Freight freight : cart.getShipping().getAllFreights()) {
                    if (freightIds.contains(freight.getId())) {
                        freightBySeller.getAvailableFreights().add(freight);
                    }
                }

                if (freightBySeller.getSelectedFreight() != null && (freightIds == null || !freightIds.contains(freightBySeller.getSelectedFreight().getId()))) {
                    freightBySeller.setSelectedFreight(null);
                }
            }
        }

        return freightBySellers;
    }

    /**
     * Get Price min and max from Freight/List DeliveryWindow
     */

    @NonNull
    public static Pair<Float, Float> getFreightPriceRange(@NonNull Freight freight, @Nullable DeliveryWindow selectedDeliveryWindows) {
        // A selected window fixes both ends of the range to its price. Otherwise the range spans
        // the windows' prices, and a freight without windows uses its own price for both ends.
        if (selectedDeliveryWindows != null) {
            return new Pair<>(selectedDeliveryWindows.getPrice(), selectedDeliveryWindows.getPrice());
        } else {
            if (freight.getAvailableDeliveryWindows() != null && freight.getAvailableDeliveryWindows().size() > 0) {

                // min starts at a large sentinel and max at 0. When every window is free, max
                // stays 0 and min is reported as 0 too. For example, prices 5, 0 and 12 give (0,
                // 12), while prices 0 and 0 give (0, 0).
                float min = 100000000;
                float max = 0;
                for (DeliveryWindow deliveryWindow : freight.getAvailableDeliveryWindows()) {
                    max = Math.max(max, deliveryWindow.getPrice());
                    min = Math.min(min, deliveryWindow.getPrice());
                }

                return new Pair<>(max == 0 ? 0 : min, max);
            } else {
                return new Pair<>(freight.getPrice(), freight.getPrice());
            }
        }
    }

    /**
     * Get Display format Price from min and max Price
     */
    @NonNull
    public static String formatFreightPriceForList(@NonNull Context context, @NonNull Pair<Float, Float> minMaxPrices) {
        // A max of 0 means free, and a min of 0 with a positive max renders as an "up to" price.
        // Otherwise, matching integer parts render a single price, else a "between" range. For
        // example, (10.2, 10.9) compares 10 with 10 and shows a single price for 10.2.
        if (minMaxPrices.getSecond() == 0) {
            return context.getString(R.string.label_free);
        } else {
            if (minMaxPrices.getFirst() == 0) {
                return context.getResources().getString(R.string.checkout_adapter_freight_price_up_to,
                        PriceFormatter.format(context, minMaxPrices.getSecond()));
            } else {
                if (minMaxPrices.getFirst().intValue() == minMaxPrices.getSecond().intValue()) {
                    return PriceFormatter.format(context, minMaxPrices.getFirst());
                } else {
                    return context.getResources().getString(R.string.checkout_adapter_freight_price_between,
                            PriceFormatter.format(context, minMaxPrices.getFirst()),
                            PriceFormatter.format(context, minMaxPrices.getSecond()));
                }
            }
        }
    }

    @NonNull
    public static String formatFreightPriceForList(@NonNull Context context, @NonNull Freight freight, @Nullable DeliveryWindow selectedDeliveryWindows) {
        return formatFreightPriceForList(context, getFreightPriceRange(freight, selectedDeliveryWindows));
    }

    /**
     * Picks the largest unit the minutes reach: 1440 and above is DAYS, 60 to 1439 is HOURS, and
     * below 60 is MINUTES.
     */
    private static TimeUnit getDeliveryTimeUnit(int time) {
        if (time >= DAYS_IN_MINUTES) {
            return TimeUnit.DAYS;
        } else if (time >= HOURS_IN_MINUTES) {
            return TimeUnit.HOURS;
        } else {
            return TimeUnit.MINUTES;
        }
    }

    /**
     * Integer division drops the remainder: 90 minutes in HOURS gives 1, and 2000 minutes in DAYS
     * gives 1. A null unit is derived from the minutes.
     */
    private static int getDisplayDeliveryTime(int minutes, @Nullable TimeUnit timeUnit) {
        if (timeUnit == null) {
            timeUnit = getDeliveryTimeUnit(minutes);
        }

        if (timeUnit == TimeUnit.DAYS) {
            return (int) (minutes / DAYS_IN_MINUTES);
        } else if (timeUnit == TimeUnit.HOURS) {
            return (int) (minutes / HOURS_IN_MINUTES);
        } else {
            return minutes;
        }
    }

    /**
     * Maps each unit to its plural resource for getQuantityString. Days use the working-days
     * plural.
     */
    private static int getDisplayDeliveryTimeUnitPlural(@NonNull TimeUnit timeUnit) {
        if (timeUnit == TimeUnit.DAYS) {
            return R.plurals.n_working_days;
        } else if (timeUnit == TimeUnit.HOURS) {
            return R.plurals.n_hours;
        } else {
            return R.plurals.n_minutes;
        }
    }

     /**
     * Get Display format Time from Freight/List DeliveryWindow
     * Return string formated
     */
    @NonNull
    public static String formatFreightDeliveryForList(@NonNull Context context, @NonNull Pair<Integer, Integer> minMaxTimes) {
        // A max of 0 means there is no estimate, which yields an empty string that callers treat
        // as nothing to show.
        if (minMaxTimes.getSecond() == 0) {
            return "";
        }

        TimeUnit minTimeUnit = getDeliveryTimeUnit(minMaxTimes.getFirst());
        int displayMinDeliveryTime = getDisplayDeliveryTime(minMaxTimes.getFirst(), minTimeUnit);

        // When min and max differ but share a unit, the text is the bare min number followed by
        // the pluralized max, with the larger value choosing the plural form. Different units
        // pluralize each end separately. For example, (120, 300) gives 2 to 5 hours, and (30,
        // 2880) gives 30 minutes to 2 working days.
        if (minMaxTimes.getFirst().intValue() != minMaxTimes.getSecond().intValue()) {
            TimeUnit maxTimeUnit = getDeliveryTimeUnit(minMaxTimes.getSecond());
            int displayMaxDeliveryTime = getDisplayDeliveryTime(minMaxTimes.getSecond(), maxTimeUnit);

            if (minTimeUnit == maxTimeUnit) {
                return context.getString(R.string.freight_estimate_range_with_timeunit,
                        String.valueOf(displayMinDeliveryTime),
                        context.getResources().getQuantityString(
                                getDisplayDeliveryTimeUnitPlural(minTimeUnit),
                                Math.max(displayMinDeliveryTime, displayMaxDeliveryTime),
                                displayMaxDeliveryTime));
            } else {
                return context.getString(R.string.freight_estimate_range_with_timeunit,
                        context.getResources().getQuantityString(
                                getDisplayDeliveryTimeUnitPlural(minTimeUnit),
                                displayMinDeliveryTime,
                                displayMinDeliveryTime),
                        context.getResources().getQuantityString(
                                getDisplayDeliveryTimeUnitPlural(maxTimeUnit),
                                displayMaxDeliveryTime,
                                displayMaxDeliveryTime));
            }
        } else {
            // Equal ends use the "up to" format around a single pluralized value.
            return context.getString(R.string.checkout_adapter_freight_price_up_to,
                    context.getResources().getQuantityString(
                            getDisplayDeliveryTimeUnitPlural(minTimeUnit),
                            displayMinDeliveryTime,
                            displayMinDeliveryTime));
        }
    }

   /**
     * Get Display format Time from Freight/List DeliveryWindow
     * Return string formated
     */
    @NonNull
    public static String formatFreightDeliveryForSimulation(@NonNull Context context, @NonNull Pair<Integer, Integer> minMaxTimes) {
        // Lowercases the list text so it can be embedded inside the simulation sentence. An empty
        // result means no estimate and is returned as is. Equal ends use the single-value
        // sentence; otherwise the range sentence is used.
        String formatedItemTimeOnly = formatFreightDeliveryForList(context, minMaxTimes).toLowerCase();
        if (formatedItemTimeOnly.isEmpty()) {
            return formatedItemTimeOnly;
        }

        if (minMaxTimes.getFirst().intValue() == minMaxTimes.getSecond().intValue()) {
            return context.getString(R.string.freight_estimate_simulation, formatedItemTimeOnly);
        } else {
            return context.getString(R.string.freight_estimate_simulation_range, formatedItemTimeOnly);
        }
    }


    /**
     * Get Display format Time from Freight/List DeliveryWindow
     * Return string formated
     */
    @NonNull
    public static String formatFreightDeliveryForList(@NonNull Context context, @NonNull Freight freight) {
        // Freights with delivery windows show no estimate text, since their timing comes from the
        // chosen window. Other freights use their final estimate in minutes for both ends.
        if (freight.getAvailableDeliveryWindows() != null && freight.getAvailableDeliveryWindows().size() > 0) {
            return "";
        } else {
            return formatFreightDeliveryForList(context, new Pair<Integer, Integer>(freight.getFinalShippingEstimateInMinutes(), freight.getFinalShippingEstimateInMinutes()));
        }
    }

    /**
     * Get Final delivery Price and Time for list
     */
    @NonNull
    public static String formatFreightForList(
            @NonNull Context context,
            @NonNull Freight freight,
            @Nullable DeliveryWindow selectedWindow) {

        // Joins the price and the estimate with " - " only when the estimate is non-empty, then
        // places the description and that text into the freight description format.
        String formatedItemTimeOnly = formatFreightDeliveryForList(context, freight);

        String formatedPriceAndTime = formatFreightPriceForList(context, freight, selectedWindow) +
                (formatedItemTimeOnly.isEmpty() ? "" : " - " + formatedItemTimeOnly);

        return context.getResources().
                getString(R.string.format_checkout_freight_description, freight.getDescription(),
                        formatedPriceAndTime);

    }

    public static String formatFreightDescriptionWithDelivery(@NonNull Context context, @NonNull Freight freight) {
        // Returns the bare description when there is no estimate text.
        String deliveryMinutes = formatFreightDeliveryForList(context, freight);

        if (deliveryMinutes.isEmpty()) {
            return freight.getDescription();
        }

        return context.getResources().
                getString(R.string.format_checkout_freight_description, freight.getDescription(),
                        deliveryMinutes);
    }

    /**
     * With a selected window, the text shows that window's price or the free label, and a
     * capitalized date plus the start-end time replaces the freight description. Without a window,
     * the price comes from the windows' range or from the freight's own price.
     */
    public static String formatFreightForFinal(@NonNull Context context, @NonNull Freight freight, @Nullable DeliveryWindow selectedDeliveryWindow) {
        String price;

        if (selectedDeliveryWindow != null) {
            if (selectedDeliveryWindow.getPrice() > 0) {
                price = PriceFormatter.format(context, selectedDeliveryWindow.getPrice());
            } else {
                price = context.getString(R.string.label_free);
            }

            String deliveryText = context.getResources().
                    getString(R.string.format_radio_address_delivery_time,
                            Methods.capitalize(Methods.convertDeliveryDate(selectedDeliveryWindow.getStartDate())),
                            Methods.convertDeliveryTime(selectedDeliveryWindow.getStartDate()),
                            Methods.convertDeliveryTime(selectedDeliveryWindow.getEndDate()));

            return context.getResources().
                    getString(R.string.format_checkout_freight_description, deliveryText, price);
        } else {
            if (freight.getAvailableDeliveryWindows() != null && freight.getAvailableDeliveryWindows().size() > 0) {
                float min = 100000000;
                float max = 0;
                for (DeliveryWindow deliveryWindow : freight.getAvailableDeliveryWindows()) {
                    max = Math.max(max, deliveryWindow.getPrice());
                    min = Math.min(min, deliveryWindow.getPrice());
                }

                // Uses the same sentinel min and max as getFreightPriceRange, but here min == max
                // is exact float equality. So 10.2 and 10.9 render as a "between" range rather
                // than a single price.
                if (max == 0) {
                    price = context.getString(R.string.label_free);
                } else {
                    if (min == 0) {
                        price = context.getResources().getString(R.string.checkout_adapter_freight_price_up_to,
                                PriceFormatter.format(context, max));
                    } else {
                        if (min == max) {
                            price = PriceFormatter.format(context, min);
                        } else {
                            price = context.getResources().getString(R.string.checkout_adapter_freight_price_between,
                                    PriceFormatter.format(context, min),
                                    PriceFormatter.format(context, max));
                        }
                    }
                }

            } else {
                if (freight.getPrice() > 0) {
                    price = PriceFormatter.format(context, freight.getPrice());
                } else {
                    price = context.getString(R.string.label_free);
                }
            }

            // The estimate is appended only for freights without windows, matching
            // formatFreightDeliveryForList, which returns empty text when windows exist.
            if (freight.getAvailableDeliveryWindows() == null || freight.getAvailableDeliveryWindows().size() == 0) {
                String deliveryText = formatFreightDeliveryForList(context, freight);

                if (!deliveryText.isEmpty()) {
                    price += " - " + deliveryText;
                }
            }
            return context.getResources().
                    getString(R.string.format_checkout_freight_description, freight.getDescription(),
                            price);
        }
    }
}
