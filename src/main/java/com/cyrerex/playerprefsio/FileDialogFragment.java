/*
 * Runs one file-picker round trip for callers that cannot receive activity results themselves;
 * instead they poll static flags. start() clears the shared state and attaches a new headless
 * instance carrying the intent and optional bytes. onCreate launches the picker, and
 * onActivityResult optionally writes the bytes. finishWith then publishes the result and detaches
 * the fragment. sRunning allows only one dialog at a time. Callers poll isFinished() and then read
 * getUri(), isCancelled() and getWriteOk(); reset() clears the result.
 */
package com.cyrerex.playerprefsio;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

/**
 * Headless fragment attached to the host Activity through FragmentManager. It launches
 * the file picker and receives onActivityResult for its own request code; the outcome is
 * published through static state that can be polled (isFinished(), getUri(), ...).
 *
 * In save mode (if a byte array was given via start()) the bytes are written to the
 * picked Uri directly on the UI thread.
 */
public class FileDialogFragment extends Fragment {

    private static final String TAG = "PlayerPrefsIO";
    public static final int REQUEST_CODE = 51731;

    /**
     * Static volatile fields hold the single in-flight result, so a poller on another thread sees
     * updates without locking.
     */
    private static volatile boolean sRunning = false;
    private static volatile boolean sFinished = false;
    private static volatile String  sUri = null;
    private static volatile boolean sCancelled = false;
    private static volatile boolean sWriteOk = false;

    private Intent requestIntent;
    private byte[] pendingBytes;
    private boolean saveMode;

    /**
     * Attach the fragment and launch the picker. Returns false if already running or Activity invalid.
     *
     * @param activity host Activity
     * @param intent   picker intent to launch
     * @param saveMode true if the picked Uri should receive bytesToWrite
     * @param bytesToWrite bytes to write after picked (only used when saveMode)
     */
    public static boolean start(final Activity activity, final Intent intent, boolean saveMode, byte[] bytesToWrite) {
        if (activity == null || intent == null || activity.isFinishing()) return false;
        if (sRunning) return false;
        sRunning = true;
        sFinished = false;
        sUri = null;
        sCancelled = false;
        sWriteOk = false;

        try {
            FileDialogFragment f = new FileDialogFragment();
            f.requestIntent = intent;
            f.pendingBytes = bytesToWrite;
            f.saveMode = saveMode;
            // commitAllowingStateLoss lets the attach proceed even after the activity has saved
            // its state, where commit() would throw.
            activity.getFragmentManager().beginTransaction().add(f, TAG).commitAllowingStateLoss();
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "attach FileDialogFragment failed", t);
            // Clearing sRunning on attach failure lets a later start() try again.
            reset();
            return false;
        }
    }

    public static boolean isFinished() { return sFinished; }
    public static String  getUri() { return sUri; }
    public static boolean isCancelled() { return sCancelled; }
    public static boolean getWriteOk() { return sWriteOk; }

    public static void reset() {
        sRunning = false;
        sFinished = false;
        sUri = null;
        sCancelled = false;
        sWriteOk = false;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance created without start(), such as one the framework recreated, has no intent.
        // It reports a cancellation instead of opening a picker.
        if (requestIntent == null) {
            finishWith(null, true, false);
            return;
        }
        try {
            startActivityForResult(requestIntent, REQUEST_CODE);
        } catch (Throwable t) {
            Log.e(TAG, "startActivityForResult failed", t);
            finishWith(null, true, false);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes go to the default handling untouched.
        if (requestCode != REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Anything but RESULT_OK with data, including data that carries no Uri, ends as a
        // cancellation.
        Uri uri = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;

        boolean writeOk = false;
        // writeOk stays false outside save mode or without bytes, so it only has meaning when
        // bytes were supplied to start().
        if (uri != null && saveMode && pendingBytes != null) {
            writeOk = AndroidFileUtils.writeAllBytes(getActivity(), uri.toString(), pendingBytes);
        }

        Log.i(TAG, "file dialog result: uri=" + uri + ", cancelled=" + (uri == null) + ", writeOk=" + writeOk);
        finishWith(uri != null ? uri.toString() : null, uri == null, writeOk);
    }

    /**
     * Result fields are assigned before sFinished, so a poller that sees isFinished() true also
     * sees the matching uri and flags. Clearing sRunning lets the next start() proceed, and
     * dropping the bytes and intent releases them.
     */
    private void finishWith(String uri, boolean cancelled, boolean writeOk) {
        sUri = uri;
        sCancelled = cancelled;
        sWriteOk = writeOk;
        sFinished = true;
        sRunning = false;
        pendingBytes = null;
        requestIntent = null;
        try {
            // Removal is skipped when the fragment is no longer attached, and its errors are
            // ignored, because the result is already published.
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } catch (Throwable ignored) {
        }
    }
}
