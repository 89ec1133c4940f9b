/*
 * Runs the search screen's barcode path: the store setting and camera permission make the reader
 * option available. Results are fed back with receiveResult as the scanner would return them, and
 * each code is looked up by EAN.
 */
package br.com.mibevel.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.mibevel.base.R;
import br.com.mibevel.base.search.presentation.search.SearchActivity;
import br.com.mibevel.base.widget.MibevelBarCodeScanner;
import br.com.mibevel.provider.enumeration.ConfigurationEnum;

/**
 * The code reader opens the scanner, which without a camera closes with no result; a code the
 * scanner hands back is searched by EAN: an unknown one says no product was found, a known one
 * opens its product.
 */
public class EanSearchTest extends CatalogTestBase {

    @Test
    public void searchesTheScannedCodeByEan() {
        // The reader option appears only with this store setting on.
        setStoreConfig(ConfigurationEnum.UseBarCodeScanner, true);
        // Permission is granted up front, so pressing the reader does not stop at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        host.run(300);
        shadowOf(host.current()).clickMenuItem(R.id.menu_item_search);
        SearchActivity search = runUntilNew(SearchActivity.class, null, 10000);
        assertNotNull(search);

        click(search, "Ler código de barras");
        host.run(1000);
        // With no camera the scanner closes with a toast and the search screen stays current.
        assertEquals("Câmera indisponível.", ShadowToast.getTextOfLatestToast());
        assertEquals(search, host.current());

        // The intent names the scanner as the activity whose result is delivered.
        Intent scan = new Intent(search, MibevelBarCodeScanner.class);
        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ean", "7890000000000"));
        host.run(1500);
        Dialog notFound = ShadowDialog.getLatestDialog();
        assertTrue(notFound != null && notFound.isShowing());
        // An unknown code shows a not-found dialog, which is dismissed before the next code.
        assertTrue(host.describe(search), find(notFound.getWindow().getDecorView(), "Nenhum produto encontrado") != null);
        notFound.dismiss();

        shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("ean", "7891000800201"));
        Activity product = null;
        // Runs up to 100 × 100 ms until a screen other than search is current.
        for (int i = 0; i < 100 && (product = host.current()) == search; i++) host.run(100);
        String screen = waitFor(product, "Mochila Escolar", 10000);
        assertTrue(screen, product != search && screen.contains("Mochila Escolar"));
    }
}
