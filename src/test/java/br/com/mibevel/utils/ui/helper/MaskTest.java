/*
 * Checks that a Mask watcher with pattern ###.###.###-## formats the digits 12345678901 as
 * 123.456.789-01, and that Mask.unmask gives back the bare digits.
 */
package br.com.mibevel.utils.ui.helper;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.mibevel.AppTestBase;

public class MaskTest extends AppTestBase {

    @Test
    public void typedDigitsTakeTheMaskAndUnmaskBack() {
        EditText cpf = new EditText(RuntimeEnvironment.getApplication());
        cpf.addTextChangedListener(Mask.create("###.###.###-##", cpf));

        cpf.setText("12345678901");

        assertEquals("123.456.789-01", cpf.getText().toString());
        assertEquals("12345678901", Mask.unmask(cpf.getText().toString()));
    }
}
