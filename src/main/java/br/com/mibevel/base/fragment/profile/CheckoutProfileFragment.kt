/*
 * Collects the checkout customer's email, name, surname, optional document and phone, plus
 * optional company data, and attaches them to the cart through CartService. onCreateView binds the
 * views and calls populateInfo to fill the form from the cart and the stored client. Typing or
 * picking an email runs validateClient, which sends an email-only AddClient. Every request shares
 * the cartReturn callback, which leads into addClientReturn; that method saves the cart and either
 * advances the checkout, refreshes the steps or reveals the full form. nextClick chooses between
 * re-validating the email, editing or creating the client, and moving on; lastEmail and
 * authentication are the shared state that steers these paths.
 */
package br.com.mibevel.base.fragment.profile

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.view.ViewCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import br.com.mibevel.base.R
import br.com.mibevel.base.utils.ClientUtil
import br.com.mibevel.base.utils.CompareUtil
import br.com.mibevel.base.utils.Methods
import br.com.mibevel.base.utils.MibevelAccountManager
import br.com.mibevel.base.utils.PhoneNumberTextWatcher
import br.com.mibevel.base.widget.MibevelCheckoutController
import br.com.mibevel.base.widget.MibevelEditText
import br.com.mibevel.cart.manager.CartManager
import br.com.mibevel.cartpresenter.CartCallback
import br.com.mibevel.cartpresenter.CartService
import br.com.mibevel.externalapis.ExternalApis
import br.com.mibevel.provider.enumeration.ConfigurationEnum
import br.com.mibevel.provider.model.AddClient
import br.com.mibevel.provider.model.CardController
import br.com.mibevel.provider.model.Cart
import br.com.mibevel.provider.model.ClientData
import br.com.mibevel.provider.model.MibevelError
import br.com.mibevel.service.singleton.StoreConfig
import br.com.mibevel.utils.ui.MibevelBaseFragment
import br.com.mibevel.utils.ui.dialog.MibevelToastNotification
import br.com.mibevel.utils.ui.extensions.gone
import br.com.mibevel.utils.ui.extensions.visible
import br.com.mibevel.utils.ui.helper.Mask
import br.com.mibevel.utils.ui.widget.MibevelCheckBox

class CheckoutProfileFragment : MibevelBaseFragment(), CheckoutProfileContract.View {

    /**
     * Created on first access; in this class it is reached only when hasCompanyInfoOnProfile is
     * set, so otherwise no presenter is ever built.
     */
    private val presenter: CheckoutProfileContract.Presenter by lazy() { CheckoutProfilePresenter(this) }

    private var next: Button? = null
    private var checkoutListener: MibevelCheckoutController.Listener? = null
    private var mView: View? = null
    private var toast: MibevelToastNotification? = null

    /**
     * The form fields are bound in onCreateView; before that they are null, and every access
     * through a safe call does nothing.
     */
    private var email: AutoCompleteTextView? = null
    protected var name: MibevelEditText? = null
    protected var lastname: MibevelEditText? = null
    protected var cpf: MibevelEditText? = null
    private var phone: EditText? = null

    /**
     * The company widgets stay null unless hasCompanyInfoOnProfile is set, so the checks
     * `insertCompanyCheck?.isChecked == true` in createFormClientData, canSubmit and
     * cartClientIsNotEqualToForm are false and the company data is skipped.
     */
    private var insertCompanyCheck: MibevelCheckBox? = null
    private var companyDocument: EditText? = null
    private var companyRealName: EditText? = null
    private var companyTradeMarkName: EditText? = null
    private var companyStateInscription: EditText? = null
    private var companyStateInscriptionCheckBox: MibevelCheckBox? = null

    protected var registerLayout: LinearLayout? = null

    /**
     * Set after the token-based AddClient sent from onCreateView. addClientReturn then refreshes
     * the form and steps instead of advancing. returnError clears it, and addClientReturn clears
     * it after handling a complete client.
     */
    private var authentication: Boolean = false

    /**
     * Built once by initPhoneMask and reused, so updatePhoneMask can detach the exact watcher
     * instance it attached earlier.
     */
    private var phoneMask: TextWatcher? = null

    protected var hasDocument: Boolean = false
    /**
     * Read once when the fragment object is constructed, not on each view creation.
     */
    private val hasCompanyInfoOnProfile: Boolean = StoreConfig.getBoolean(ConfigurationEnum.hasCompanyInfoOnProfile)

    private var client: ClientData? = null
    private var cartManager: CartManager? = null
    private var accountManager: MibevelAccountManager? = null

    /**
     * Holds the email last sent for validation or loaded from the cart or client. validateClient
     * compares against it, ignoring case, to skip repeat requests. nextClick validates again
     * whenever the field differs from it.
     */
    private var lastEmail: String = ""

    companion object {
        /**
         * Obter uma nova instância deste fragmento
         */
        fun newInstance(): CheckoutProfileFragment {
            // The arguments bundle stays empty; the fragment takes all of its input from
            // StoreConfig, ClientUtil and CartManager.
            val args = Bundle()
            val fragment = CheckoutProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is the stored client; onCreateView reloads it before deciding whether to attach it
        // to the cart by token.
        client = ClientUtil.getClient(context)
        cartManager = CartManager
        accountManager = MibevelAccountManager(context)

        // The host context is cast to the step listener, so the host has to implement it;
        // nextClick and addClientReturn use it to advance or refresh the checkout steps.
        checkoutListener = context as MibevelCheckoutController.Listener?
        hasDocument = StoreConfig.getBoolean(ConfigurationEnum.hasDocument)

        toast = MibevelToastNotification(context)
    }

    override fun onResume() {
        super.onResume()
        // ExternalApis is initialized on every resume and disposed in onPause, so the two calls
        // stay paired over the visible lifetime.
        context?.let { ExternalApis.initialize(it) }
        activity?.let { ExternalApis.sendScreen(it, getString(R.string.screen_name_checkout_profile)) }
    }

    override fun onPause() {
        super.onPause()
        context?.let { ExternalApis.dispose(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated without being attached to the container; the fragment returns it
        // from this method instead.
        mView = inflater.inflate(R.layout.fragment_checkout_profile, container, false)

        email = mView?.findViewById<View>(R.id.email_personal_info) as AutoCompleteTextView
        name = mView?.findViewById<View>(R.id.name_personal_info) as MibevelEditText
        lastname = mView?.findViewById<View>(R.id.lastname_personal_info) as MibevelEditText
        cpf = mView?.findViewById<View>(R.id.cpf_personal_info) as MibevelEditText
        phone = mView?.findViewById<View>(R.id.phone_personal_info) as EditText
        // This is the full registration form. showSmallRegistrationForm makes it visible, and the
        // company widget is appended into it.
        registerLayout = mView?.findViewById(R.id.full_form_personal_info)

        next = mView?.findViewById<View>(R.id.checkout_profile_next) as Button

        //						L I S T E N E R S						//

        next?.setOnClickListener {
            nextClick()
        }

        // The configured placeholder replaces the layout's hint only when it is non-empty.
        if (!TextUtils.isEmpty(StoreConfig.getString(ConfigurationEnum.UserEmailPlaceholder)))
            email?.hint = StoreConfig.getString(ConfigurationEnum.UserEmailPlaceholder)

        Methods.hideKeyboard(context, email)

        if (hasDocument) {
            // The document field gets a mask built from a string resource; canSubmit later
            // validates the masked text with Methods.isCPF.
            val mask = cpf?.let { Mask.create(resources.getString(R.string.mask_document), it) }
            cpf?.addTextChangedListener(mask)
        } else {
            // The wrapping TextInputLayout is hidden whether it is the direct parent or the
            // grandparent, so its label disappears along with the field.
            if (cpf?.parent is TextInputLayout) (cpf?.parent as TextInputLayout).visibility = View.GONE
            else if (cpf?.parent?.parent is TextInputLayout) (cpf?.parent?.parent as TextInputLayout).visibility = View.GONE
            cpf?.visibility = View.GONE
            // With the document field gone, keyboard navigation jumps from the surname straight to
            // the phone.
            lastname?.nextFocusDownId = R.id.phone_personal_info
        }

        email?.setOnEditorActionListener(TextView.OnEditorActionListener { _/*textView*/, action, _/*event*/ ->
            if (action == EditorInfo.IME_ACTION_DONE) validateClient()
            // Returning false leaves the action unconsumed, so the default IME handling still runs
            // after validation.
            false
        })

        email?.setOnFocusChangeListener { v, hasFocus ->
            if (!hasFocus && ViewCompat.isAttachedToWindow(email)) {
                // Validation on focus loss runs only while the field is enabled. populateInfo
                // disables it once the email is fixed to the stored client.
                if (email != null && email?.isEnabled!!) validateClient()
            }
        }

        //						G E T	 C L I E N T						//
        populateInfo()
        //							E N D								//

        if (!StoreConfig.getBoolean(ConfigurationEnum.removeAutocompleteClientEmailOnCheckout)) {
            // A tap opens the saved-email suggestions unless the popup is already showing.
            email?.setOnClickListener {
                if (email != null && email?.isPopupShowing!!)
                    return@setOnClickListener
                if (email != null) email?.showDropDown()
            }

            email?.setAdapter(ArrayAdapter(context, R.layout.adapter_single_line, accountManager?.allEmails))

            // The dropdown height is min(count, 3) × 36 dp. With 5 saved emails it is 108 dp, with
            // 2 it is 72 dp, and with none it is 0.
            val total = accountManager?.allEmails?.size ?: 0

            var total_to_show = total
            if (total > 3)
                total_to_show = 3
            total_to_show *= 36 // 36dp altura de 1 item

            // The dp value is converted to pixels for the current screen; at a density of 2.0, 108
            // dp becomes 216 px.
            val xTo_DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, total_to_show.toFloat(), resources.displayMetrics).toInt()
            email?.dropDownHeight = xTo_DP
            email?.setDropDownAnchor(R.id.email_personal_info)

            // Picking a suggestion sends analytics and hides the keyboard only for a well-formed
            // address. validateClient runs either way and shows the format error itself.
            email?.onItemClickListener = AdapterView.OnItemClickListener { _/*av*/, _/*v*/, _/*position*/, _/*id*/ ->
                if (Patterns.EMAIL_ADDRESS.matcher(email?.text.toString()).matches()) {
                    ExternalApis.sendAutocompleteClickForEmail(email?.text.toString())
                    Methods.hideKeyboard(context, email)
                }
                validateClient()
            }
        }

        client = ClientUtil.getClient(context)
        val cart = cartManager?.getCart()

        // The stored client is attached by token in two cases: the cart's client has a different
        // non-empty token (stored "A", cart "B"), or the cart has no client while a stored token
        // exists. Equal tokens send nothing.
        if ((client != null && cart != null && cart.client != null && !TextUtils.isEmpty(client?.token) && !TextUtils.isEmpty(cart.client.token) && !CompareUtil.equalsString(client?.token, cart.client.token))
                || cart?.client == null && client != null && !TextUtils.isEmpty(client?.token)) {

            email?.dismissDropDown()

            val addClient = AddClient()
            addClient.cartId = cartManager?.getCartId()
            addClient.token = client?.token

            addClient(addClient)
            // The flag is set after dispatch; the response is handled asynchronously by
            // cartReturn, which reads it.
            authentication = true
        }

        if (hasCompanyInfoOnProfile) {
            // The company widget is inflated with registerLayout for its layout params and then
            // added to it explicitly.
            val companyLayout = LayoutInflater.from(context).inflate(R.layout.widget_checkout_profile_company, registerLayout, false)

            registerLayout?.addView(companyLayout)

            insertCompanyCheck = companyLayout.findViewById(R.id.checkout_profile_insert_company_check)
            companyDocument = companyLayout.findViewById(R.id.cnpj)
            companyRealName = companyLayout.findViewById(R.id.checkout_profile_real_name)
            companyTradeMarkName = companyLayout.findViewById(R.id.checkout_profile_trademark_name)
            companyStateInscription = companyLayout.findViewById(R.id.checkout_profile_register_state_number)
            companyStateInscriptionCheckBox = companyLayout.findViewById(R.id.checkout_profile_register_state_number_checkbox)

            val insertCompanyContainer = companyLayout.findViewById<View>(R.id.checkout_profile_company_container)

            // Checking the box shows the company fields and unchecking hides them;
            // fillCompanyInformation drives this listener by setting the box.
            insertCompanyCheck?.setOnCheckedChangeListener { _/*compoundButton*/, isChecked ->
                if (isChecked)
                    insertCompanyContainer.visible()
                else
                    insertCompanyContainer.gone()
            }

            // When checked, the field holds the resource text and is disabled;
            // fillCompanyInformation treats that same text as "not required". Unchecking empties
            // the field and re-enables it.
            companyStateInscriptionCheckBox?.setOnCheckedChangeListener { _/*compoundButton*/, isChecked ->
                if (isChecked) {
                    companyStateInscription?.setText(R.string.checkout_not_required_state_inscription)
                    companyStateInscription?.isEnabled = false
                } else {
                    companyStateInscription?.text = null
                    companyStateInscription?.isEnabled = true
                }
            }

            if (companyDocument != null) companyDocument?.addTextChangedListener(companyDocument?.let {
                Mask.create(getString(R.string.mask_cnpj), it)
            })

            // The presenter starts only here, after all company widgets are bound, since its
            // callbacks write into them.
            presenter.init()
        }

        return mView
    }

    /**
     * Returns true when the cart has no client, when any required cart field is empty, or when any
     * value differs from the form. Document and phone are compared as digits only, so "(11)
     * 99999-9999" in the cart matches "11999999999" in the form.
     */
    protected fun cartClientIsNotEqualToForm(cart: Cart?): Boolean {
        if (cart === null)
            return true
        if (cart.client !== null) {
            var hasDifferences = false
            if (TextUtils.isEmpty(cart.client.email) ||
                    TextUtils.isEmpty(cart.client.firstName) ||
                    TextUtils.isEmpty(cart.client.lastName) ||
                    TextUtils.isEmpty(cart.client.document) ||
                    TextUtils.isEmpty(cart.client.phone) ||

                    !CompareUtil.equalsString(cart.client.email, email?.text.toString()) ||
                    !CompareUtil.equalsString(cart.client.firstName, name?.text.toString()) ||
                    !CompareUtil.equalsString(cart.client.lastName, lastname?.text.toString()) ||
                    !CompareUtil.equalsString(cart.client.document.replace("[^\\d]".toRegex(), ""), cpf?.text.toString().replace("[^\\d]".toRegex(), "")) ||
                    !CompareUtil.equalsString(cart.client.phone.replace("[^\\d]".toRegex(), ""), phone?.text.toString().replace("[^\\d]".toRegex(), ""))
            )
                hasDifferences = true

            if (hasDifferences)
                return true

            if (hasCompanyInfoOnProfile) {
                if (insertCompanyCheck?.isChecked == true) {
                    val formClient = createFormClientData()
                    // The cart's corporate document is stripped to digits, while the form value is
                    // already stripped by createFormClientData. The other company fields are
                    // compared exactly with !=.
                    if (cart.client.corporateDocument?.replace("[^\\d]".toRegex(), "") != formClient.corporateDocument
                            || cart.client.corporateName != formClient.corporateName
                            || cart.client.tradeName != formClient.tradeName
                            || cart.client.stateInscription != formClient.stateInscription
                    )
                        return true
                } else if (!cart.client.corporateDocument.isNullOrEmpty() ||
                        !cart.client.corporateName.isNullOrEmpty() ||
                        !cart.client.tradeName.isNullOrEmpty() ||
                        !cart.client.stateInscription.isNullOrEmpty()
                )
                    return true
            }
        } else {
            return true
        }

        return false
    }

    protected fun nextClick() {
        // The analytics event is sent on every tap, before any validation.
        ExternalApis.sendChangeCheckoutStep(context?.getString(R.string.label_next) ?: "")
        val cart = cartManager?.getCart()

        // If the email changed since it was last validated, only validateClient runs; the user
        // taps again after the response arrives.
        if (!lastEmail.equals(email?.text.toString(), true)) {
            validateClient()
            return
        }

        // The cart is locked or logged in. If the form still matches, the checkout advances.
        // Otherwise, for the same email the edited data is validated and sent, and for a different
        // email the new email is validated first.
        if (cart != null && (!cart.isCanEditData || cart.isLogged)) {
            if (cartClientIsNotEqualToForm(cart)) {
                if (CompareUtil.equalsString(cart.client.email, email?.text.toString())) {
                    if (!canSubmit())
                        return
                    addEditClient(createFormClientData())
                } else
                    validateClient()
                return
            }
            checkoutListener?.nextStep()
        } else if (!canSubmit()) return

        // Inside the 311 branch the cart is locked or logged in, so this test is false there and
        // nothing runs twice.
        if (cart != null && cart.isCanEditData && !cart.isLogged) {
            if (cartClientIsNotEqualToForm(cart))
                addNewClient(createFormClientData())
            else
                checkoutListener?.nextStep()
        }
    }

    /**
     * Document and phone keep only digits, so "123.456.789-09" becomes "12345678909". Company
     * values are added only when the company box is checked.
     */
    protected fun createFormClientData(): ClientData {
        val clientData = ClientData()
        clientData.email = email?.text.toString()
        clientData.firstName = name?.text.toString()
        clientData.lastName = lastname?.text.toString()
        clientData.document = cpf?.text.toString().replace("[^0-9]+".toRegex(), "")
        clientData.phone = phone?.text.toString().replace("[^0-9]+".toRegex(), "")

        if (insertCompanyCheck?.isChecked == true) {
            clientData.isCorporate = true

            clientData.corporateDocument = companyDocument?.text?.toString()?.replace("[^\\d]".toRegex(), "")
            clientData.corporateName = companyRealName?.text?.toString()
            clientData.stateInscription = companyStateInscription?.text?.toString()
            clientData.tradeName = companyTradeMarkName?.text?.toString()
        }

        return clientData
    }

    /**
     * Same as addNewClient, except that the client data's token is also copied onto the request.
     */
    private fun addEditClient(clientData: ClientData) {
        val addClient = AddClient()
        addClient.token = clientData.token
        addClient.cartId = cartManager?.getCartId()
        addClient.newClient = clientData
        addClient(addClient)
    }

    private fun addNewClient(clientData: ClientData) {
        val addClient = AddClient()
        addClient.cartId = cartManager?.getCartId()
        addClient.newClient = clientData
        addClient(addClient)
    }

    /**
     * Every request reports to the shared cartReturn callback, and both of its paths dismiss the
     * loading dialog shown here.
     */
    private fun addClient(addClient: AddClient) {
        CartService.getInstance(context).addClient(addClient, cartReturn)
        showLoadingDialog()
    }

    private fun initPhoneMask() {
        if (phoneMask == null) {
            phoneMask = object : PhoneNumberTextWatcher(context, Methods.getRegion(context)) {
                override fun afterTextChanged(s: Editable) {
                    // In the BR region the text is trimmed before the superclass formats it: at
                    // most 17 characters when it starts with "+", otherwise 13. For example, a
                    // 15-character entry without "+" keeps its first 13.
                    if (Methods.getRegion(this@CheckoutProfileFragment.context).equals("BR", ignoreCase = true)) {
                        if (s.isNotEmpty() && s.toString().substring(0, 1).equals("+", ignoreCase = true) && s.length > 17) {
                            s.delete(17, s.length)
                        }
                        if (s.isNotEmpty() && !s.toString().substring(0, 1).equals("+", ignoreCase = true) && s.length > 13) {
                            s.delete(13, s.length)
                        }
                    }

                    super.afterTextChanged(s)
                }
            }
        }
    }

    private fun updatePhoneMask(cart: Cart) {
        initPhoneMask()
        // The watcher is removed before it may be added again, so at most one copy is attached; a
        // cart that can't be edited shows the phone without the mask.
        phone?.removeTextChangedListener(phoneMask)
        if (cart.isCanEditData)
            phone?.addTextChangedListener(phoneMask)
    }

    protected fun populateInfo() {
        val cart = cartManager?.getCart()
        if (cart != null)
            updatePhoneMask(cart)

        var needWaitDocument = true
        // needWaitDocument becomes false when a document is required but the cart client lacks
        // one; this stops the second branch below from showing the filled form.
        if (hasDocument && cart != null && cart.client != null && TextUtils.isEmpty(cart.client.document)) needWaitDocument = false

        // With a cart email and a stored token, the email field is locked to the stored client.
        // showSmallRegistrationForm then overwrites the text and lastEmail with the cart client's
        // email.
        if (cart != null && cart.client != null && !TextUtils.isEmpty(cart.client.email)
                && client != null && !TextUtils.isEmpty(client?.token)) {

            email?.setText(client?.email)
            lastEmail = client?.email ?: ""
            email?.isEnabled = false
            showSmallRegistrationForm(cart)
        } else if (cart?.client != null && needWaitDocument &&
                !TextUtils.isEmpty(cart.client.firstName) &&
                !TextUtils.isEmpty(cart.client.lastName) &&
                !TextUtils.isEmpty(cart.client.phone)) {

            if (client != null && !TextUtils.isEmpty(client?.token)) {
                email?.setText(client?.email)
                lastEmail = client?.email ?: ""
                email?.isEnabled = false
            }
            showSmallRegistrationForm(cart)
        }

        if (hasCompanyInfoOnProfile)
            // The company fields are filled by the presenter, which calls back into
            // fillCompanyInformation.
            presenter.populateInfo()
    }

    /**
     * Reveals the full form and fills it from the cart's client, locking the fields when the cart
     * can't be edited. With no cart or no client it empties the form and unlocks it instead.
     */
    private fun showSmallRegistrationForm(cart: Cart?) {
        registerLayout?.visibility = View.VISIBLE
        if (cart != null && cart.client != null) {
            email?.dismissDropDown()
            email?.setText(cart.client.email)
            lastEmail = cart.client.email
            if (!cart.isCanEditData) {
                name?.isEnabled = false
                lastname?.isEnabled = false
                cpf?.isEnabled = false
                phone?.isEnabled = false
            } else {
                name?.isEnabled = true
                lastname?.isEnabled = true
                cpf?.isEnabled = true
                phone?.isEnabled = true
            }

            name?.setText(cart.client.firstName)
            lastname?.setText(cart.client.lastName)
            cpf?.setText(cart.client.document)
            phone?.setText(cart.client.phone)
        } else {
            clearSmallRegistrationForm()
        }
    }

    private fun clearSmallRegistrationForm() {
        name?.isEnabled = true
        lastname?.isEnabled = true
        cpf?.isEnabled = true
        phone?.isEnabled = true

        name?.setText("")
        lastname?.setText("")
        cpf?.setText("")
        phone?.setText("")
    }

    /**
     * All six company widgets are enabled or disabled first. Checking the "not required" box
     * afterwards triggers its listener, which fills the state inscription with the resource text
     * and disables it again.
     */
    override fun fillCompanyInformation(enabled: Boolean, document: String?, realName: String?, tradeMarkName: String?, stateInscription: String?) {
        if (enabled) {
            this.companyDocument?.isEnabled = true
            this.companyRealName?.isEnabled = true
            this.companyTradeMarkName?.isEnabled = true
            this.companyStateInscription?.isEnabled = true
            this.insertCompanyCheck?.isEnabled = true
            this.companyStateInscriptionCheckBox?.isEnabled = true
        } else {
            this.companyDocument?.isEnabled = false
            this.companyRealName?.isEnabled = false
            this.companyTradeMarkName?.isEnabled = false
            this.companyStateInscription?.isEnabled = false
            this.insertCompanyCheck?.isEnabled = false
            this.companyStateInscriptionCheckBox?.isEnabled = false
        }

        if (document != null && document.isNotEmpty()) {
            this.companyDocument?.setText(document)
            this.companyRealName?.setText(realName)
            this.companyTradeMarkName?.setText(tradeMarkName)
            // A null, empty or placeholder inscription is shown as "not required" rather than
            // being written into the field.
            if (stateInscription == null || stateInscription.isEmpty() || stateInscription == getString(R.string.checkout_not_required_state_inscription)) {
                companyStateInscriptionCheckBox?.isChecked = true
            } else {
                companyStateInscriptionCheckBox?.isChecked = false
                this.companyStateInscription?.setText(stateInscription)
            }
            // Checking this box shows the company container through its listener; the else branch
            // unchecks it, which hides the container.
            insertCompanyCheck?.isChecked = true
        } else {
            this.companyDocument?.setText("")
            this.companyRealName?.setText("")
            this.companyTradeMarkName?.setText("")
            this.companyStateInscription?.setText("")
            insertCompanyCheck?.isChecked = false
        }
    }

    /**
     * Checks every field without stopping at the first failure, so all the messages show at once.
     * Phone rules apply only to an editable cart.
     */
    protected fun canSubmit(): Boolean {
        var result = true

        val cart = cartManager?.getCart()
        if (TextUtils.isEmpty(name?.text.toString())) {
            name?.error = getString(R.string.error_name_not_informed)
            result = false
        } else {
            name?.error = null
        }

        if (TextUtils.isEmpty(lastname?.text.toString())) {
            lastname?.error = getString(R.string.error_lastname_not_informed)
            result = false
        } else {
            lastname?.error = null
        }

        if (hasDocument && cpf != null) {
            if (TextUtils.isEmpty(cpf?.text.toString())) {
                cpf?.error = getString(R.string.error_document_not_informed)
                result = false
            } else {
                cpf?.error = null
                if (Methods.isCPF(cpf?.text.toString())) {
                    cpf?.error = null
                } else {
                    cpf?.error = getString(R.string.error_invalid_document)
                    result = false
                }
            }
        }

        if (TextUtils.isEmpty(phone?.text.toString()) && cart != null && cart.isCanEditData) {
            phone?.error = getString(R.string.error_phone_not_informed)
            result = false
        } else if (Mask.unmask(phone?.text.toString()).length < 10 && cart != null && cart.isCanEditData) {
            //The value "10" represents a valid phone with the DDD (i.e 1199999999)
            if (Mask.unmask(phone?.text.toString()).length >= 8) {
                //The value "8" represents a valid phone without the DDD (i.e 99999999)
                phone?.error = getString(R.string.error_phone_without_ddd)
            } else {
                phone?.error = getString(R.string.error_phone_not_informed)
            }
            result = false
        } else {
            phone?.error = null
        }

        if (insertCompanyCheck?.isChecked == true) {
            if (companyDocument?.text.isNullOrEmpty()) {
                //Error company
                if (result)
                    // Company fields request focus only while result is still true, so focus goes
                    // to the first failing field, and only when no personal field failed.
                    companyDocument?.requestFocus()

                result = false
                companyDocument?.error = getString(R.string.error_cnpj_not_informed)
            } else {
                if (!Methods.isCNPJ(companyDocument?.text?.toString() ?: "")) {
                    //Error company invalid
                    if (result)
                        companyDocument?.requestFocus()

                    result = false
                    companyDocument?.error = getString(R.string.error_cnpj_not_valid)
                }
            }

            if (companyRealName?.text.isNullOrEmpty()) {
                if (result)
                    companyRealName?.requestFocus()

                result = false
                companyRealName?.error = getString(R.string.error_empty_company_real_name)
            }

            if (companyTradeMarkName?.text.isNullOrEmpty()) {
                if (result)
                    companyTradeMarkName?.requestFocus()

                result = false
                companyTradeMarkName?.error = getString(R.string.error_empty_company_trademark)
            }

            if (companyStateInscriptionCheckBox?.isChecked == false && companyStateInscription?.text.isNullOrEmpty()) {
                if (result)
                    companyStateInscription?.requestFocus()

                result = false
                companyStateInscription?.error = getString(R.string.checkout_error_empty_company_state_inscription)
            }
        }

        return result
    }

    fun addClientReturn(cart: Cart) {
        // Runs for every successful request. The cart is saved before anything reads it, and both
        // credit card slots in CardController are cleared.
        dismissLoadingDialog()

        var needWaitDocument = true
        if (hasDocument && cart.client != null && TextUtils.isEmpty(cart.client.document)) needWaitDocument = false

        cartManager?.saveCart(cart)

        CardController.getInstance().creditCard1 = null
        CardController.getInstance().creditCard2 = null

        // A toast is shown when the first message has text and its code is null or anything other
        // than 303.
        if (cart.messages != null && cart.messages.size > 0 && (cart.messages[0] as MibevelError).message != null && ((cart.messages[0] as MibevelError).code == null || (cart.messages[0] as MibevelError).code != 303)) {
            toast?.messages = cart.messages
            toast?.show()
        }

        // A client is complete with a name, a surname, a phone and, when required, a document. For
        // example, with hasDocument set and an empty cart document, needWaitDocument is false and
        // the else branch clears the form.
        if (cart.client !== null && needWaitDocument &&
                !TextUtils.isEmpty(cart.client.firstName) &&
                !TextUtils.isEmpty(cart.client.lastName) &&
                !TextUtils.isEmpty(cart.client.phone)) {

            // The form is shown from the cart only when there is no stored token; with a token,
            // populateInfo below fills it instead.
            if (client == null || TextUtils.isEmpty(client?.token)) {
                showSmallRegistrationForm(cart)
            }

            if (!authentication) {
                checkoutListener?.nextStep()
            } else {
                populateInfo()
                email?.dismissDropDown()
                checkoutListener?.updateSteps()
            }

            authentication = false
            if (cart.client !== null)
                cart.client?.let { ExternalApis.sendAddClient(it) }

        } else {
            // For an incomplete client the form is emptied and unlocked, the steps are refreshed,
            // and the phone watcher is matched to the cart's edit state.
            showSmallRegistrationForm(null)
            checkoutListener?.updateSteps()
            updatePhoneMask(cart)
        }
    }

    /**
     * This single callback instance serves every AddClient request sent from this fragment.
     */
    internal var cartReturn: CartCallback.CartReturn = object : CartCallback.CartReturn {
        override fun returnSuccess(result: Cart) {
            addClientReturn(result)
        }

        override fun returnError(error: MibevelError) {
            // Clearing the flag here means a later successful response goes to the next step
            // instead of refreshing.
            authentication = false
            dismissLoadingDialog()
            showError(error)
        }
    }

    /**
     * For a well-formed email that differs from lastEmail, this records the email through a new
     * MibevelAccountManager and sends an email-only AddClient. A malformed email only sets the
     * error and leaves lastEmail unchanged.
     */
    fun validateClient() {

        if (Patterns.EMAIL_ADDRESS.matcher(email?.text.toString()).matches()) {

            email?.error = null

            if (lastEmail.equals(email?.text.toString(), true)) return

            // lastEmail is updated before the request is sent, so repeated focus loss or IME
            // actions with the same text do not send it again.
            lastEmail = email?.text.toString()

            val addClient = AddClient()
            addClient.cartId = cartManager?.getCartId()
            addClient.email = email?.text.toString()

            val am = MibevelAccountManager(activity)
            am.addEmail(email?.text.toString())

            addClient(addClient)
        } else {
            email?.error = getString(R.string.error_invalid_email_format)
        }
    }
}
