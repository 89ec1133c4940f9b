package br.com.mibevel.base

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import br.com.mibevel.cart.utils.CartProductActivityHelper
import br.com.mibevel.controller.enumeration.ModuleName
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.provider.model.Product
import br.com.mibevel.provider.model.ProductInCart
import br.com.mibevel.provider.model.Seller
import br.com.mibevel.provider.model.Sku
import br.com.mibevel.provider.model.StoreShoplist
import br.com.mibevel.redirect.RedirectController
import br.com.mibevel.shoppinglistpresenter.ShoppingListCallbackV1
import br.com.mibevel.shoppinglistpresenter.ShoppingListServiceV1
import br.com.mibevel.utils.base.ClientUtils
import br.com.mibevel.utils.ui.MibevelBaseActivity
import br.com.mibevel.utils.ui.formatter.PriceFormatter
import br.com.mibevel.utils.ui.widget.MibevelPlaceHolder

/**
 * The client's shopping lists (SHOPPING_LIST module, which ShoppingListController opens only for
 * the Organomix list type, so the lists come from ShoppingListServiceV1): create a list, open one,
 * change the quantity of its products, remove products and send the whole list to the cart.
 *
 * A StoreShoplist keeps one ProductInCart entry per unit, as ChooseShoppingListDialog appends one
 * entry each time a product is added, so the quantity of a product is the number of its entries.
 */
class ShoppingListsActivity : MibevelBaseActivity() {

    companion object {
        const val REQUEST_LOGIN = 873
    }

    private lateinit var list: RecyclerView
    private lateinit var placeholder: MibevelPlaceHolder
    private lateinit var newList: View
    private lateinit var newListName: EditText
    private lateinit var sendToCart: Button
    private val cartHelper by lazy { CartProductActivityHelper(this) }
    private var shoplists: List<StoreShoplist> = emptyList()
    /**
     * The name of the open list; null while the lists are shown.
     */
    private var opened: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_lists)
        setDisplayHomeAsUpEnabled(true)

        list = findViewById(R.id.shopping_lists_list)
        placeholder = findViewById(R.id.shopping_lists_placeholder)
        newList = findViewById(R.id.shopping_lists_new)
        newListName = findViewById(R.id.shopping_lists_new_name)
        sendToCart = findViewById(R.id.shopping_lists_send_to_cart)
        list.layoutManager = LinearLayoutManager(this)

        findViewById<View>(R.id.shopping_lists_create).setOnClickListener { createList() }
        sendToCart.setOnClickListener { openedList()?.let { sendToCart(it) } }

        load()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_LOGIN) {
            load()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // From an open list, back returns to the lists.
        if (opened != null) {
            opened = null
            show()
            return
        }
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home && opened != null) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun token(): String? = ClientUtils.get()?.token

    private fun load() {
        val token = token()
        if (token.isNullOrEmpty()) {
            showPlaceholder(R.string.orders_shopping_lists_require_login, R.string.do_login_now, View.OnClickListener {
                RedirectController.redirect(this, ModuleName.LOGIN, REQUEST_LOGIN)
            })
            return
        }

        showLoadingDialog()
        ShoppingListServiceV1.getInstance(this).getClientShoppingList(token!!, object : ShoppingListCallbackV1.StoreShoplistsReturn {
            override fun returnSuccess(result: List<StoreShoplist>) {
                dismissLoadingDialog()
                shoplists = result
                show()
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showPlaceholder(R.string.orders_shopping_lists_error, R.string.try_again, View.OnClickListener { load() })
                showError(error)
            }
        })
    }

    private fun openedList(): StoreShoplist? = shoplists.firstOrNull { it.name == opened }

    private fun show() {
        val open = openedList()
        if (open == null) {
            opened = null
            title = getString(R.string.orders_title_shopping_lists)
            newList.visibility = View.VISIBLE
            sendToCart.visibility = View.GONE
            if (shoplists.isEmpty()) {
                showPlaceholder(R.string.orders_shopping_lists_empty, null, null)
            } else {
                showList(ListsAdapter())
            }
        } else {
            title = open.name
            newList.visibility = View.GONE
            sendToCart.visibility = View.VISIBLE
            sendToCart.isEnabled = open.products.isNotEmpty()
            if (open.products.isEmpty()) {
                showPlaceholder(R.string.orders_shopping_list_empty, null, null)
            } else {
                showList(ProductsAdapter(open))
            }
        }
    }

    private fun showList(adapter: RecyclerView.Adapter<*>) {
        placeholder.visibility = View.GONE
        list.visibility = View.VISIBLE
        list.adapter = adapter
    }

    private fun showPlaceholder(title: Int, button: Int?, click: View.OnClickListener?) {
        list.visibility = View.GONE
        placeholder.visibility = View.VISIBLE
        placeholder.setTitle(title)
        if (button == null) placeholder.setButtonText(null) else placeholder.setButtonText(button)
        placeholder.setButtonOnClickListener(click)
    }

    private fun createList() {
        val name = newListName.text.toString().trim()
        if (name.isEmpty()) {
            newListName.error = getString(R.string.orders_shopping_list_name_required)
            return
        }
        val token = token() ?: return

        showLoadingDialog()
        ShoppingListServiceV1.getInstance(this).newShopList(token, StoreShoplist().apply { this.name = name }, object : ShoppingListCallbackV1.StoreShoplistReturn {
            override fun returnSuccess(result: StoreShoplist) {
                dismissLoadingDialog()
                newListName.setText("")
                load()
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
            }
        })
    }

    /**
     * Sends the changed list; the reply holds all of the client's lists.
     */
    private fun save(shoplist: StoreShoplist) {
        val token = token() ?: return

        showLoadingDialog()
        ShoppingListServiceV1.getInstance(this).updateMultipleShoplists(token, listOf(shoplist), object : ShoppingListCallbackV1.StoreShoplistsReturn {
            override fun returnSuccess(result: List<StoreShoplist>) {
                dismissLoadingDialog()
                shoplists = result
                show()
            }

            override fun returnError(error: MibevelError) {
                dismissLoadingDialog()
                showError(error)
                // The list was changed here before sending: read it back as the server keeps it.
                load()
            }
        })
    }

    private fun changeQuantity(shoplist: StoreShoplist, skuId: String?, add: Boolean) {
        if (add) {
            shoplist.products.firstOrNull { it.skuId == skuId }?.let { shoplist.products.add(it) }
        } else {
            // The last unit is only removed with the remove button.
            if (shoplist.products.count { it.skuId == skuId } <= 1) return
            shoplist.products.removeAt(shoplist.products.indexOfLast { it.skuId == skuId })
        }
        save(shoplist)
    }

    private fun remove(shoplist: StoreShoplist, skuId: String?) {
        shoplist.products.removeAll { it.skuId == skuId }
        save(shoplist)
    }

    private fun sendToCart(shoplist: StoreShoplist) {
        val products = units(shoplist).map { (item, quantity) ->
            Triple(Product().apply {
                Id = item.productKey
                RealId = item.productKey
                Name = item.name
                ProductName = item.name
            }, Sku().apply {
                id = item.skuId
                // The list keeps the first seller's price, not its id: the cart takes the default seller.
                sellers = listOf(Seller(null, item.price?.toFloatOrNull() ?: 0f))
            }, quantity)
        }
        cartHelper.addProducts(products, null)
    }

    /**
     * The products of the list, one per sku, each with its number of entries.
     */
    private fun units(shoplist: StoreShoplist): List<Pair<ProductInCart, Int>> =
            shoplist.products.groupBy { it.skuId }.values.map { Pair(it[0], it.size) }

    private inner class ListsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = shoplists.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_shopping_list, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val shoplist = shoplists[position]
            holder.itemView.findViewById<TextView>(R.id.adapter_shopping_list_name).text = shoplist.name
            holder.itemView.findViewById<TextView>(R.id.adapter_shopping_list_count).text =
                    resources.getQuantityString(R.plurals.orders_shopping_list_units, shoplist.products.size, shoplist.products.size)
            holder.itemView.setOnClickListener {
                opened = shoplist.name
                show()
            }
        }
    }

    private inner class ProductsAdapter(private val shoplist: StoreShoplist) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val units = units(shoplist)

        override fun getItemCount() = units.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_shopping_list_product, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (item, quantity) = units[position]
            val view = holder.itemView
            view.findViewById<TextView>(R.id.adapter_shopping_list_product_name).text = item.name
            view.findViewById<TextView>(R.id.adapter_shopping_list_product_price).text =
                    PriceFormatter.format(this@ShoppingListsActivity, item.price?.toFloatOrNull() ?: 0f)
            view.findViewById<TextView>(R.id.adapter_shopping_list_product_quantity).text = quantity.toString()
            view.findViewById<View>(R.id.adapter_shopping_list_product_plus).setOnClickListener { changeQuantity(shoplist, item.skuId, true) }
            view.findViewById<View>(R.id.adapter_shopping_list_product_minus).setOnClickListener { changeQuantity(shoplist, item.skuId, false) }
            view.findViewById<View>(R.id.adapter_shopping_list_product_remove).setOnClickListener { remove(shoplist, item.skuId) }
        }
    }
}
