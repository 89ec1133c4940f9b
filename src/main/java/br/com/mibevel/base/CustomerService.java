/*
 * Builds the contact list once in onCreate from the cached store preference, with an empty-state
 * view when there is no contact. A tap on a row goes to openContact. openContact asks
 * createContactIntent for an Intent matching the contact's type and starts it. A toast appears
 * when no installed app can handle it. The list is not rebuilt on resume, so changes to the cached
 * preference appear only when the screen is created again.
 */
package br.com.mibevel.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.mibevel.base.utils.ToolbarActivityHelper;
import br.com.mibevel.provider.model.Contact;
import br.com.mibevel.provider.model.StorePreference;
import br.com.mibevel.service.singleton.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * The call-center page: the store preference's Contacts, each with its title, value and
 * description. A tap opens the contact in the app made for its type: the dialer, an e-mail app,
 * WhatsApp or Skype.
 */
public class CustomerService extends ToolbarActivityHelper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);

        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.screen_name_customer_service);

        List<Contact> contacts = getContacts();

        RecyclerView list = findViewById(R.id.customer_service_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // The adapter keeps this same list; it is not copied.
        list.setAdapter(new ContactAdapter(contacts));

        // The empty view and the list are decided from the same list, so exactly one of them has
        // content to show.
        findViewById(R.id.customer_service_empty).setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private List<Contact> getContacts() {
        StorePreference storePreference = new Cache().getStorePreference();
        // A missing preference or contact list becomes an empty list, so the adapter and the empty
        // check below never see null.
        if (storePreference == null || storePreference.getContacts() == null) return new ArrayList<>();
        return storePreference.getContacts();
    }

    private void openContact(Contact contact) {
        Intent intent = createContactIntent(contact);
        // A null intent means an empty value or an unhandled type, and the tap then does nothing.
        if (intent == null) return;

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Shown when the device has no app for the intent, such as no dialer or no e-mail
            // client.
            Toast.makeText(this, R.string.error_message_no_app_for_contact, Toast.LENGTH_SHORT).show();
        }
    }

    @Nullable
    private Intent createContactIntent(Contact contact) {
        String value = contact.getValue();
        // An empty value gives no intent, whatever the contact's type.
        if (TextUtils.isEmpty(value)) return null;

        switch (contact.getType()) {
            case Contact.ContactType.Phone:
                // Only digits and '+' are kept. For example, "+55 (11) 3456-7890" becomes
                // "tel:+551134567890". ACTION_DIAL only fills in the dialer and does not place the
                // call.
                return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value.replaceAll("[^0-9+]", "")));
            case Contact.ContactType.Email:
                // The value is used unchanged as the mailto address.
                return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + value));
            case Contact.ContactType.Whatsapp:
                // A number without the country code is taken as Brazilian.
                String phone = value.replaceAll("[^0-9]", "");
                // For example, "(11) 91234-5678" has 11 digits, "11912345678", and becomes
                // "5511912345678". A value that already has 12 or more digits is left as it is.
                if (phone.length() <= 11) phone = "55" + phone;
                return new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=" + phone));
            case Contact.ContactType.Skype:
                // The "?call" query asks the Skype app to start a call to the value.
                return new Intent(Intent.ACTION_VIEW, Uri.parse("skype:" + value + "?call"));
            default:
                // Any other type gives null, so its row shows but does nothing when tapped.
                return null;
        }
    }

    private class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.Holder> {
        private final List<Contact> contacts;

        ContactAdapter(List<Contact> contacts) {
            this.contacts = contacts;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_customer_service_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            final Contact contact = contacts.get(position);

            holder.title.setText(contact.getTitle());
            holder.value.setText(contact.getValue());
            holder.description.setText(contact.getDescription());
            // Visibility is set both ways because a recycled holder may still carry the previous
            // row's setting.
            holder.description.setVisibility(TextUtils.isEmpty(contact.getDescription()) ? View.GONE : View.VISIBLE);

            // The listener is set again on each bind, so it always refers to the contact at this
            // position and not to one from a recycled row.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openContact(contact);
                }
            });
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Looks up the three text views once per inflated row, so binding does not search the view
         * tree again.
         */
        class Holder extends RecyclerView.ViewHolder {
            final TextView title;
            final TextView value;
            final TextView description;

            Holder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.customer_service_contact_title);
                value = itemView.findViewById(R.id.customer_service_contact_value);
                description = itemView.findViewById(R.id.customer_service_contact_description);
            }
        }
    }
}
