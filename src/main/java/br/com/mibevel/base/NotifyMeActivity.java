/*
 * Lets the user pick a product variation and leave an e-mail address to be told about it. The
 * product arrives as JSON in the intent's "Product" extra. Its ordered variations are sorted and
 * turned into a tree of variation values, with one selector widget per variation level. Only
 * values from SKUs where no seller has quantity above zero are attached to the tree, so only
 * unavailable combinations are offered. Each widget selection calls updateSelection, which walks
 * the tree along the current choices and refills the later widgets. Once every level is chosen,
 * that walk sets selectedSku. The send button checks the selection and the e-mail before
 * SearchService is called; success closes the screen and an error is shown in place.
 */
package br.com.mibevel.base;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.base.widget.MibevelEditText;
import br.com.mibevel.product.helper.ProductVariationTree;
import br.com.mibevel.product.widget.MibevelProductVariation;
import br.com.mibevel.product.widget.MibevelProductVariationColor;
import br.com.mibevel.product.widget.MibevelProductVariationDefault;
import br.com.mibevel.product.widget.MibevelProductVariationSize;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.NotifyMe;
import br.com.mibevel.provider.model.OrderVariation;
import br.com.mibevel.provider.model.Product;
import br.com.mibevel.provider.model.Sku;
import br.com.mibevel.searchpresenter.SearchCallback;
import br.com.mibevel.searchpresenter.SearchService;
import br.com.mibevel.service.singleton.StoreTheme;
import br.com.mibevel.utils.ui.ToolbarColorizeHelper;
import br.com.mibevel.utils.ui.dialog.MibevelDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public class NotifyMeActivity extends ToolbarActivityHelper implements MibevelProductVariation.Listener {

    public static final String VARIATIONS = "VARIATIONS";
    private MibevelProductVariation[] variations;
    private Product product;
    private Toolbar toolbar;
    private Button send;
    private ProductVariationTree root;
    private int productVariationTreeSize;
    private Sku selectedSku = null;
    private MibevelEditText email;
    private LinearLayout container;

    /**
     * Both outcomes first dismiss the loading dialog opened in notifyMe before finishing or
     * showing the error.
     */
    SearchCallback.NotifyMeReturn notifyMeReturn = new SearchCallback.NotifyMeReturn() {
        @Override
        public void returnSuccess() {
            dismissLoadingDialog();
            finish();
        }

        @Override
        public void returnError(@NonNull MibevelError mibevelError) {
            dismissLoadingDialog();
            showError(mibevelError);
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notify_me);

        toolbar = findViewById(R.id.toolbar);
        email = findViewById(R.id.notify_me_email);
        send = findViewById(R.id.notity_me_button);
        container = findViewById(R.id.notity_me_container);

        ToolbarColorizeHelper.colorizeToolbar(
                toolbar,
                StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                this
        );

        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.title_activity_notify_me));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The send button's background is wrapped and tinted with the theme's buy-button colour;
        // the setter depends on the API level.
        Drawable wrappedDrawable = DrawableCompat.wrap(send.getBackground());
        DrawableCompat.setTint(wrappedDrawable, StoreTheme.getInstance(this).getMibevelTheme().getBuyButtonColor().getFormattedColor());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            send.setBackground(wrappedDrawable);
        else send.setBackgroundDrawable(wrappedDrawable);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyMe();
            }
        });



        if (getIntent() != null) {
            product = new Gson().fromJson(getIntent().getStringExtra("Product"), Product.class);
        }

        showVariations();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar is coloured again whenever the window regains focus, not only in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            ToolbarColorizeHelper.colorizeToolbar(
                    toolbar,
                    StoreTheme.getInstance(this).getMibevelTheme().getNavigationBarItensColor().getFormattedColor(),
                    this
            );
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Checks run in order: a missing SKU shows a dialog, then an invalid e-mail marks the field.
     * Only a valid request opens the loading dialog, which the callback closes.
     */
    private void notifyMe() {
        if (selectedSku == null) {
            MibevelDialog dialog = new MibevelDialog(this, MibevelDialog.Type.ERROR);
            dialog.setTitle(R.string.title_oops);
            dialog.setDescription(R.string.label_choose_model);
            dialog.setOkText(android.R.string.ok);
            dialog.show();
            return;
        }
        if (hasError()) {
            return;
        }
        showLoadingDialog();
        NotifyMe notifyMe = new NotifyMe();
        notifyMe.setEmail(email.getText().toString());
        notifyMe.setSkuId(selectedSku.getId());
        SearchService.getInstance(this).notifyMe(notifyMe, notifyMeReturn);
    }

    private boolean hasError() {
        // An empty field or one that does not match Patterns.EMAIL_ADDRESS sets the error text; a
        // valid address clears any earlier error.
        if (TextUtils.isEmpty(email.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
            email.setError(getString(R.string.error_invalid_email_format));
            return true;
        }
        email.setError(null);
        return false;
    }

    private void showVariations(){

        // A product without ordered variations gets no selectors, so selectedSku stays null and
        // sending is refused.
        if (product.OrderedVarations == null)
            return;

        variations = new MibevelProductVariation[product.OrderedVarations.size()];

        // Sorting has to come before building the tree, because the tree's levels and the widget
        // indices both follow this order.
        Collections.sort(product.OrderedVarations);

        createProductionVariationTree();

        // Variation types: 2 = color, 1 = size, 0 = default
        for (int i = 0; i < product.OrderedVarations.size(); i++) {
            if (product.OrderedVarations.get(i).getType() == 2) {
                variations[i] = new MibevelProductVariationColor(this,
                        product.getRealId(),
                        product.OrderedVarations.get(i),
                        this,
                        i, true, false, false);
                container.addView((MibevelProductVariationColor) variations[i]);
            } else if (product.OrderedVarations.get(i).getType() == 1) {
                variations[i] = new MibevelProductVariationSize(this,
                        product.OrderedVarations.get(i),
                        this,
                        i, true, false, false);
                container.addView((MibevelProductVariationSize) variations[i]);
            } else if (product.OrderedVarations.get(i).getType() == 0) {
                variations[i] = new MibevelProductVariationDefault(this,
                        product.OrderedVarations.get(i),
                        this,
                        i, true, false, false);
                container.addView((MibevelProductVariationDefault) variations[i]);
            }
        }

        // skip 0 fills the first level's widget from the root's children.
        updateAllVariations(0, false);
    }

    /**
     * Walks each SKU's variation values depth first, using an explicit stack of ForStack frames
     * (level, index into that level's value list, tree node). Example with Color and Size where a
     * SKU has [Red] and [M]: frame (Color,0,root) adds Red, then is pushed; frame (Size,0,Red)
     * adds M and advances to 1. That equals the list size, so Color is popped and advanced to 1,
     * the list size again; the stack is empty, so the walk ends. A value from a SKU with stock
     * gets a node that is not attached, so it and anything built below it stay unreachable from
     * root.
     */
    private void createProductionVariationTree(){

        root = new ProductVariationTree("root", new OrderVariation());
        productVariationTreeSize = 0;

        for (int skuPosition = 0; skuPosition < product.getSkus().size(); skuPosition++) {
            Stack<ForStack> forStacks = new Stack<>();
            ForStack f = new ForStack();
            f.variation = product.OrderedVarations.get(0);
            f.position = 0;
            f.node = root;
            while (true){
                if (f.position > product.getSkus().get(skuPosition).getVariations().get(f.variation.getName()).size()) {
                    break;
                }
                else if (f.position == product.getSkus().get(skuPosition).getVariations().get(f.variation.getName()).size()) {
                    if (forStacks.size() != 0) {
                        f = forStacks.pop();
                        f.position++;
                    } else {
                        break;
                    }
                }
                else {
                    // Reuses an existing child with the same value, so SKUs sharing a value share
                    // one node, which keeps the first SKU's position.
                    ProductVariationTree parent = f.node.getNode(product.getSkus().get(skuPosition).getVariations().get(f.variation.getName()).get(f.position));
                    if (parent == null) {

                        parent = new ProductVariationTree(product.getSkus().get(skuPosition).getVariations().get(f.variation.getName()).get(f.position), f.variation);
                        parent.setParent(f.node);
                        parent.setSkuPosition(skuPosition);
                        parent.setSku(product.getSkus().get(skuPosition));

                        // Only variations with no seller in stock are offered for notification
                        boolean hasVariationWithoutSellers = true;

                        if (product.getSkus().get(skuPosition).getSellers() != null) {
                            for (int q = 0; q < product.getSkus().get(skuPosition).getSellers().size(); q++) {
                                if (product.getSkus().get(skuPosition).getSellers().get(q).Quantity > 0) {
                                    hasVariationWithoutSellers = false;
                                    break;
                                }
                            }
                        }

                        parent.setEnabled(hasVariationWithoutSellers);
                        if (hasVariationWithoutSellers) {
                            f.node.addNode(parent);
                            // Counts attached nodes only; updateAllVariations uses it to size its
                            // buffer of candidates.
                            productVariationTreeSize++;
                        }
                    }

                    // The current frame's level equals the stack size. If a deeper level exists,
                    // the frame is pushed and the walk descends into the new node; at the last
                    // level it just advances.
                    if (forStacks.size()+1 < product.OrderedVarations.size()) {
                        forStacks.push(f);
                        f = new ForStack();
                        f.position = 0;
                        f.node = parent;
                        f.variation = product.OrderedVarations.get(forStacks.size());
                    }
                    else {
                        f.position++;
                    }
                }
            }
        }
    }

    /**
     * First follows the selections of widgets 0 to skip-1 down the tree, stopping at a null widget
     * or an unknown value. If skip equals the number of levels, the node reached names the SKU.
     * Example: two levels, Red then M chosen, so updateSelection(1) leads to skip 2 and
     * selectedSku is the SKU at M's skuPosition. Each level from skip on then gets the enabled
     * children of nodes matching that level's variation; those children are appended to parents so
     * the next level searches below them.
     */
    private void updateAllVariations(int skip, boolean matchOrder){

        ProductVariationTree parentsTest = root;

        int count = 0;
        while (count < skip && count < product.OrderedVarations.size()) {

            if (variations[count] == null)
                break;

            ProductVariationTree parentsTestResult = parentsTest.getNode(variations[count].getSelected());

            if (parentsTestResult == null)
                break;

            parentsTest = parentsTestResult;
            count++;
        }

        if (skip == product.OrderedVarations.size()) {
            selectedSku = product.getSkus().get(parentsTest.getSkuPosition());
        }
        else {
            selectedSku = null;
        }

        List<ProductVariationTree> parents = new ArrayList<>();
        parents.add(parentsTest);

        ProductVariationTree[] data = new ProductVariationTree[productVariationTreeSize];

        for (int j = skip; j < product.OrderedVarations.size(); j++) {

            int dataCount = 0;

            for (int f = 0; f < parents.size(); f++) {
                if (parents.get(f).getChildsSize() != 0 && parents.get(f).getNode(0).getType().equals(product.OrderedVarations.get(j))) {
                    for (int g = 0; g < parents.get(f).getChildsSize(); g++) {
                        if (parents.get(f).getNode(g).isEnabled()) {
                            data[dataCount] = parents.get(f).getNode(g);
                            parents.add(parents.get(f).getNode(g));
                            dataCount++;
                        }
                    }
                }
            }

            // The first flag tells the widget whether it is the level just after the choice. If
            // the widget reports true, the refresh restarts one level further and this pass stops.
            if (variations[j] != null && variations[j].updateList(data, j == skip, matchOrder)){
                updateAllVariations(skip+1, false);
                break;
            }
        }
    }

    /**
     * The widget at index reports a choice, so only the levels after it are recomputed.
     */
    @Override
    public void updateSelection(int index) {
        updateAllVariations(index+1, false);
    }

    /**
     * One frame of the iterative walk: the variation level, the index into the SKU's values for
     * it, and the tree node new values hang under.
     */
    private static class ForStack {
        int position;
        OrderVariation variation;
        ProductVariationTree node;
    }
}
