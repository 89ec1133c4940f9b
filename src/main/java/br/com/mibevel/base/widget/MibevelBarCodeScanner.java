/*
 * The camera and the surface can come up in either order. onResume opens the camera and
 * surfaceCreated marks the surface ready, and whichever runs second calls startPreview, which
 * sends every preview frame to onPreviewFrame. Each frame is decoded with the one
 * MultiFormatReader set up in onCreate. The first success releases the camera, sets the result and
 * finishes. onPause gives back any open camera, so a later onResume opens it again.
 */
package br.com.mibevel.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import br.com.mibevel.base.R;
import br.com.mibevel.utils.ui.MibevelBaseActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a product bar code with the camera: the preview frames (NV21, landscape) are decoded with
 * ZXing as EAN/UPC codes, and the first code read is returned as the "ean" extra with RESULT_OK.
 * Without a camera, or when it cannot be opened, the screen says so and closes with no result.
 */
public class MibevelBarCodeScanner extends MibevelBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_EAN = "ean";

    /**
     * One reader holds the EAN/UPC hints and is reused for every frame; decode resets it after
     * each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder holder;
    /**
     * This is true between surfaceCreated and surfaceDestroyed. onResume checks it so the preview
     * only starts on a surface that exists.
     */
    private boolean surfaceReady = false;
    /**
     * The camera is open from onResume until releaseCamera, and null while paused or after a code
     * has been read.
     */
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_code_scanner);
        setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.layout_scan_barcode);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // With these hints, only these four retail formats are tried on each frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(
                BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        reader.setHints(hints);

        holder = ((SurfaceView) findViewById(R.id.bar_code_scanner_preview)).getHolder();
        holder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // when there is none. It throws when the camera cannot be opened, which is caught
            // below and treated the same as null.
            camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
        } catch (RuntimeException e) {
            camera = null;
        }

        if (camera == null) {
            Toast.makeText(this, R.string.catalog_bar_code_no_camera, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // When the surface already exists, as on a return from pause, the preview starts here;
        // otherwise surfaceCreated starts it.
        if (surfaceReady) startPreview();
    }

    @Override
    protected void onPause() {
        // The camera is given back on every pause, and onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read for each frame so that width and height match the buffer held
        // in data.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String code = decode(data, size.width, size.height);

        if (code != null) {
            // Releasing first clears the preview callback, so no later frame can set a second
            // result.
            releaseCamera();
            setResult(Activity.RESULT_OK, new Intent().putExtra(EXTRA_EAN, code));
            finish();
        }
    }

    private void startPreview() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Continuous focus is set only when the camera lists it; otherwise the camera's
            // default focus mode stays.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Toast.makeText(this, R.string.catalog_bar_code_no_camera, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void releaseCamera() {
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * The text of the bar code in the frame's luminance plane, or null when none is found.
     */
    private String decode(byte[] nv21, int width, int height) {
        // Only the Y plane is read: in NV21 the first width*height bytes are luminance, e.g.
        // 307200 bytes for a 640x480 frame. The crop covers the whole frame, not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset runs whether or not this frame decoded, so every frame starts from a clean
            // reader.
            reader.reset();
        }
    }
}
