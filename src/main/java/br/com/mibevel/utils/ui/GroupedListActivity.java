/*
 * Shows a list of GroupedListItem values under headers of their parent display text and returns
 * the one the user taps. Callers build the launch Intent with createFor, which turns the list into
 * Gson JSON and stores the element class name beside it. onCreate reads both back, rebuilds an
 * ArrayList of that class through ParameterizedListType and hands it to GroupedListAdapter. A tap
 * comes back through onItemChoose, which puts the item's JSON under RESULT_KEY, sets RESULT_OK and
 * finishes.
 */
package br.com.mibevel.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import br.com.mibevel.provider.model.GroupedListItem;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupedListActivity extends MibevelBaseActivity implements GroupedListAdapter.Listener {
    private static final String SCREEN_TITLE = "Scr3eNtit1e";

    private static final String LIST_KEY = "ListKey";
    private static final String LIST_CLASS = "ListClass";

    /**
     * Key of the chosen item's JSON in the result Intent; readers must parse it with the concrete
     * item class.
     */
    public static final String RESULT_KEY = "ResultKey";

    /**
     * The class name lets getItemsFromIntent rebuild the element type for Gson, so clazz must be
     * loadable with Class.forName in this app.
     */
    public static <T extends GroupedListItem> Intent createFor(Context context,
                                                               String screenTitle,
                                                               List<T> list,
                                                               Class<T> clazz){
        Intent intent = new Intent(context, GroupedListActivity.class);
        intent.putExtra(SCREEN_TITLE, screenTitle);
        intent.putExtra(LIST_KEY, new Gson().toJson(list));
        intent.putExtra(LIST_CLASS, clazz.getName());
        return intent;
    }

    /**
     * Flattens the map key by key and writes each key into its items' parent display, so items of
     * one key stay adjacent and share one header. Groups follow the map's iteration order; for
     * example, {A:[x,y], B:[z]} gives [x, y, z] with headers before x and z. The passed items are
     * changed in place.
     */
    public static <T extends GroupedListItem> Intent createFor(Context context,
                                                               String screenTitle,
                                                               Map<String, List<T>> map,
                                                               Class<T> clazz){
        List<T> list = new ArrayList<>();
        for (Map.Entry<String, List<T>> entry : map.entrySet()) {
            for (T item : entry.getValue()) {
                item.setParentDisplay(entry.getKey());
                list.add(item);
            }
        }
        return createFor(context, screenTitle, list, clazz);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_list);

        // Must come after setContentView, which installs the toolbar as the action bar; without a
        // toolbar this call does nothing. The base class finishes the activity when the home
        // button is pressed.
        setDisplayHomeAsUpEnabled(true);

        // A non-empty title hides the toolbar logo in the base class.
        setTitle(getIntent().getStringExtra(SCREEN_TITLE));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.incident_type_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        List<GroupedListItem> list = getItemsFromIntent();

        // No result is set before finishing, so the caller receives Android's default
        // RESULT_CANCELED.
        if (list == null) {
            Log.e(getClass().getSimpleName(), "Erro ao obter a lista da Intent");
            finish();
        }
        else recyclerView.setAdapter(new GroupedListAdapter(list, this));

    }

    /**
     * Returns null when the intent, either extra, or the named class is missing or empty; onCreate
     * then ends the screen.
     */
    protected List<GroupedListItem> getItemsFromIntent() {
        if (getIntent() == null
                || ! getIntent().hasExtra(LIST_KEY)
                || ! getIntent().hasExtra(LIST_CLASS)
                || TextUtils.isEmpty(getIntent().getStringExtra(LIST_KEY))
                || TextUtils.isEmpty(getIntent().getStringExtra(LIST_CLASS))) {
            return null;
        }
        Class<?> clazz;
        try{clazz = Class.forName(getIntent().getStringExtra(LIST_CLASS));}catch(ClassNotFoundException cfe){return null;}
        // Typing the list as an ArrayList of the stored class makes Gson build instances of that
        // concrete class rather than relying on the declared GroupedListItem type.
        return new Gson().fromJson(getIntent().getStringExtra(LIST_KEY), new ParameterizedListType(clazz));
    }

    @Override
    public void onItemChoose(GroupedListItem groupedListItem) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY, new Gson().toJson(groupedListItem));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Minimal ParameterizedType describing ArrayList<type>; the owner is null because ArrayList is
     * a top-level class.
     */
    private static final class ParameterizedListType implements ParameterizedType {
        private final Type type;

        private ParameterizedListType(Type type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[] {type};
        }

        @Override
        public Type getRawType() {
            return ArrayList.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
