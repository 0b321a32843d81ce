package com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_code_share;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.belrovik.onetouch.R;
import com.belrovik.onetouch.common.model.apiresponse.ScanQRCodeEventResponse;
import com.belrovik.onetouch.common.utils.APIService;
import com.belrovik.onetouch.common.utils.FragmentFactory;
import com.belrovik.onetouch.common.utils.FragmentHelper;
import com.belrovik.onetouch.common.utils.GALogger;
import com.belrovik.onetouch.common.utils.OnStatusChangedListener;
import com.belrovik.onetouch.main._AbstractMainFragment;
import com.belrovik.onetouch.main.profile.profile_upper.profile_view_function.qr_scanner_event.EventListFragment;

import java.io.IOException;
import java.util.List;

/**
 * Reads a QR code from the camera preview. In event mode (the QR scanner section) the text is sent
 * to the event scan API and the result opens in EventListFragment, tagged "EventListFragment" so
 * the event screens can find it. Otherwise (opened from the profile QR page) a code made by
 * QRCodeShowFragment opens that colleague's profile and a web address opens in
 * QRCodeWebViewFragment.
 *
 * The camera runs only while the fragment is resumed, not hidden and its preview surface exists,
 * and frames are decoded one at a time on a background thread until a code is read.
 */
public class QRCodeScanFragment extends _AbstractMainFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    static final String MYCARD_MARKER = "MYCARD_=";
    static final int REQUEST_CAMERA_PERMISSION = 16;

    SurfaceView sv_preview;

    Camera camera;
    boolean hasSurface = false;
    boolean resumed = false;
    /**
     * True while frames are being asked for. It is cleared once a code is read, so only one
     * result is handled until scanning restarts.
     */
    boolean scanning = false;
    boolean permissionRequested = false;

    HandlerThread decodeThread;
    Handler decodeHandler;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    QRCodeReader reader = new QRCodeReader();

    public static FragmentFactory getFragmentFactory(final boolean isEvent) {
        return new FragmentFactory() {
            @Override
            public Fragment getFragment() {
                return create(0, isEvent);
            }
        };
    }

    public static Fragment newInstance(int section) {
        return create(section, false);
    }

    private static Fragment create(int section, boolean isEvent) {
        QRCodeScanFragment fragment = new QRCodeScanFragment();
        Bundle args = new Bundle();
        args.putInt("section", section);
        args.putBoolean("isEvent", isEvent);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isEvent() {
        return getArguments().getBoolean("isEvent");
    }

    @Override
    protected int getSectionForUpdateUI() {
        return getArguments().getInt("section");
    }

    @Override
    protected boolean isDetailPage() {
        // The event scanner is the top page of its section; from the profile it is a detail page.
        return !isEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.qrcode_scan_fragment, null);
        GALogger.logScreenName(getActivity(), isEvent() ? "QRScannerEvent" : "QRCodeScan");

        if (isEvent()) {
            setQREventPage(true); // hide top nav bar and show the qr top bar
            setQREventHideBackBtn(true); // hide the top qr bar back button
        }

        sv_preview = (SurfaceView) rootView.findViewById(R.id.qrcode_scan_preview);
        sv_preview.getHolder().addCallback(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (checkCameraPermission()) {
            updateCamera();
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        updateCamera();
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateCamera();
    }

    /**
     * Returns true when the camera may be used. Otherwise it asks for the permission once, and
     * onRequestPermissionsResult starts the camera once it is granted.
     */
    private boolean checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            }
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateCamera();
        }
    }

    /**
     * Opens or closes the camera to match the current state.
     */
    private void updateCamera() {
        boolean shouldRun = resumed && !isHidden() && hasSurface
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        if (shouldRun && camera == null) {
            startCamera();
        } else if (!shouldRun && camera != null) {
            stopCamera();
        }
    }

    private void startCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log("Camera.open failed: " + e);
            camera = null;
        }
        if (camera == null) {
            alert(getString(R.string.screens_qrcode_camera_error));
            return;
        }

        // The app runs in portrait, while camera frames come in landscape.
        camera.setDisplayOrientation(90);
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }

        try {
            camera.setPreviewDisplay(sv_preview.getHolder());
        } catch (IOException e) {
            Log("setPreviewDisplay failed: " + e);
        }
        camera.startPreview();

        decodeThread = new HandlerThread("QRCodeDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());

        scanning = true;
        requestFrame();
    }

    private void stopCamera() {
        scanning = false;
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    /**
     * Starts reading again after a result has been dealt with on this page.
     */
    private void restartScanning() {
        if (camera != null && !scanning) {
            scanning = true;
            requestFrame();
        }
    }

    private void requestFrame() {
        if (camera != null && scanning) {
            camera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (data == null || decodeHandler == null || !scanning) {
            requestFrame();
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!scanning) {
                            return;
                        }
                        if (text == null) {
                            requestFrame();
                        } else {
                            scanning = false;
                            handleResult(text);
                        }
                    }
                });
            }
        });
    }

    /**
     * Decodes one NV21 preview frame. Returns null when no QR code is found in it.
     */
    private String decode(byte[] data, int width, int height) {
        if (data.length < width * height) {
            return null;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decode(bitmap);
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void handleResult(String text) {
        if (isEvent()) {
            scanQRCodeEvent(text);
        } else if (text.contains(MYCARD_MARKER)) {
            // The code ends with the marker and the colleague's card id.
            String mycard = text.substring(text.lastIndexOf(MYCARD_MARKER) + MYCARD_MARKER.length()).trim();
            gotoUserByQRCode(mycard);
        } else if (text.startsWith("http://") || text.startsWith("https://")) {
            Fragment fragment = QRCodeWebViewFragment.newInstance(getArguments().getInt("section"), text);
            FragmentHelper.startChildFragment(getActivity(), fragment);
        } else {
            alert(text, new OnStatusChangedListener() {
                @Override
                public void OnSuccess(Object obj) {
                    restartScanning();
                }
            });
        }
    }

    private void scanQRCodeEvent(final String qrCode) {
        APIService.scanQRCodeEvent(this, new APIService.VolleyCallback() {
            @Override
            public void onResponse(Object result, String message) {
                closeLoadingDialog();
                ScanQRCodeEventResponse response = (ScanQRCodeEventResponse) result;
                FragmentHelper.startChildFragment(getActivity(), EventListFragment.newInstance(qrCode, response), "EventListFragment");
            }

            @Override
            public void onError(String message, int errorCode) {
                closeLoadingDialog();
                if (errorCode == 103) {
                    showLoginExpired();
                    return;
                }
                alert(message, new OnStatusChangedListener() {
                    @Override
                    public void OnSuccess(Object obj) {
                        restartScanning();
                    }
                });
            }

            @Override
            public void onRequestStart() {
                showLoadingDialog();
            }
        }, getToken(), getUserCode(), qrCode, 0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        updateCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        updateCamera();
    }
}
