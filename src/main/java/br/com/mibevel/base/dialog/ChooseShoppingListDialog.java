/*
 * Lets the user pick shopping lists, optionally create one, and add a product to the picked lists.
 * Each request goes to one of two back ends chosen by the store's shopping-list type: Organomix
 * uses ShoppingListServiceV1 with StoreShoplist objects, and any other type uses
 * ShoppingListService with GenericParameters and paged results. onCreateView wires the views,
 * starts the first load and builds the adapter, whose listener calls come back into createList and
 * the add-button toggles. The loading overlay covers each request until a success handler or
 * showError hides it, and a successful add shows a toast and dismisses. setContext must come
 * before view creation, since onCreateView reads the context.
 */
package br.com.mibevel.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.mibevel.base.R;
import br.com.mibevel.base.adapter.ChooseShoppingListAdapter;
import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.provider.enumeration.ShoppingListEnum;
import br.com.mibevel.provider.model.GenericParameters;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.ProductInCart;
import br.com.mibevel.provider.model.ShoppingList;
import br.com.mibevel.provider.model.ShoppingListResult;
import br.com.mibevel.provider.model.StoreShoplist;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.shoppinglistpresenter.ShoppingListCallback;
import br.com.mibevel.shoppinglistpresenter.ShoppingListCallbackV1;
import br.com.mibevel.shoppinglistpresenter.ShoppingListService;
import br.com.mibevel.shoppinglistpresenter.ShoppingListServiceV1;
import br.com.mibevel.utils.ui.widget.MibevelButton;

import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChooseShoppingListDialog extends DialogFragment implements ChooseShoppingListAdapter.ChooseShoppingListAdapterListener,
        OnMoreListener {

    /**
     * Supplied by setContext rather than taken from the host; used for the store configuration,
     * both services and every toast.
     */
    private Context context;

    private static ChooseShoppingListDialog dialog;

    /**
     * Product sent by the non-Organomix add request, wrapped in a one-item list.
     */
    private Product product;

    /**
     * Item appended to each checked StoreShoplist in the Organomix add path.
     */
    private ProductInCart productInCart;

    /**
     * Last page result from the paged service; onMoreAsked reads its current and total page to
     * pick the next page.
     */
    private ShoppingListResult shoppingListResult;

    private ChooseShoppingListAdapter adapter;

    private SuperRecyclerView recyclerView;

    /**
     * Besides showing progress, its visibility marks a page request as in flight: onMoreAsked
     * starts none while it is visible, and the page handler hides it.
     */
    private ProgressBar loadMore;

    /**
     * Full overlay shown while the first load, a list creation or an add request runs.
     */
    private RelativeLayout loading;

    /**
     * Enabled and disabled by the adapter through showAddButton and hideAddButton.
     */
    private MibevelButton addProduct;


    /**
     * Returns a new instance, also kept in a static field until that instance is destroyed.
     */
    public static ChooseShoppingListDialog getInstance() {
        dialog = new ChooseShoppingListDialog();

        return dialog;
    }

    /**
     * Clears the static reference only when it still points at this instance, so destroying an
     * older dialog does not drop a newer one made by getInstance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog == this) {
            dialog = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_choose_shopping_list, container);

        loadMore = (ProgressBar) view.findViewById(R.id.dialog_choose_shopping_list_progress);

        recyclerView = (SuperRecyclerView) view.findViewById(R.id.dialog_choose_shopping_list_recycler);
        recyclerView.getRecyclerView().setHasFixedSize(true);

        // One row laid out horizontally, so the lists scroll sideways.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // SuperRecyclerView calls onMoreAsked when the user scrolls to within one item of the end.
        recyclerView.setupMoreListener(this, 1);
        // Hides the library's own progress; the dialog uses its loading overlay and loadMore
        // instead.
        recyclerView.hideProgress();

        loading = (RelativeLayout) view.findViewById(R.id.dialog_choose_shopping_list_loading);

        addProduct = (MibevelButton) view.findViewById(R.id.dialog_choose_shopping_list_add);
        addProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) {
                    return;
                }

                // Organomix path: the product is put into each checked list locally, and the full
                // lists are then sent in one update call.
                if (StoreConfig.getInstance(context).getConfigurationShoppingListType() == ShoppingListEnum.Organomix) {
                    for (int i = 0; i < adapter.getStoreShoppingListsChecked().size(); i++) {
                        adapter.getStoreShoppingListsChecked().get(i).getProducts().add(productInCart);
                    }

                    ShoppingListServiceV1.getInstance(context).updateMultipleShoplists(ClientUtil.getClient(getContext()).getToken(),
                            adapter.getStoreShoppingListsChecked(), new ShoppingListCallbackV1.StoreShoplistsReturn() {
                        @Override
                        public void returnSuccess(@NotNull List<? extends StoreShoplist> storeShoplists) {
                            updateMultipleShoplistsReturn((List<StoreShoplist>) storeShoplists);
                        }

                        @Override
                        public void returnError(@NotNull MibevelError mibevelError) {
                            // Takes the product out again, so another tap adds it only once.
                            for (int i = 0; i < adapter.getStoreShoppingListsChecked().size(); i++) {
                                adapter.getStoreShoppingListsChecked().get(i).getProducts().remove(productInCart);
                            }
                            showError(mibevelError);
                        }
                    });

                } else {
                    // With no list checked and a product set, nothing is sent, and returning here
                    // also skips showing the overlay below, so the dialog stays usable.
                    if (adapter.getShoppingListsChecked().size() == 0 && product != null) {
                        return;
                    }

                    // The client token, the ids of every checked list and the one-product list go
                    // in one request, so a single call adds the product to all of them.
                    GenericParameters parameters = new GenericParameters();
                    parameters.setClientToken(ClientUtil.getClient(getContext()).getToken());

                    List<String> ids = new ArrayList<>();

                    for (int i = 0; i < adapter.getShoppingListsChecked().size(); i++) {
                        ids.add(adapter.getShoppingListsChecked().get(i).getId());
                    }

                    List<Product> products = new ArrayList<>();
                    products.add(product);

                    parameters.setProducts(products);
                    parameters.setIds(ids);

                    ShoppingListService.getInstance(context).addProductShoppingList(parameters, addProductShoppingListReturn);
                }

                // Shown after the request is issued in either path; showError hides it, and on
                // success the dialog is dismissed instead.
                loading.setVisibility(View.VISIBLE);
            }
        });

        // Initial load: Organomix fetches all the client's store lists in one call, while the
        // other type fetches the first page without setting a page number.
        if (StoreConfig.getInstance(context).getConfigurationShoppingListType() == ShoppingListEnum.Organomix) {
            ShoppingListServiceV1.getInstance(context).getClientShoppingList(ClientUtil.getClient(getContext()).getToken(), new ShoppingListCallbackV1.StoreShoplistsReturn() {
                @Override
                public void returnSuccess(@NotNull List<? extends StoreShoplist> storeShoplists) {
                    getClientShoppingListReturnV1((List<StoreShoplist>) storeShoplists);
                }

                @Override
                public void returnError(@NotNull MibevelError mibevelError) {
                    showError(mibevelError);
                }
            });
        } else {
            GenericParameters parameters = new GenericParameters();
            parameters.setClientToken(ClientUtil.getClient(getContext()).getToken());
            ShoppingListService.getInstance(context).getClientShoppingLists(parameters, getClientShoppingListsReturn);
        }

        adapter = new ChooseShoppingListAdapter(context, this);
        recyclerView.setAdapter(adapter);

        return view;
    }

    public void setProductInCart(ProductInCart productInCart) {
        this.productInCart = productInCart;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Hides the overlay, then picks the feedback by error code: 401 logs the client out, -2, -1
     * and -3 show fixed messages, and any other code shows the server message. For example, code
     * 500 with an empty message hides the overlay and shows nothing.
     */
    private void showError(MibevelError error) {
        loading.setVisibility(View.GONE);

        int code = error.getCode();
        switch (code) {
            case 401:
                handleNotAuthorizedError(error.getMessage());
                break;
            case -2:
                Toast.makeText(context, "Sem internet!", Toast.LENGTH_LONG).show();
                break;
            case -1:
                Toast.makeText(context, getString(R.string.error_message_unexpected), Toast.LENGTH_LONG).show();
                break;
            case -3:
                Toast.makeText(context, getString(R.string.message_generic_error_try_again), Toast.LENGTH_LONG).show();
                break;
            default:
                if (!TextUtils.isEmpty(error.getMessage())) {
                    Toast.makeText(context, error.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Called by the adapter when the user names a new list; the overlay stays up until the
     * matching return handler or showError runs.
     */
    @Override
    public void createList(String name) {
        loading.setVisibility(View.VISIBLE);
        if (StoreConfig.getInstance(context).getConfigurationShoppingListType() == ShoppingListEnum.Organomix) {
            StoreShoplist storeShoplist = new StoreShoplist();
            storeShoplist.setName(name);

            ShoppingListServiceV1.getInstance(context).newShopList(ClientUtil.getClient(getContext()).getToken(), storeShoplist, new ShoppingListCallbackV1.StoreShoplistReturn() {
                @Override
                public void returnSuccess(@NotNull StoreShoplist storeShoplist) {
                    newShopListReturn(storeShoplist);
                }

                @Override
                public void returnError(@NotNull MibevelError mibevelError) {
                    showError(mibevelError);
                }
            });
        } else {
            GenericParameters parameters = new GenericParameters();
            parameters.setClientToken(ClientUtil.getClient(getContext()).getToken());
            parameters.setName(name);
            ShoppingListService.getInstance(context).createShoppingList(parameters, createShoppingListReturn);
        }
    }

    @Override
    public void hideAddButton() {
        addProduct.setEnabled(false);
    }

    @Override
    public void showAddButton() {
        addProduct.setEnabled(true);
    }

    /**
     * Replaces the adapter's store lists with the full set returned; this path has no paging.
     */
    public void getClientShoppingListReturnV1(List<StoreShoplist> shoppingLists) {
        loading.setVisibility(View.GONE);
        adapter.setStoreShoplists(shoppingLists);
    }

    /**
     * The returned lists are not read; success only shows the confirmation and closes the dialog.
     */
    public void updateMultipleShoplistsReturn(List<StoreShoplist> shoppingLists) {
        Toast.makeText(getActivity(), getString(R.string.message_success_product_add_shoplist), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * Marks the new list as checked in the adapter, then reloads every list from the server; the
     * reload ends in getClientShoppingListReturnV1 or showError.
     */
    public void newShopListReturn(StoreShoplist shoppingLists) {
        loading.setVisibility(View.GONE);

        adapter.addCheckedStoreList(shoppingLists);
        ShoppingListServiceV1.getInstance(context).getClientShoppingList(ClientUtil.getClient(getContext()).getToken(), new ShoppingListCallbackV1.StoreShoplistsReturn() {
            @Override
            public void returnSuccess(@NotNull List<? extends StoreShoplist> storeShoplists) {
                getClientShoppingListReturnV1((List<StoreShoplist>) storeShoplists);
            }

            @Override
            public void returnError(@NotNull MibevelError mibevelError) {
                showError(mibevelError);
            }
        });
    }

    /**
     * Handles each page from the paged service: it keeps the result for onMoreAsked, hides both
     * progress views, which lets onMoreAsked request again, and appends the page's lists to the
     * adapter.
     */
    ShoppingListCallback.ShoppingListResultReturn getClientShoppingListsReturn = new ShoppingListCallback.ShoppingListResultReturn() {
        @Override
        public void returnSuccess(ShoppingListResult shoppingListResult) {
            loading.setVisibility(View.GONE);
            loadMore.setVisibility(View.GONE);

            ChooseShoppingListDialog.this.shoppingListResult = shoppingListResult;

            adapter.addShoplists(shoppingListResult.getResult());
        }

        @Override
        public void returnError(MibevelError mibevelError) {
            showError(mibevelError);
        }
    };

    /**
     * Adds the newly created list to the adapter once the server returns it.
     */
    ShoppingListCallback.ShoppingListReturn createShoppingListReturn = new ShoppingListCallback.ShoppingListReturn() {
        @Override
        public void returnSuccess(ShoppingList shoppingList) {
            loading.setVisibility(View.GONE);
            loadMore.setVisibility(View.GONE);

            adapter.addCreateShoplist(shoppingList);
        }

        @Override
        public void returnError(MibevelError mibevelError) {
            showError(mibevelError);
        }
    };

    /**
     * Success of the paged-service add; the returned lists are not read, and the dialog closes
     * after the toast.
     */
    ShoppingListCallback.ShoppingListsReturn addProductShoppingListReturn = new ShoppingListCallback.ShoppingListsReturn() {
        @Override
        public void returnSuccess(List<? extends ShoppingList> shoppingList) {
            Toast.makeText(getActivity(), getString(R.string.message_success_product_add_shoplist), Toast.LENGTH_SHORT).show();
            dismiss();
        }

        @Override
        public void returnError(MibevelError mibevelError) {
            showError(mibevelError);
        }
    };

    /**
     * Reached for 401 responses: logs the client out locally and shows the server's message.
     */
    public void handleNotAuthorizedError(String message) {
        loading.setVisibility(View.GONE);

        ClientUtil.logoutClient(context);
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        recyclerView.hideMoreProgress();

        // Before any page arrives, a new ShoppingListResult is used so the page arithmetic below
        // has a result to read.
        if (shoppingListResult == null) {
            this.shoppingListResult = new ShoppingListResult();
        }

        // Example: after page 0 of 3, nextPage is 1 and is requested; after page 2 of 3, nextPage
        // is 3, which is not below 3, so nothing is sent.
        int nextPage = shoppingListResult.getCurrentPage() + 1;

        // Loads the next page only if there is one and no page request is already running
        if (nextPage < shoppingListResult.getTotalPages() && loadMore.getVisibility() != View.VISIBLE) {
            GenericParameters parameters = new GenericParameters();
            parameters.setClientToken(ClientUtil.getClient(getContext()).getToken());
            parameters.setPage(nextPage);

            ShoppingListService.getInstance(context).getClientShoppingLists(parameters, getClientShoppingListsReturn);

            // Set after sending, so further scroll events are skipped until the page handler hides
            // it again.
            loadMore.setVisibility(View.VISIBLE);
        }
    }
}
