/*
 * Covers what a logged-in client does from the profile screen; each test logs in first, then opens
 * the profile module and waits for its content. Addresses are added through a postal-code lookup,
 * loaded again after the backend was down, and opened for editing from a saved address passed as
 * JSON. The edit and password screens are reached by clicking their visible labels, and log-out
 * goes through the redirect evaluator and its confirmation dialog. findEditText locates a field by
 * the text it shows where no id is used.
 */
package br.com.mibevel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;

import org.junit.Test;

import backend.StoreBackend;
import br.com.mibevel.base.AddressClientActivity;
import br.com.mibevel.base.ChangePasswordActivity;
import br.com.mibevel.base.EditClientActivity;
import br.com.mibevel.base.ProfileActivity;
import br.com.mibevel.base.R;
import br.com.mibevel.controller.enumeration.ModuleName;
import br.com.mibevel.provider.model.ClientAddress;
import br.com.mibevel.provider.model.Redirect;
import br.com.mibevel.redirect.utils.RedirectEvaluator;
import br.com.mibevel.utils.base.ClientUtils;

/** Change password, profile and edit, addresses, log out, for a logged client. */
public class ProfileTest extends AccountTestBase {

    @Test
    public void profileShowsTheClientAndAnAddressFoundByPostalCodeIsAdded() {
        loggedIn("maria.souza@mail.example", "senha123");
        ProfileActivity profile = open(ModuleName.PROFILE, null, ProfileActivity.class);
        host.run(1500);
        String screen = host.describe(profile);
        assertTrue(screen, screen.contains("Olá, Maria") && screen.contains("Avenida Paulista"));

        click(profile, R.id.profile_address_add_item);
        AddressClientActivity address = host.runUntil(AddressClientActivity.class, 30000);
        type(address, R.id.postal_code, "99999999");
        host.run(1500);
        // An unknown postal code must leave the street empty, while a known one fills it in after
        // the wait.
        assertEquals("", ((EditText) address.findViewById(R.id.street_name)).getText().toString());
        type(address, R.id.postal_code, "20040020");
        host.run(1500);
        assertEquals("Avenida Rio Branco", ((EditText) address.findViewById(R.id.street_name)).getText().toString());
        type(address, R.id.street_number, "156");
        click(address, R.id.save_changes_button);
        assertTrue(address.isFinishing());

        // The profile is closed and opened again, so the new address has to come from a fresh load
        // and not from the screen that added it.
        profile.finish();
        ProfileActivity again = open(ModuleName.PROFILE, null, ProfileActivity.class);
        host.run(1500);
        assertTrue(host.describe(again), host.describe(again).contains("Avenida Rio Branco"));
    }

    @Test
    public void addressesThatFailedToLoadLoadWhenTheProfileComesBack() throws Exception {
        loggedIn("maria.souza@mail.example", "senha123");
        // The port is kept so the backend can be restarted where the app already points.
        int port = backend.port();
        backend.stop();
        ProfileActivity profile = open(ModuleName.PROFILE, null, ProfileActivity.class);
        host.run(1500);
        // Offline: no endless spinner; the add button stays at hand.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_address_loading).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_address_add_item).getVisibility());

        backend = StoreBackend.start(port);
        // Opening the edit screen and closing it brings the profile back to the foreground, the
        // moment at which the failed address load must be retried.
        clickText("Editar perfil");
        host.current().finish();
        host.run(1500);
        assertTrue(host.describe(profile), host.describe(profile).contains("Avenida Paulista"));
    }

    @Test
    public void anAddressWithARegionIdOpensForEditingWithoutAStateList() {
        loggedIn("maria.souza@mail.example", "senha123");
        ClientAddress saved = new ClientAddress();
        saved.setPostalCode("20040-020");
        saved.setStreet("Avenida Rio Branco");
        // The region is given only as an id; the screen must still open with the saved street
        // filled in.
        saved.setRegionId("RJ");
        Intent intent = new Intent(home, AddressClientActivity.class);
        intent.putExtra(AddressClientActivity.EXTRA_CLIENT_ADDRESS, new Gson().toJson(saved));
        intent.putExtra(AddressClientActivity.EXTRA_EDIT_ADDRESS, true);
        home.startActivity(intent);

        AddressClientActivity address = host.runUntil(AddressClientActivity.class, 30000);
        assertEquals("Avenida Rio Branco", ((EditText) address.findViewById(R.id.street_name)).getText().toString());
    }

    @Test
    public void editedNameIsSavedAndPasswordChangesWithTheMailedPin() throws Exception {
        loggedIn("maria.souza@mail.example", "senha123");
        open(ModuleName.PROFILE, null, ProfileActivity.class);
        clickText("Editar perfil");
        EditClientActivity edit = host.runUntil(EditClientActivity.class, 30000);
        assertNotNull(edit);
        // The first-name field is found by its current text, the client's first name, rather than
        // by id.
        EditText firstName = findEditText((android.view.ViewGroup) edit.getWindow().getDecorView(), "Maria");
        firstName.setText("Maria Clara");
        clickText("Salvar");
        // Saving updates the stored client at once, read back here through ClientUtils.
        assertEquals("Maria Clara", ClientUtils.get().getFirstName());

        open(ModuleName.PROFILE, null, ProfileActivity.class);
        clickText("Alterar senha");
        ChangePasswordActivity change = host.runUntil(ChangePasswordActivity.class, 30000);
        // The PIN is read as soon as this screen is up, with no send click before it.
        type(change, R.id.pin_code, lastPin("maria.souza@mail.example"));
        type(change, R.id.new_password, "outra123");
        type(change, R.id.confirm_new_password, "outra123");
        click(change, R.id.change_password_button);
        assertTrue(dialogTexts(), dialogTexts().contains("Senha alterada com sucesso!"));
    }

    @Test
    public void logOutForgetsTheClient() {
        loggedIn("maria.souza@mail.example", "senha123");
        // The redirect is evaluated directly on the current activity, and the test expects it to
        // ask for confirmation before logging out.
        RedirectEvaluator.INSTANCE.evaluate(host.current(), new Redirect(25), null, null);
        host.run(500);
        assertTrue(dialogTexts(), dialogTexts().contains("Deseja mesmo sair?"));
        clickText("Sair");
        assertFalse(ClientUtils.isLogged());
    }

    /**
     * Searches depth first: a direct EditText child whose text equals the given text is returned
     * at once, and each nested group is searched by recursion.
     */
    private static EditText findEditText(android.view.ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View child = group.getChildAt(i);
            if (child instanceof EditText && text.equals(((EditText) child).getText().toString())) return (EditText) child;
            if (child instanceof android.view.ViewGroup) {
                try {
                    // A subtree without a match throws, and the catch turns that into moving on to
                    // the next child, so the first match in child order wins.
                    return findEditText((android.view.ViewGroup) child, text);
                } catch (AssertionError notHere) {
                    // keep looking
                }
            }
        }
        // Reached only when no child or subtree matched, which is also how each recursive call
        // reports a miss to its caller.
        throw new AssertionError("no field holds " + text);
    }
}
