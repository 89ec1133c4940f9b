/*
 * Shows the last summary step of checkout, built from the cart held in CartManager: totals,
 * products, coupon, address and freight, payment methods, gifts and an optional employee code.
 * createScreen renders every section in order and runs again whenever a cart response comes back.
 * Tapping finish sends a place-order request and starts a timed progress animation on the button.
 * The reply either re-renders a failed cart, hands off to MercadoPago or to a redirect URL, or
 * reloads the cart and then opens PlaceOrderViewActivity. jsonOrder and orderReturn carry the
 * placed order across these asynchronous callbacks, and the button animation finishes before
 * navigation happens.
 */
package br.com.mibevel.base.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.PlaceOrderViewActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.base.ResumeProductsActivity;
import br.com.mibevel.base.adapter.CheckoutResumeProductsAdapter;
import br.com.mibevel.base.adapter.CheckoutResumeProductsByPackageAdapter;
import br.com.mibevel.base.apis.ExternalApis;
import br.com.mibevel.base.interfaces.CheckoutBackgroundOverlay;
import br.com.mibevel.base.interfaces.CheckoutInterface;
import br.com.mibevel.base.utils.Methods;
import br.com.mibevel.base.widget.ContainerDeliveryFieldsHelper;
import br.com.mibevel.base.widget.MibevelCartPricesFooter;
import br.com.mibevel.base.widget.MibevelCheckoutController;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.base.widget.MibevelToastNotification;
import br.com.mibevel.cart.manager.CartManager;
import br.com.mibevel.cart.manager.CartRepository;
import br.com.mibevel.cart.utils.CartConsumeMessages;
import br.com.mibevel.cart.utils.CartCouponHelper;
import br.com.mibevel.cart.widget.CartGiftsWidget;
import br.com.mibevel.cart.widget.MibevelCoupon;
import br.com.mibevel.cartpresenter.CartCallback;
import br.com.mibevel.cartpresenter.CartService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.gift.interfaces.GiftDialogBuilder;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.CardController;
import br.com.mibevel.provider.model.Cart;
import br.com.mibevel.provider.model.CartItem;
import br.com.mibevel.provider.model.Coupon;
import br.com.mibevel.provider.model.CreditCard;
import br.com.mibevel.provider.model.Employee;
import br.com.mibevel.provider.model.Freight;
import br.com.mibevel.provider.model.FreightBySeller;
import br.com.mibevel.provider.model.Gift;
import br.com.mibevel.provider.model.Installment;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Order;
import br.com.mibevel.provider.model.Payment;
import br.com.mibevel.provider.model.PlaceOrder;
import br.com.mibevel.provider.utils.ServiceObserver;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.saleschannel.controller.SalesChannelController;
import br.com.mibevel.saleschannel.model.SalesChannelSimple;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.MibevelBaseActivity;
import br.com.mibevel.utils.ui.MibevelBaseFragment;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;
import br.com.mibevel.utils.ui.helper.KeyboardHelper;
import br.com.mibevel.utils.ui.interfaces.MibevelToastInterface;
import br.com.mibevel.utils.ui.widget.MibevelProgressButton;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.mercadopago.core.MercadoPagoCheckout;
import com.mercadopago.preferences.CheckoutPreference;
import com.mercadopago.preferences.DecorationPreference;
import com.mercadopago.util.JsonUtil;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

import rx.functions.Func0;

/**
 * Implements the intent hook of both product adapters, so either list can open
 * ResumeProductsActivity through this fragment.
 */
public class CheckoutResumeFragment extends MibevelBaseFragment
  implements CheckoutResumeProductsAdapter.IntentForResumeProductsActivity,
  CheckoutResumeProductsByPackageAdapter.IntentForResumeProductsActivity {

  /**
   * Request code that onActivityResult matches to read back a cart passed in the "cart" extra.
   */
  private static final int BLOCKED_USER_RESULT = 456;

  private static final int CHANGE_PRICE_REQUEST_CODE = 0x15A;

  private MibevelCartPricesFooter footer;

  /**
   * Gives icons, titles, brand icons and the number of cards each payment type needs; only
   * newInstance assigns it, directly on the instance.
   */
  protected CheckoutInterface.CheckoutPaymentInterface paymentInterface;

  private TextView deliveryType, deliveryAddress, changeAddress, paymentMethodDescription;

  protected MibevelProgressButton finish;

  protected MibevelToastNotification toast;

  private TextView subtotalPrice, discountPrice, deliveryPrice, changePayment;

  private ImageView paymentMethodImage;

  private TextView paymentMethodTitle;

  private RelativeLayout paymentMethodLayout1, paymentMethodLayout2;

  //extra infos
  private TextView paymentMethodSubtitle1;

  private ImageView paymentMethodImage1;

  private TextView paymentMethodTitle1;

  private TextView paymentMethodSubtitle2;

  private ImageView paymentMethodImage2;

  private TextView paymentMethodTitle2;

  private TextView resume_delivery_type_value;

  private CartGiftsWidget giftLayout;

  /**
   * Shared singleton holding the current cart and its id; every successful response is saved here
   * before the screen is redrawn.
   */
  private CartManager cartManager;

  /**
   * Singleton holding up to two credit cards; clickFinish sends its cards, and showPayment reads
   * card 1 and card 2 for brand and number.
   */
  private CardController cardController;

  private TextView voucherTitle;

  private RelativeLayout voucherLayout;

  protected RelativeLayout discountLayout;

  private EditText employeeCode;

  private View employeeCodeBlock;

  private boolean placeOrderRequest = false;

  /**
   * Holds the request even before the view exists, so onCreateView can apply it later;
   * setDisableChangeAddress applies it at once when the view is already built.
   */
  private boolean disableChangeAddress = false;

  /**
   * The argument bundle is empty, and the payment interface is set straight on the field rather
   * than passed through the bundle.
   */
  public static CheckoutResumeFragment newInstance(CheckoutInterface.CheckoutPaymentInterface paymentInterface) {
    Bundle bundle = new Bundle();
    CheckoutResumeFragment fragment = new CheckoutResumeFragment();
    fragment.paymentInterface = paymentInterface;
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Order kept by startMercadoPagoCheckout so onActivityResult can serialize it once MercadoPago
   * reports the payment.
   */
  private Order orderReturn;

  /**
   * Gson JSON of the placed order; getCartReturn passes it to PlaceOrderViewActivity under the
   * ORDER key.
   */
  private String jsonOrder;

  private RecyclerView productList;

  private View employeeBlock;

  private TextView employeeName;

  private RelativeLayout taxContainer;

  private TextView taxPrice;

  private ImageView deliveryTypeImage;

  private TextView interestText;

  private RelativeLayout interestContainer;

  private View freightContainer;

  private View employeeNameBlock, employeeRemoveButton;

  private View fragmentParent;

  private TextView deliveryTypeTitle;

  /**
   * Freight groups per seller, recomputed at the start of each createScreen; one entry means a
   * flat product list and a visible freight summary.
   */
  private List<FreightBySeller> sellers;

  private MibevelEditText coupon;

  private MibevelCoupon mibevelCoupon;

  private MibevelCheckoutController.Listener checkoutListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    cartManager = CartManager.INSTANCE;
    // Fetched here, not in onCreateView, so the views and callbacks created later can rely on
    // these singletons.
    cardController = CardController.getInstance();
    // The host activity must implement MibevelCheckoutController.Listener, or this cast throws.
    checkoutListener = (MibevelCheckoutController.Listener) getContext();
    toast = MibevelToastNotification.getInstance(getActivity());
  }

  @Override
  public void onResume() {
    super.onResume();
    // Initialised on each resume and disposed in onPause, so ExternalApis is only active while the
    // screen is in the foreground.
    ExternalApis.getInstance()
      .initialize(getContext());
    ExternalApis.getInstance()
      .sendScreen(getActivity(), getString(R.string.screen_name_checkout_resume));
  }

  @Override
  public void onPause() {
    super.onPause();

    // Hides any keyboard left open from the employee code field before the screen loses focus.
    KeyboardHelper.hide(getContext(), employeeBlock);

    ExternalApis.getInstance()
      .dispose(getContext());
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Keeps the root view so setDisableChangeAddress can find the address views after inflation.
    View view = inflater.inflate(R.layout.fragment_checkout_resume, container, false);
    fragmentParent = view;

    footer = (MibevelCartPricesFooter) view.findViewById(R.id.cart_footer);
    finish = (MibevelProgressButton) view.findViewById(R.id.go_to_paymenyt_button);
    deliveryType = (TextView) view.findViewById(R.id.resume_delivery_type);
    deliveryAddress = (TextView) view.findViewById(R.id.resume_delivery_address);
    changeAddress = (TextView) view.findViewById(R.id.change_address);
    subtotalPrice = (TextView) view.findViewById(R.id.resume_subtotal_price);
    discountPrice = (TextView) view.findViewById(R.id.resume_discount_price);
    discountLayout = (RelativeLayout) view.findViewById(R.id.resume_discount_container);
    deliveryPrice = (TextView) view.findViewById(R.id.resume_delivery_price);
    paymentMethodImage = (ImageView) view.findViewById(R.id.payment_method_image);
    paymentMethodTitle = (TextView) view.findViewById(R.id.payment_method_title);
    paymentMethodDescription = (TextView) view.findViewById(R.id.payment_method_description);
    changePayment = (TextView) view.findViewById(R.id.change_payment);
    paymentMethodLayout1 = (RelativeLayout) view.findViewById(R.id.payment_method_layout_1);
    paymentMethodImage1 = (ImageView) view.findViewById(R.id.payment_method_image_1);
    paymentMethodTitle1 = (TextView) view.findViewById(R.id.payment_method_title_1);
    paymentMethodSubtitle1 = (TextView) view.findViewById(R.id.payment_method_subtitle_1);
    paymentMethodLayout2 = (RelativeLayout) view.findViewById(R.id.payment_method_layout_2);
    paymentMethodImage2 = (ImageView) view.findViewById(R.id.payment_method_image_2);
    paymentMethodTitle2 = (TextView) view.findViewById(R.id.payment_method_title_2);
    paymentMethodSubtitle2 = (TextView) view.findViewById(R.id.payment_method_subtitle_2);
    resume_delivery_type_value = (TextView) view.findViewById(R.id.resume_delivery_type_value);
    giftLayout = (CartGiftsWidget) view.findViewById(R.id.container_gift);

    voucherTitle = (TextView) view.findViewById(R.id.payment_voucher_title);
    voucherLayout = (RelativeLayout) view.findViewById(R.id.payment_voucher_layout);
    taxContainer = (RelativeLayout) view.findViewById(R.id.tax_container);
    taxPrice = (TextView) view.findViewById(R.id.resume_tax_price);
    interestContainer = (RelativeLayout) view.findViewById(R.id.interest_container);
    interestText = (TextView) view.findViewById(R.id.resume_interest_price);

    employeeName = (TextView) view.findViewById(R.id.checkout_resume_employee_name);
    employeeBlock = view.findViewById(R.id.checkout_resume_employee_container);

    productList = (RecyclerView) view.findViewById(R.id.resume_checkout_products);

    freightContainer = view.findViewById(R.id.checkout_resume_freight_container);

    deliveryTypeTitle = (TextView) view.findViewById(R.id.delivery_type_title);
    deliveryTypeImage = (ImageView) view.findViewById(R.id.delivery_type_image);

    employeeNameBlock = view.findViewById(R.id.checkout_resume_employee_name_block);
    employeeRemoveButton = view.findViewById(R.id.checkout_resume_remove_employee_button);
    employeeCode = (EditText) view.findViewById(R.id.checkout_resume_employee_code);
    employeeCodeBlock = view.findViewById(R.id.checkout_resume_employee_code_block);

    mibevelCoupon = view.findViewById(R.id.resume_mibevel_coupon);


    productList.setHasFixedSize(true);
    // Turns off vertical scrolling in the layout manager, so the product list never scrolls inside
    // itself.
    productList.setLayoutManager(new LinearLayoutManager(getContext()) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    });

    Cart cart = new Cart();
    cart.setId(cartManager.getCartId());

    // Must run after every view lookup above, because createScreen writes to those fields.
    init();

    finish.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickFinish();
      }
    });

    Methods.hideKeyboard(getContext(), finish);

    changeAddress.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ExternalApis.getInstance()
          .sendClickEditAddressInCheckoutResume();
        // Steps back twice to return from the summary to the address step; the payment link below
        // steps back only once.
        checkoutListener.previousStep();
        checkoutListener.previousStep();
      }
    });

    // Applies a disable request made before the view existed.
    if (disableChangeAddress) {
      view.findViewById(R.id.change_address_box)
        .setVisibility(View.GONE);
      view.findViewById(R.id.address_warning)
        .setVisibility(View.GONE);
    }

    changePayment.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ExternalApis.getInstance()
          .sendClickEditAddressInCheckoutResume();
        checkoutListener.previousStep();
      }
    });

    giftLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = intentForResumeProductsActivity();
        intent.putExtra("isGift", true);

        getActivity().startActivity(intent);
      }
    });

    employeeRemoveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onRemoveEmployeeClick();
      }
    });

    employeeCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          addEmployeeClick(employeeCode.getText().toString());
          KeyboardHelper.hide(getContext(), employeeCode);
          return true;
        }

        return false;
      }
    });

    // A withdraw-only store can't change its address. The labels switch to the withdraw wording,
    // and the selected sales channel's address and icon replace the shipping address.
    if (StoreConfig.getInstance(getContext()).getConfigurationBoolean(ConfigurationEnum.hasOnlyWithdraw)) {
      TextView addressTitle = view.findViewById(R.id.label_address_title);

      setDisableChangeAddress(true);

      addressTitle.setText(R.string.delivery_address_title_section);
      deliveryTypeTitle.setText(R.string.delivery_type_title);
      changeAddress.setText(R.string.change_delivery_address_withdraw);

      SalesChannelSimple salesChannelSimple = SalesChannelController.INSTANCE.getSelectedSalesChannel();

      if (salesChannelSimple != null) {
        deliveryAddress.setText(salesChannelSimple.getAddress());
        if (!TextUtils.isEmpty(salesChannelSimple.getIcon())) {
          Glide.with(getContext())
            .load(salesChannelSimple.getIcon())
            .into(deliveryTypeImage);
          // Tints the loaded channel icon with a fixed colour, so it matches the section no matter
          // what colours the image has.
          deliveryTypeImage.setColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.SRC_IN);
        }
      }
    }

    return view;
  }

  @Override
  public Intent intentForResumeProductsActivity() {
    return new Intent(getContext(), ResumeProductsActivity.class);
  }

  /**
   * Stores the flag and updates both address views right away if the layout is already inflated;
   * otherwise onCreateView reads the flag.
   */
  public void setDisableChangeAddress(boolean disableChangeAddress) {
    this.disableChangeAddress = disableChangeAddress;
    if (fragmentParent != null) {
      fragmentParent.findViewById(R.id.change_address_box)
        .setVisibility(disableChangeAddress ? View.GONE : View.VISIBLE);
      fragmentParent.findViewById(R.id.address_warning)
        .setVisibility(disableChangeAddress ? View.GONE : View.VISIBLE);
    }
  }

  // ====================================
  // PROCESS PAYMENT FINALIZE ANIMATION
  // ====================================

  private long finishAnimationStartTime = 0;
  /**
   * Bound to the main looper so the animation frames can touch the button from any calling thread.
   */
  private final Handler finishAnimationHandler = new Handler(Looper.getMainLooper());

  /**
   * Each frame moves the button's progress along an easing curve, p = 1 - e^(-4.6*t/30000) for t
   * elapsed ms, and posts itself again every 33 ms until p passes 95%.
   */
  private final Runnable finishAnimationRunnable = new Runnable() {
    @Override
    public void run() {
      // With that curve, 70% is passed after about 7.9 s (e^-1.2 ≈ 0.3), and the "still
      // processing" label then replaces the first one.
      if (finish.getProgress() > finish.getMax() * 0.7f) {
        finish.setText(R.string.checkout_label_still_processing_payment);
      }

      // 95% is reached after about 19.5 s (e^-3 ≈ 0.05). After that no frame is posted, and the
      // bar waits for finalizeFinishButtonAnimation or resetFinishButtonAnimation.
      if (finish.getProgress() < finish.getMax() * 0.95f) {
        double percent =
          1 - Math.exp(Double.valueOf(finishAnimationStartTime - System.currentTimeMillis()) * 4.6 / 30000d);
        finish.setProgress(Double.valueOf(percent * finish.getMax())
          .intValue());

        finishAnimationHandler.postDelayed(finishAnimationRunnable, 33);
      }
    }
  };

  /**
   * Disables the button so a second tap can't place another order, and asks the host for its
   * overlay when the host supports one.
   */
  protected void startFinishButtonAnimation() {
    finish.setEnabled(false);
    finish.setProgress(0);
    finish.setText(R.string.chackout_label_processing_payment);
    if (getActivity() instanceof CheckoutBackgroundOverlay) {
      ((CheckoutBackgroundOverlay) getActivity()).showOverlay();
    }

    // The start time must be set before the first run, because every frame measures elapsed time
    // from it.
    finishAnimationStartTime = System.currentTimeMillis();
    finishAnimationRunnable.run();
  }

  /**
   * Stops the easing loop and fills the rest of the bar at 1% of max per 33 ms frame. Only at 100%
   * does it reset the button and run exec. Example: from 95% it takes 5 frames, about 165 ms.
   */
  private void finalizeFinishButtonAnimation(final Func0 exec) {
    finishAnimationHandler.removeCallbacks(finishAnimationRunnable);
    finish.setText(R.string.checkout_label_still_processing_payment);
    finishAnimationHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (finish.getProgress() < finish.getMax()) {
          finish.setProgress(finish.getProgress() + Float.valueOf(finish.getMax() * 0.01f)
            .intValue());
          finishAnimationHandler.postDelayed(this, 33);
        } else {
          resetFinishButtonAnimation();
          exec.call();
        }
      }
    }, 20);
  }

  /**
   * Returns the button to its idle, enabled state with the close-order label and removes the host
   * overlay. Every failure path calls it so the user can try again.
   */
  private void resetFinishButtonAnimation() {
    finishAnimationHandler.removeCallbacks(finishAnimationRunnable);
    finish.setEnabled(true);
    finish.setProgress(0);
    finish.setText(R.string.close_order);

    if (getActivity() instanceof CheckoutBackgroundOverlay) {
      ((CheckoutBackgroundOverlay) getActivity()).dismissOverlay();
    }
  }

  // ====================================
  // END PROCESS PAYMENT FINALIZE ANIMATION
  // ====================================

  protected void clickFinish() {
    // The animation starts before the request, so the button is already disabled while the call is
    // in flight; the result arrives in placeOrderReturn.
    startFinishButtonAnimation();
    PlaceOrder order = new PlaceOrder();
    order.setCartId(cartManager.getCartId());
    order.setCreditCards(cardController.getArrayCards());
    CartService.getInstance(getContext())
      .placeOrder(order, placeOrderReturn);
    placeOrderRequest = true;

  }

  /**
   * Both apply and remove go through here; removal sends an empty code, as showCoupon shows. The
   * response is handled by addCouponReturn.
   */
  private void applyCoupon(String code) {
    showLoadingDialog();
    Coupon coupon = new Coupon();
    coupon.setCartId(cartManager.getCartId());
    coupon.setCode(code);
    CartService.getInstance(getContext())
      .addCoupon(coupon, addCouponReturn);
  }

  /**
   * Nothing is drawn when CartManager has no cart yet; the views keep their layout defaults.
   */
  protected void init() {
    if (cartManager.getCart() != null) {
      createScreen(cartManager.getCart());
    }
  }

  /**
   * sellers must be computed first, because showProducts and showAddress both read it. Each later
   * call fully resets the visibility of its own section.
   */
  protected void createScreen(Cart cart) {
    sellers = ContainerDeliveryFieldsHelper.getSellers(cart);
    showTotal(cart);
    showProducts(cart);
    showCoupon(cart);
    showAddress(cart);
    showPayment(cart);
    showGift(cart);
    showEmployee(cart);
  }

  /**
   * The gift widget shows only when at least one available gift item is selected. Example: two
   * gifts with three items in all and one of them selected gives a count of 1, so the widget
   * shows.
   */
  private void showGift(@Nullable Cart cart) {
    if (cart == null || cart.getGifts() == null || cart.getGifts()
      .size() == 0 || getGiftSelectedCount(cart.getGifts()) == 0) {
      giftLayout.setVisibility(View.GONE);
      return;
    }

    giftLayout.setVisibility(View.VISIBLE);
    giftLayout.setCart(cart);
  }

  /**
   * Counts selected items across all gifts, so one gift with two selected items counts as 2.
   */
  private int getGiftSelectedCount(List<Gift> gifts) {
    int count = 0;
    for (Gift gift : gifts) {
      List<CartItem> giftItems = gift.getAvailableItems();
      for (CartItem item : giftItems) {
        if (item.isSelected()) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Hidden when the store uses webview checkout or doesn't allow employees. Otherwise an employee
   * counts as set only if both name and code are non-empty.
   */
  private void showEmployee(final Cart cart) {
    if (StoreConfig.getInstance(getContext())
      .getConfigurationBoolean(ConfigurationEnum.hasWebviewCheckout) || !StoreConfig.getInstance(getContext())
      .getConfigurationBoolean(ConfigurationEnum.HasAddEmployee)) {
      employeeBlock.setVisibility(View.GONE);
      return;
    }

    employeeBlock.setVisibility(View.VISIBLE);

    Employee employee = cart.getEmployee();

    if (employee == null || TextUtils.isEmpty(employee.getName()) || TextUtils.isEmpty(employee.getCode())) {
      employeeNameBlock.setVisibility(View.GONE);
      employeeRemoveButton.setVisibility(View.GONE);
      employeeCodeBlock.setVisibility(View.VISIBLE);

      // Clears the input so an old code isn't shown again after an employee is removed or
      // rejected.
      employeeCode.setText("");

      return;
    }

    employeeNameBlock.setVisibility(View.VISIBLE);
    employeeRemoveButton.setVisibility(View.VISIBLE);

    employeeCodeBlock.setVisibility(View.GONE);

    employeeName.setText(employee.getName());
  }

  /**
   * The voucher row uses the first gift card's value and the store's configured gift card name,
   * falling back to a default label. A selected payment method later overwrites the main title.
   */
  private void showPayment(Cart cart) {
    if (cart != null && cart.getPayment() != null && cart.getPayment().getGiftCards() != null && cart.getPayment()
      .getGiftCards()
      .size() > 0) {
      String voucherTitleString = "Vale Presente";
      if (!TextUtils.isEmpty(StoreConfig.getInstance(getContext())
        .getConfigurationString(ConfigurationEnum.giftCardName))) {
        voucherTitleString =
          StoreConfig.getInstance(getContext()).getConfigurationString(ConfigurationEnum.giftCardName);
      }
      paymentMethodTitle.setText(voucherTitleString);
      voucherTitle.setText(getString(R.string.subtitle_voucher_resume, voucherTitleString, Methods.floatToStringCurrency(getContext(), cart.getPayment()
        .getGiftCards()
        .get(0)
        .getValue())));
      voucherLayout.setVisibility(View.VISIBLE);
    } else {
      voucherLayout.setVisibility(View.GONE);
    }

    // Without a selected payment method both card rows are hidden, and the icon and title keep
    // whatever the voucher branch set.
    if (cart == null || cart.getPayment() == null || cart.getPayment()
      .getSelectedPaymentMethods() == null || cart.getPayment()
      .getSelectedPaymentMethods()
      .size() == 0) {
      paymentMethodLayout1.setVisibility(View.GONE);
      paymentMethodLayout2.setVisibility(View.GONE);

      return;
    }

    int paymentType =
      cart.getPayment().getSelectedPaymentMethods().get(0).getType();

    // Looks up the available methods with the string key PaymentType gives for the first selected
    // type, and lets paymentInterface derive the icon and title from them.
    paymentMethodImage.setImageDrawable(paymentInterface.getIcon(cart.getPayment()
      .getAvailablePaymentMethods()
      .get(Payment.PaymentType.INSTANCE.toString(cart.getPayment()
        .getSelectedPaymentMethods()
        .get(0)
        .getType()))));

    paymentMethodTitle.setText(paymentInterface.getTitle(cart.getPayment()
      .getAvailablePaymentMethods()
      .get(Payment.PaymentType.INSTANCE.toString(cart.getPayment()
        .getSelectedPaymentMethods()
        .get(0)
        .getType()))));

    // These type codes show only the main icon and title, with no card rows.
    if (paymentType == 4 || paymentType == 13 || paymentType == 12) {
      paymentMethodLayout1.setVisibility(View.GONE);
      paymentMethodLayout2.setVisibility(View.GONE);
    } else if (cart.getPayment()
      .getSelectedPaymentMethods()
      .get(0)
      .getType() == 11) {

      // For this type the selected method's own description appears under the title.
      paymentMethodDescription.setText(cart.getPayment()
        .getSelectedPaymentMethods()
        .get(0)
        .getDescription());
      paymentMethodDescription.setVisibility(View.VISIBLE);
      paymentMethodLayout1.setVisibility(View.GONE);
      paymentMethodLayout2.setVisibility(View.GONE);

    } else if (cart.getPayment()
      .getSelectedPaymentMethods()
      .get(0)
      .getType() == 6) {
      paymentMethodLayout1.setVisibility(View.GONE);
      paymentMethodLayout2.setVisibility(View.GONE);
    } else if (cart.getPayment()
      .getSelectedPaymentMethods()
      .get(0)
      .getType() == 10) {
      // Shows the selected method's brand and name in the first row, without a subtitle.
      paymentMethodLayout1.setVisibility(View.VISIBLE);
      paymentMethodImage1.setImageDrawable(paymentInterface.getBrandIcon(cart.getPayment()
        .getSelectedPaymentMethods()
        .get(0)
        .getBrand()));
      paymentMethodTitle1.setText(cart.getPayment()
        .getSelectedPaymentMethods()
        .get(0)
        .getName());
      paymentMethodSubtitle1.setVisibility(View.GONE);
      paymentMethodLayout2.setVisibility(View.GONE);

      // Hide when there is only one option of this type
      if (cart.getPayment()
        .getAvailablePaymentMethods()
        .get(Payment.PaymentType.INSTANCE.toString(10))
        .size() == 1) {
        paymentMethodLayout1.setVisibility(View.GONE);
      }
    } else if (cart.getPayment()
      .getSelectedPaymentMethods()
      .get(0)
      .getType() == 2 && (cardController.getCreditCard1() != null && !TextUtils.isEmpty(cardController.getCreditCard1()
      .getCardNumber()))) {

      // This branch needs card 1 to hold a number. Card 2 decides between the single-card and
      // two-card labels, and the second row uses the second selected method's installment.
      Installment installment1 =
        cart.getPayment().getSelectedPaymentMethods().get(0).getSelectedInstallment();

      paymentMethodLayout1.setVisibility(View.VISIBLE);

      paymentMethodImage1.setImageDrawable(paymentInterface.getBrandIcon(cardController.getCreditCard1()
        .getBrand()));
      // This shows the last four digits of the card number, or the whole number when shorter.
      String cardNumber1 = cardController.getCreditCard1()
        .getCardNumber();
      // Example: a number "123456789012" is shown as "9012".
      paymentMethodTitle1.setText(getString(R.string.title_card_method_resume,
        cardNumber1.substring(Math.max(0, cardNumber1.length() - 4))));

      if (!StoreConfig.getInstance(getContext())
        .getConfigurationBoolean(ConfigurationEnum.shouldHideInstallmentsInCheckout)) {
        // The subtitle formats the installment count and value, for example 3 and a currency
        // string, unless the store hides installments.
        paymentMethodSubtitle1.setText(getString(R.string.subtitle_card_method_resume, installment1.getCount(), Methods.floatToStringCurrency(getContext(), installment1.getValue())));
      } else {
        paymentMethodSubtitle1.setVisibility(View.GONE);
      }

      if (cardController.getCreditCard2() == null || TextUtils.isEmpty(cardController.getCreditCard2()
        .getCardNumber())) {
        paymentMethodImage.setImageResource(R.drawable.ic_credit_card_gray);
        paymentMethodTitle.setText(getResources().getString(R.string.label_payment_type_credit_card));
        paymentMethodLayout2.setVisibility(View.GONE);
      } else {

        // Use Two credit cards icons
        paymentMethodImage.setImageResource(R.drawable.ic_two_credit_card_gray);
        paymentMethodTitle.setText(getResources().getString(R.string.label_payment_type_two_credit_card));

        Installment installment2 =
          cart.getPayment().getSelectedPaymentMethods().get(1).getSelectedInstallment();
        paymentMethodLayout2.setVisibility(View.VISIBLE);
        paymentMethodImage2.setImageDrawable(paymentInterface.getBrandIcon(cardController.getCreditCard2()
          .getBrand()));
        String cardNumber = cardController.getCreditCard2()
          .getCardNumber();

        paymentMethodTitle2.setText(getString(R.string.title_card_method_resume, cardNumber.substring(Math.max(0, cardNumber.length() - 4))));

        if (!StoreConfig.getInstance(getContext())
          .getConfigurationBoolean(ConfigurationEnum.shouldHideInstallmentsInCheckout)) {
          paymentMethodSubtitle2.setText(getString(R.string.subtitle_card_method_resume,
            installment2.getCount(),
            Methods.floatToStringCurrency(getContext(), installment2.getValue())));
        } else {
          paymentMethodSubtitle2.setVisibility(View.GONE);
        }

      }
    } else {

      // For any other type, paymentInterface says how many cards it needs. 1 fills the first row
      // from card 1, and 2 also fills the second row from card 2 and the second selected method.
      int requireCard = paymentInterface.requireCard(cart.getPayment()
        .getSelectedPaymentMethods()
        .get(0)
        .getType());

      if (requireCard >= 1 && cardController.getCreditCard1() != null) {
        Installment installment1 =
          cart.getPayment().getSelectedPaymentMethods().get(0).getSelectedInstallment();

        CreditCard creditCard = cardController.getCreditCard1();

        paymentMethodLayout1.setVisibility(View.VISIBLE);
        paymentMethodImage1.setImageDrawable(paymentInterface.getBrandIcon(creditCard.getBrand()));
        paymentMethodTitle1.setText(getString(R.string.title_card_method_resume, creditCard.getCardNumber()
          .substring(Math.max(0, creditCard.getCardNumber().length() - 4))));

        if (!StoreConfig.getInstance(getContext())
          .getConfigurationBoolean(ConfigurationEnum.shouldHideInstallmentsInCheckout)) {
          paymentMethodSubtitle1.setText(getString(R.string.subtitle_card_method_resume,
            installment1.getCount(),
            Methods.floatToStringCurrency(getContext(), installment1.getValue())));
        } else {
          paymentMethodSubtitle1.setVisibility(View.GONE);
        }
      }

      if (requireCard >= 2 && cardController.getCreditCard2() != null) {
        Installment installment1 =
          cart.getPayment().getSelectedPaymentMethods().get(1).getSelectedInstallment();

        CreditCard creditCard = cardController.getCreditCard2();

        paymentMethodLayout2.setVisibility(View.VISIBLE);
        paymentMethodImage2.setImageDrawable(paymentInterface.getBrandIcon(creditCard.getBrand()));
        paymentMethodTitle2.setText(getString(R.string.title_card_method_resume, creditCard.getCardNumber()
          .substring(Math.max(0, creditCard.getCardNumber().length() - 4))));

        if (!StoreConfig.getInstance(getContext())
          .getConfigurationBoolean(ConfigurationEnum.shouldHideInstallmentsInCheckout)) {
          paymentMethodSubtitle2.setText(getString(R.string.subtitle_card_method_resume,
            installment1.getCount(),
            Methods.floatToStringCurrency(getContext(), installment1.getValue())));
        } else {
          paymentMethodSubtitle2.setVisibility(View.GONE);
        }

      }

    }

    // Runs after every branch, so this type always ends with the credit-control title, whatever
    // was set above.
    if (cart.getPayment()
      .getSelectedPaymentMethods()
      .get(0)
      .getType() == 13) {
      paymentMethodTitle.setText(R.string.label_payment_type_creditcontrol);
    }
  }

  /**
   * The address text is filled only when street, state, number and city are present. A missing
   * complement becomes an empty string, and neighbourhood is passed as it is.
   */
  protected void showAddress(Cart cart) {
    if (cart.getShipping()
      .getSelectedAddress() != null &&
      !TextUtils.isEmpty(cart.getShipping()
        .getSelectedAddress()
        .getStreet()) && !TextUtils.isEmpty(cart.getShipping()
      .getSelectedAddress()
      .getState()) && !TextUtils.isEmpty(cart.getShipping()
      .getSelectedAddress()
      .getNumber()) && !TextUtils.isEmpty(cart.getShipping()
      .getSelectedAddress()
      .getCity())) {

      String complement = "";
      if (!TextUtils.isEmpty(cart.getShipping()
        .getSelectedAddress()
        .getComplement())) {
        complement = cart.getShipping()
          .getSelectedAddress()
          .getComplement();
      }
      deliveryAddress.setText(getResources().getString(R.string.format_address,
        cart.getShipping()
          .getSelectedAddress()
          .getStreet(),
        cart.getShipping()
          .getSelectedAddress()
          .getNumber(),
        complement,
        cart.getShipping()
          .getSelectedAddress()
          .getNeighborhood(),
        cart.getShipping()
          .getSelectedAddress()
          .getCity(),
        cart.getShipping()
          .getSelectedAddress()
          .getState()));
    }

    // The single freight summary is only for one seller. With several sellers, the grouped product
    // adapter shows each package instead.
    if (sellers.size() > 1) {
      freightContainer.setVisibility(View.GONE);
    } else {
      if (sellers.get(0)
        .getSelectedFreight() != null) {
        freightContainer.setVisibility(View.VISIBLE);

        Freight freight = sellers.get(0)
          .getSelectedFreight();

        // Without delivery windows, the freight shows its description and price. A zero price is
        // shown as formatted, and any other price is wrapped in the delivery-value format.
        if (freight.getAvailableDeliveryWindows() == null || freight.getAvailableDeliveryWindows()
          .isEmpty()) {
          deliveryType.setText(ContainerDeliveryFieldsHelper.formatFreightDescriptionWithDelivery(getContext(), freight));
          if (freight.getPrice() == 0) {
            resume_delivery_type_value.setText(ContainerDeliveryFieldsHelper.formatFreightPriceForList(getContext(), freight, null));
          } else {
            resume_delivery_type_value.setText(getString(R.string.resume_delivery_type_value,
              ContainerDeliveryFieldsHelper.formatFreightPriceForList(getContext(), freight, null)));
          }
        } else {
          deliveryType.setText(ContainerDeliveryFieldsHelper.formatFreightForList(getContext(), freight, freight.getSelectedDeliveryWindows()));
          if (sellers.get(0)
            .getSelectedFreight()
            .getSelectedDeliveryWindows() != null) {
            // With a window selected, the value line shows the start date, then the start and end
            // times of that window.
            resume_delivery_type_value.setText(getResources().getString(R.string.format_radio_address_delivery_time,
              Methods.convertDeliveryDate(sellers.get(0)
                .getSelectedFreight()
                .getSelectedDeliveryWindows()
                .getStartDate()),
              Methods.convertDeliveryTime(sellers.get(0)
                .getSelectedFreight()
                .getSelectedDeliveryWindows()
                .getStartDate()),
              Methods.convertDeliveryTime(sellers.get(0)
                .getSelectedFreight()
                .getSelectedDeliveryWindows()
                .getEndDate())));
          }
        }
      }
    }

    // All price labels take the theme's price colour each time this runs, so a theme change shows
    // on the next render.
    deliveryPrice.setTextColor(StoreTheme.getInstance(getContext())
      .getMibevelTheme()
      .getPriceLabelColor()
      .getFormattedColor());
    subtotalPrice.setTextColor(StoreTheme.getInstance(getContext())
      .getMibevelTheme()
      .getPriceLabelColor()
      .getFormattedColor());

    discountPrice.setTextColor(
      StoreTheme.getInstance(getContext())
        .getMibevelTheme()
        .getPriceLabelColor()
        .getFormattedColor());

    taxPrice.setTextColor(
      StoreTheme.getInstance(getContext())
        .getMibevelTheme()
        .getPriceLabelColor()
        .getFormattedColor());

    interestText.setTextColor(
      StoreTheme.getInstance(getContext())
        .getMibevelTheme()
        .getPriceLabelColor()
        .getFormattedColor());

    deliveryPrice.setText(Methods.floatToStringCurrency(getContext(), cart.getTotalShipping()));
    subtotalPrice.setText(Methods.floatToStringCurrency(getContext(), cart.getTotalOfProducts()));
    discountPrice.setText(Methods.floatToStringCurrency(getContext(), cart.getDiscount()));

    // The tax row is shown only for a non-zero tax.
    if (cart.getTax() != 0) {
      taxContainer.setVisibility(View.VISIBLE);
      taxPrice.setText(Methods.floatToStringCurrency(getContext(), cart.getTax()));
    } else {
      taxContainer.setVisibility(View.GONE);
    }
  }

  private void showCoupon(Cart cart) {
    // A build-time resource flag can hide the coupon widget completely.
    if (getContext().getResources().getBoolean(R.bool.MIBEVEL_DISABLE_COUPON_IN_CHECKOUT)) {
      mibevelCoupon.setVisibility(View.GONE);
      return;
    }

    // The first callback applies a typed code and the second removes the coupon. Both return null
    // for Unit, since they are called from Java.
    mibevelCoupon.config(cart,
      new Function1<String, Unit>() {
        @Override
        public Unit invoke(String coupon) {
          applyCoupon(coupon);
          return null;
        }
      },
      new Function0<Unit>() {
        @Override
        public Unit invoke() {
          applyCoupon("");
          return null;
        }
      });
  }

  private void showProducts(Cart cart) {
    // One seller gives a flat item list; several sellers give a list grouped per seller package.
    if (sellers.size() == 1) {
      productList.setAdapter(createProductAdapter(cart));
    } else {
      productList.setAdapter(createProductBySellerAdapter(cart, sellers));
    }
  }

  /**
   * Protected so a subclass can supply its own adapter; the fragment is passed on as the hook for
   * opening ResumeProductsActivity.
   */
  protected RecyclerView.Adapter createProductAdapter(Cart cart) {
    return new CheckoutResumeProductsAdapter(getActivity(), cart.getItems(), this);
  }

  protected RecyclerView.Adapter createProductBySellerAdapter(Cart cart, List<FreightBySeller> seller) {
    return new CheckoutResumeProductsByPackageAdapter(getContext(), cart, seller, this);
  }

  private void showTotal(Cart cart) {
    footer.setCart(cart);
    footer.hideInstallment();
  }

  /**
   * Handles the cart reload that follows a placed order. Errors stop the animation, drop any
   * loading dialog and show the error.
   */
  CartCallback.CartReturn cartReturn = new CartCallback.CartReturn() {
    @Override
    public void returnSuccess(@NonNull Cart returnCart) {
      getCartReturn(returnCart);
    }

    @Override
    public void returnError(@NonNull MibevelError error) {
      resetFinishButtonAnimation();
      dismissLoadingDialog();
      showError(error);
    }
  };

  /**
   * A null cart still finishes the animation, with a no-op action, and shows a toast at once. A
   * valid cart is saved, and navigation waits until the bar reaches 100%.
   */
  public void getCartReturn(final Cart cart) {
    if (cart == null) {
      finalizeFinishButtonAnimation(new Func0() {
        @Override
        public Object call() {
          return null;
        }
      });
      Toast.makeText(getContext(), R.string.error_message_unexpected, Toast.LENGTH_LONG)
        .show();
      return;
    }
    cartManager.saveCart(cart);

    finalizeFinishButtonAnimation(new Func0() {
      @Override
      public Object call() {

        if (getActivity() instanceof MibevelToastInterface && cart.getMessages() != null && cart.getMessages()
          .size() > 0) {
          ((MibevelToastInterface) getActivity()).showToast(cart.getMessages());
        }

        Intent intent = new Intent(getContext(), PlaceOrderViewActivity.class);
        intent.putExtra(PlaceOrderViewActivity.Companion.getORDER(), jsonOrder);
        // CLEAR_TOP together with finish() takes the checkout screens off the stack, so Back from
        // the order screen doesn't return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
        return null;
      }
    });
  }

  /**
   * Handles both applying and removing a coupon. Either way the loading dialog from applyCoupon is
   * dismissed.
   */
  CartCallback.CartReturn addCouponReturn = new CartCallback.CartReturn() {
    @Override
    public void returnSuccess(@NonNull Cart cart) {
      addCouponReturn(cart);
    }

    @Override
    public void returnError(@NonNull MibevelError error) {
      dismissLoadingDialog();
      showError(error);
    }
  };

  /**
   * Saves the new cart and opens a gift dialog when the coupon unlocks a gift. The dialog's close
   * action redraws from the repository cart, in case the gift choice changed it.
   */
  public void addCouponReturn(Cart cart) {
    dismissLoadingDialog();
    if (cart != null) {
      cartManager.saveCart(cart);

      Gift gift = CartCouponHelper.getGiftByCoupon(cart);
      if (gift != null) {
        GiftDialogBuilder.INSTANCE.open(getContext(),
          Collections.singletonList(gift),
          true,
          new Function0<Unit>() {
            @Override
            public Unit invoke() {
              createScreen(CartRepository.Companion.getInstance(getContext())
                .getCart());

              return null;
            }
          });
      }

      // A first message with text appears both as a toast and, after the redraw, as an error
      // dialog.
      if (cart.getMessages() != null && cart.getMessages()
        .size() > 0 && cart.getMessages()
        .get(0)
        .getMessage() != null) {
        toast.setMessages(cart.getMessages());
        toast.show();
      }

      createScreen(cart);

      if (cart.getMessages() != null && cart.getMessages()
        .size() > 0 && cart.getMessages()
        .get(0)
        .getMessage() != null) {
        MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
        dialog.setTitle(R.string.title_oops);
        dialog.setDescription(cart.getMessages()
          .get(0)
          .getMessage());
        dialog.show();
      }
    }
  }

  /**
   * Network failure when placing the order resets the button so the user can retry.
   */
  CartCallback.OrderReturn placeOrderReturn = new CartCallback.OrderReturn() {
    @Override
    public void returnSuccess(@NonNull Order order) {
      placeOrderReturn(order);
    }

    @Override
    public void returnError(@NonNull MibevelError error) {
      resetFinishButtonAnimation();
      dismissLoadingDialog();
      showError(error);
    }
  };

  /**
   * The button is re-enabled on every failure outcome. A "Fail" status with a returned cart saves
   * that cart and shows its first message. A transparent checkout type hands off to an external
   * flow. Anything else reloads the cart and then opens the order screen.
   */
  public void placeOrderReturn(Order order) {
    if (order == null) {
      resetFinishButtonAnimation();
      Toast.makeText(getContext(), R.string.error_message_unexpected, Toast.LENGTH_LONG)
        .show();
    } else if (order.getStatus()
      .equalsIgnoreCase("Fail") && order.getCart() == null) {
      resetFinishButtonAnimation();
      Toast.makeText(getContext(), R.string.error_message_unexpected, Toast.LENGTH_LONG)
        .show();
    } else if (order.getStatus()
      .equalsIgnoreCase("Fail") && order.getCart() != null) {
      resetFinishButtonAnimation();
      cartManager.saveCart(order.getCart());
      createScreen(order.getCart());

      if (order.getCart()
        .getMessages() != null && order.getCart()
        .getMessages()
        .size() > 0 && !TextUtils.isEmpty(order.getCart()
        .getMessages()
        .get(0)
        .getMessage())) {
        MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
        dialog.setTitle(R.string.title_oops);
        dialog.setDescription(order.getCart()
          .getMessages()
          .get(0)
          .getMessage());
        dialog.show();
      }
    } else if (hasTransparentCheckout(order)) {
      processTransparentCheckout(order);
    } else {
      // On success the cart is reloaded through cartReturn, and the order is serialized into
      // jsonOrder for the order screen that getCartReturn opens.
      CartService.getInstance(getContext())
        .getCart(new Cart(), cartReturn);
      jsonOrder = new Gson().toJson(order);
    }
  }

  /**
   * A transparent checkout type of 0 means there is no external payment flow.
   */
  private boolean hasTransparentCheckout(Order order) {
    return order.getTransparentCheckout() != null && order.getTransparentCheckout()
      .getType() != 0;
  }

  private void processTransparentCheckout(Order order) {
    // Type 1 uses MercadoPago and types 2 and 3 use a redirect URL. Any other type does nothing
    // here, so the button stays in its processing state.
    switch (order.getTransparentCheckout()
      .getType()) {
      case 1:
        startMercadoPagoCheckout(order);
        break;

      case 2:
      case 3:
        startTransparentUrlCheckout(order);
        break;

      default:
        break;
    }
  }

  private void startTransparentUrlCheckout(final Order order) {
    // The local cart is cleared and fetched again before redirecting. The fetched cart itself
    // isn't read, only whether the fetch succeeded.
    CartRepository cartRepository = CartRepository.Companion.getInstance(getContext());
    cartRepository.clearCart();

    cartRepository.forceGetCart(new ServiceObserver<Cart>(Cart.class) {
      @Override
      public void onSuccess(Cart cart) {
        String transparentCheckoutUrl = order.getTransparentCheckout()
          .getUrl();

        if (transparentCheckoutUrl != null && !transparentCheckoutUrl.isEmpty()) {
          // Redirects through the splash module, with the URL when there is one and without it
          // otherwise.
          RedirectController.redirect(getContext(), ModuleName.SPLASH_SCREEN, Uri.parse(transparentCheckoutUrl));
        } else {
          RedirectController.redirect(getContext(), ModuleName.SPLASH_SCREEN);
        }
      }

      @Override
      public void onError(@NotNull MibevelError error) {
        resetFinishButtonAnimation();
        dismissLoadingDialog();
        showError(error);
      }
    });
  }

  private void startMercadoPagoCheckout(Order order) {
    // Resets the button before leaving for MercadoPago, since the result comes back later through
    // onActivityResult.
    resetFinishButtonAnimation();
    orderReturn = order;

    CheckoutPreference preference = new CheckoutPreference(order.getTransparentCheckout()
      .getId());

    // MercadoPago starts only when the store has a public key configured; otherwise the case is
    // only logged.
    if (!TextUtils.isEmpty(StoreConfig.getInstance(getActivity())
      .getConfigurationKey(ConfigurationEnum.mercadoPagoPublicKey))) {

      // Paints MercadoPago's screens with the theme's primary button colour.
      DecorationPreference decorationPreference =
        new DecorationPreference.Builder().setBaseColor(StoreTheme.getInstance(getActivity())
          .getMibevelTheme()
          .getButtonPrimaryColor()
          .getFormattedColor())
          .build();

      new MercadoPagoCheckout.Builder().setActivity(getActivity())
        .setPublicKey(StoreConfig.getInstance(getActivity())
          .getConfigurationKey(ConfigurationEnum.mercadoPagoPublicKey))
        .setCheckoutPreference(preference)
        .setDecorationPreference(decorationPreference)
        .startForPayment();
    } else {
      Log.i("sem publickey", "veio sem");
    }
  }

  /**
   * This uses the cached cart, so it expects CartManager to hold one. The cart id is set on the
   * cart's own employee object before it is sent.
   */
  private void onRemoveEmployeeClick() {
    Cart cart = cartManager.getCart();
    Employee employee = cart.getEmployee();
    if (employee == null) {
      return;
    }

    showLoadingDialog();

    employee.setCartId(cartManager.getCartId());
    CartService.getInstance(getContext()).removeEmployee(employee, cartEmployeeReturn);
  }

  /**
   * An empty code never reaches the service, and pressing done on a blank field does nothing.
   */
  private void addEmployeeClick(String code) {
    if (code.isEmpty()) {
      return;
    }

    Employee employee = new Employee();
    employee.setCartId(cartManager.getCartId());
    employee.setCode(code);

    showLoadingDialog();

    CartService.getInstance(getContext()).addEmployee(employee, new CartCallback.CartReturn() {
      @Override
      public void returnSuccess(@NotNull Cart cart) {
        // A reply with messages is a rejection. The cart is saved but not redrawn, and the first
        // message becomes the dialog title.
        if (cart.getMessages() != null && cart.getMessages().size() > 0) {

          dismissLoadingDialog();
          cartManager.saveCart(cart);

          MibevelError message = cart.getMessages().get(0);
          MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
          dialog.setTitle(message.getMessage());
          dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
              // Closing the dialog puts focus back in the code field and shows the keyboard, so a
              // new code can be typed.
              employeeCode.requestFocus();
              KeyboardHelper.show(getContext(), employeeCode);
            }
          });
          // Takes the shown message out of the cart's list, so it isn't shown again.
          cart.getMessages().remove(0);
          dialog.show();

        } else {
          // A reply without messages goes through the shared handler, which also redraws the
          // screen.
          cartEmployeeReturn.returnSuccess(cart);
        }
      }

      @Override
      public void returnError(@NotNull MibevelError error) {
        cartEmployeeReturn.returnError(error);
      }
    });
  }

  /**
   * This is shared by add and remove employee. The host must be a MibevelBaseActivity, since the
   * cast and requireNonNull fail otherwise.
   */
  final CartCallback.CartReturn cartEmployeeReturn = new CartCallback.CartReturn() {
    @Override
    public void returnSuccess(@NotNull Cart cart) {
      dismissLoadingDialog();

      cartManager.saveCart(cart);

      // The instance isn't kept; it is built from the host activity and the new cart.
      new CartConsumeMessages(
        Objects.requireNonNull((MibevelBaseActivity) getActivity()), cart
      );
      createScreen(cart);
    }

    @Override
    public void returnError(@NotNull MibevelError error) {
      dismissLoadingDialog();
      showError(error);
    }
  };

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == MercadoPagoCheckout.CHECKOUT_REQUEST_CODE) {
      // Only a full payment result is acted on; a data-only result changes nothing.
      if (resultCode == MercadoPagoCheckout.PAYMENT_DATA_RESULT_CODE) {
        // Nada a fazer quando volta apenas com os dados do pagamento
      } else if (resultCode == MercadoPagoCheckout.PAYMENT_RESULT_CODE) {
        // Se o pagamento nao foi rejeitado, recarrega o carrinho e abre a tela do pedido
        com.mercadopago.model.Payment payment = JsonUtil.getInstance()
          .fromJson(data.getStringExtra("payment"), com.mercadopago.model.Payment.class);

        if (payment != null && !TextUtils.isEmpty(payment.getStatus()) && !payment.getStatus()
          .equalsIgnoreCase("rejected")) {
          Log.i("retorno mercadopago", "Feito");

          showLoadingDialog();
          CartService.getInstance(getContext())
            .getCart(new Cart(), cartReturn);
          // orderReturn was stored by startMercadoPagoCheckout, and its JSON is what getCartReturn
          // passes on once the reload succeeds.
          jsonOrder = new Gson().toJson(orderReturn);
        }
      }
    } else if (requestCode == BLOCKED_USER_RESULT) {
      // A cart arrives here as JSON in the "cart" extra; it is saved and the whole screen is
      // redrawn from it.
      if (data != null && data.getExtras() != null && !TextUtils.isEmpty(data.getStringExtra("cart"))) {
        Cart cartReceived = new Gson().fromJson(data.getStringExtra("cart"), Cart.class);

        cartManager.saveCart(cartReceived);
        createScreen(cartReceived);
      }
    } else {
      Log.i("retorno mercadopago", "outro request");
    }
  }

  /**
   * Shows a generic error dialog with fixed text.
   */
  public void mercadoPagoErro() {
    MibevelDialog dialog = new MibevelDialog(getContext(), MibevelDialog.Type.ERROR);
    dialog.setTitle(R.string.title_oops);
    dialog.setDescription("Ocorreu um erro ao precessar o pagamento, tente novamente");
    dialog.show();
  }

}
