/*
 * Shows a category list in a RecyclerView, either the top-level tree or the subcategories of one
 * category passed in the launching intent as JSON. With no such extra, the tree comes from Cache
 * or, when the cache holds no list, from CategoryService; a fetched tree is shown and then saved
 * back to Cache. Tapping an item opens another instance of this activity for its subcategories, or
 * evaluates its redirect, and the click is reported to ExternalApis with the parent category's
 * name when there is one. Screen tracking is started in onResume and disposed in onPause.
 */
package br.com.mibevel.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.mibevel.base.adapter.CategoryAdapter;
import br.com.mibevel.base.utils.MibevelErrorMessage;
import br.com.mibevel.base.utils.RedirectEvaluator;
import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.categorypresenter.CategoryCallback;
import br.com.mibevel.categorypresenter.CategoryService;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.externalapis.ExternalApis;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;
import br.com.mibevel.provider.model.Category;
import br.com.mibevel.provider.model.CategoryTree;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.redirect.RedirectController;
import br.com.mibevel.service.singleton.Cache;
import br.com.mibevel.service.singleton.StoreConfig;
import br.com.mibevel.service.singleton.StoreTheme;

import com.google.gson.Gson;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CategoryActivity extends ToolbarActivityHelper
        implements CategoryAdapter.CategoryListListener {

    /**
     * Intent extra key for a Category serialized with Gson; startSubCategories writes it and
     * getCategoryFromIntent reads it back.
     */
    public static String SUBCATEGORY = "SubCategory";
    private RecyclerView recyclerView;
    /**
     * Set only in subcategory mode; clickItem uses its name as the parent in the click event, and
     * null means the top-level list is shown.
     */
    private Category parentCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_category);

        // A title extra overrides the default title, but in subcategory mode initAsSubCategory
        // later replaces it again with the category's name.
        if (getIntent() != null && getIntent().hasExtra("ScreenTitleExtra")) {
            setTitle(getIntent().getStringExtra("ScreenTitleExtra"));
        }

        recyclerView = (RecyclerView) findViewById(R.id.category_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The search bar stays hidden unless the store configuration flag is true.
        if (StoreConfig.getInstance(this).getConfigurationBoolean(ConfigurationEnum.shouldShowSearchInNavbar)) {
            RelativeLayout searchContainer = (RelativeLayout) findViewById(R.id.searchbar_container);
            Button button = (Button) findViewById(R.id.open_search_btn);

            searchContainer.setVisibility(View.VISIBLE);

            // Tints each compound drawable (left, top, right, bottom) with the theme's primary
            // button color; mutate gives each drawable its own state so the tint does not spread
            // to other users of the same resource.
            Drawable[] drawables = button.getCompoundDrawables();

            for (int i = 0; i < drawables.length; i++) {
                if (drawables[i] != null) {
                    drawables[i] = drawables[i].mutate();
                    drawables[i].setColorFilter(StoreTheme.getInstance(this).getMibevelTheme().getButtonPrimaryColor().getFormattedColor(), PorterDuff.Mode.SRC_IN);
                }
            }
            // Null positions are passed back as null, so sides without a drawable stay empty.
            button.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RedirectController.redirect(CategoryActivity.this, ModuleName.SEARCH);
                }
            });
        }

        // A null result means there is no usable subcategory extra, so the top-level tree is shown
        // instead.
        Category category = getCategoryFromIntent();
        if (category == null) {
            initAsCategory();
        } else {
            initAsSubCategory(category);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Initialized on every resume and paired with dispose in onPause, so tracking is active
        // only while the screen is in front.
        ExternalApis.INSTANCE.initialize(this);
        ExternalApis.INSTANCE.sendScreen(this, getString(R.string.screen_name_category));
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExternalApis.INSTANCE.dispose(this);
    }

    protected Category getCategoryFromIntent() {
        // Returns null when there is no intent or the extra is absent or empty; otherwise Gson
        // rebuilds the Category from the JSON string written by startSubCategories.
        if (getIntent() == null || !getIntent().hasExtra(SUBCATEGORY) || TextUtils.isEmpty(getIntent().getStringExtra(SUBCATEGORY))) {
            return null;
        }

        return new Gson().fromJson(getIntent().getStringExtra(SUBCATEGORY), Category.class);
    }

    protected void initAsSubCategory(Category category) {
        // Subcategory levels use background_color, while the top-level list in initAsCategory uses
        // whiteColor.
        findViewById(R.id.category_parent).setBackgroundColor(getResources().getColor(R.color.background_color));

        setTitle(category.getName());
        // The activity serves as both the adapter's context and its click listener, so taps come
        // back to clickItem.
        recyclerView.setAdapter(new CategoryAdapter(this, this, category.getSubCategories(), CategoryAdapter.TYPE_SUBCATEGORY));
        parentCategory = category;
    }

    protected void showAsCategory(List<Category> categoryList) {
        recyclerView.setAdapter(new CategoryAdapter(this, this, categoryList, CategoryAdapter.TYPE_CATEGORY));
    }

    protected void initAsCategory() {
        findViewById(R.id.category_parent).setBackgroundColor(getResources().getColor(R.color.whiteColor));

        Cache cache = new Cache();
        CategoryTree tree = cache.getCategory();

        // The cache is used only when it holds a tree with a non-null category list; otherwise the
        // list is fetched behind a loading dialog.
        if (tree == null || tree.getCategories() == null) {
            showLoadingDialog();
            CategoryService.getInstance(this).getCategories(
                    new CategoryCallback.CategoryTreeReturn() {
                        @Override public void returnSuccess(@NotNull CategoryTree categoryTree) {
                            dismissLoadingDialog();
                            showAsCategory(categoryTree.getCategories());
                            // Saved after it is shown, so later openings of the top-level list
                            // take the cached branch without a request.
                            new Cache().saveCategory(categoryTree);
                        }

                        @Override public void returnError(@NotNull MibevelError error) {
                            dismissLoadingDialog();
                            // On failure no adapter is set, so the list stays empty and only the
                            // mapped error message is shown.
                            Toast.makeText(CategoryActivity.this, MibevelErrorMessage.getMessage(CategoryActivity.this, error), Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            showAsCategory(tree.getCategories());
        }
    }

    @Override
    public void clickItem(Category category) {
        // Subcategories win over a redirect: an item with a non-empty subcategory list opens a new
        // level even if it also has a redirect, and an item with neither opens nothing but is
        // still reported below.
        if (category.getSubCategories() != null && category.getSubCategories().size() > 0) {
            startSubCategories(this, category);

        } else if (category.getRedirect() != null) {
            startRedirect(this, category);
        }

        if (parentCategory != null) {
            ExternalApis.INSTANCE.sendCategoryClick(category.getName(), parentCategory.getName());
        }else{
            ExternalApis.INSTANCE.sendCategoryClick(category.getName());
        }
    }

    /**
     * Static so any screen can open a category level; the category travels as JSON because the
     * intent extra is a string.
     */
    public static void startSubCategories(Context context, Category category) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra(SUBCATEGORY, new Gson().toJson(category));
        context.startActivity(intent);
    }

    /**
     * Hands the category's redirect to RedirectEvaluator, which decides where to navigate.
     */
    public static void startRedirect(Context context, Category category) {
        RedirectEvaluator.evaluate(context, category.getRedirect());
    }
}
