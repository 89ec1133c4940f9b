package br.com.mibevel.base;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.mibevel.base.utils.ClientUtil;
import br.com.mibevel.clientpresenter.ClientCallback;
import br.com.mibevel.clientpresenter.ClientService;
import br.com.mibevel.provider.model.ClientData;
import br.com.mibevel.provider.model.MibevelError;
import br.com.mibevel.provider.model.RegisterClientBody;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Edits the logged-in client's name and phone. The other data of the client is sent unchanged.
 */
public class EditClientActivity extends MibevelBaseActivity {
    private EditText firstName;
    private EditText lastName;
    private EditText phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_edit_profile);

        ClientData client = ClientUtil.getClient(this);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        TextView email = new TextView(this);
        email.setText(client.getEmail());
        content.addView(email, fullWidth());

        firstName = addField(content, R.string.layout_first_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, client.getFirstName());
        lastName = addField(content, R.string.layout_last_name, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS, client.getLastName());
        phone = addField(content, R.string.layout_phone, InputType.TYPE_CLASS_PHONE, client.getPhone());

        Button save = new Button(this);
        save.setText(R.string.label_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        content.addView(save, fullWidth());

        setContentView(content);
    }

    private EditText addField(LinearLayout content, int hint, int inputType, String value) {
        EditText field = new EditText(this);
        field.setId(hint);
        field.setHint(hint);
        field.setInputType(inputType);
        field.setSingleLine(true);
        field.setText(value);
        content.addView(field, fullWidth());
        return field;
    }

    private LinearLayout.LayoutParams fullWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private boolean check() {
        boolean ok = true;
        if (TextUtils.isEmpty(firstName.getText().toString().trim())) {
            firstName.setError(getString(R.string.error_name_not_informed));
            ok = false;
        }
        if (TextUtils.isEmpty(lastName.getText().toString().trim())) {
            lastName.setError(getString(R.string.error_lastname_not_informed));
            ok = false;
        }
        if (TextUtils.isEmpty(phone.getText().toString().trim())) {
            phone.setError(getString(R.string.error_phone_not_informed));
            ok = false;
        }
        return ok;
    }

    private void save() {
        if (!check()) return;

        ClientData client = ClientUtil.getClient(this);

        RegisterClientBody body = new RegisterClientBody();
        body.setToken(client.getToken());
        body.setEmail(client.getEmail());
        body.setDocument(client.getDocument());
        body.setDocumentType(client.getDocumentType());
        body.setGender(client.getGender());
        body.setBirthDate(client.getBirthDate());
        body.setFirstName(firstName.getText().toString().trim());
        body.setLastName(lastName.getText().toString().trim());
        body.setPhone(phone.getText().toString().replaceAll("[^0-9]", ""));

        showLoadingDialog();
        ClientService.getInstance(this).updateClientData(body, new ClientCallback.ClientReturn() {
            @Override
            public void returnSuccess(@NotNull ClientData result) {
                dismissLoadingDialog();
                ClientUtil.saveClient(EditClientActivity.this, result);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void returnError(@NotNull MibevelError error) {
                dismissLoadingDialog();
                showError(error);
            }
        });
    }
}
