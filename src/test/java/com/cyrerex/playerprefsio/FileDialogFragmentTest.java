/*
 * Tests FileDialogFragment's start, picker and result cycle. pick starts it as the game would,
 * idles the main looper, reads the picker intent launched for result, answers it with a result
 * code and data, and idles again until the fragment reports finished. Outcomes are read from
 * static getters, so tearDown's reset keeps one test's result from leaking into the next.
 */
package com.cyrerex.playerprefsio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FileDialogFragmentTest extends DocumentStorageCase {

    private final Uri picked = Uri.parse(document("prefs.xml"));

    @After public void tearDown() {
        FileDialogFragment.reset();
    }

    /** Starts a pick as the game does and answers it as the device's picker would. */
    private void pick(String action, boolean saveMode, byte[] bytes, int resultCode, Intent data) {
        assertTrue(FileDialogFragment.start(activity, new Intent(action), saveMode, bytes));
        // Idling lets pending main-looper work run before the launched picker intent is read.
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        // The result goes back to the activity, which routes it to the fragment that started the
        // picker.
        shadowOf(activity).receiveResult(picker, resultCode, data);
        ShadowLooper.idleMainLooper();
        assertTrue(FileDialogFragment.isFinished());
    }

    @Test public void exportWritesBytesToPickedDocument() throws Exception {
        pick(Intent.ACTION_CREATE_DOCUMENT, true, PREFS, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked.toString(), FileDialogFragment.getUri());
        assertFalse(FileDialogFragment.isCancelled());
        // In save mode the bytes are written to the picked document and getWriteOk reports
        // success.
        assertTrue(FileDialogFragment.getWriteOk());
        assertArrayEquals(PREFS, Files.readAllBytes(new File(folder, "prefs.xml").toPath()));
    }

    @Test public void importHandsBackPickedDocument() {
        pick(Intent.ACTION_OPEN_DOCUMENT, false, null, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked.toString(), FileDialogFragment.getUri());
        assertFalse(FileDialogFragment.isCancelled());
        // Open mode writes nothing, so getWriteOk stays false.
        assertFalse(FileDialogFragment.getWriteOk());
    }

    @Test public void secondStartWhileRunningIsRefused() {
        assertTrue(FileDialogFragment.start(activity, new Intent(Intent.ACTION_OPEN_DOCUMENT), false, null));
        // A second start before the first pick has finished is refused.
        assertFalse(FileDialogFragment.start(activity, new Intent(Intent.ACTION_OPEN_DOCUMENT), false, null));
    }

    @Test public void cancelledPickReportsNoUri() {
        // RESULT_CANCELED counts as cancelled even with a URI in the data.
        pick(Intent.ACTION_CREATE_DOCUMENT, true, PREFS, Activity.RESULT_CANCELED, new Intent().setData(picked));
        assertTrue(FileDialogFragment.isCancelled());
        assertNull(FileDialogFragment.getUri());
        assertFalse(FileDialogFragment.getWriteOk());
        FileDialogFragment.reset();

        // RESULT_OK with no data intent also counts as cancelled.
        pick(Intent.ACTION_CREATE_DOCUMENT, true, PREFS, Activity.RESULT_OK, null);
        assertTrue(FileDialogFragment.isCancelled());
        assertNull(FileDialogFragment.getUri());
        assertFalse(FileDialogFragment.getWriteOk());
        // Neither cancelled export wrote the file.
        assertFalse(new File(folder, "prefs.xml").exists());
    }

    @Test public void finishRemovesFragmentAndAllowsNextStart() {
        pick(Intent.ACTION_OPEN_DOCUMENT, false, null, Activity.RESULT_OK, new Intent().setData(picked));
        // Finishing removes the fragment tagged PlayerPrefsIO, and a new start succeeds without
        // reset.
        assertNull(activity.getFragmentManager().findFragmentByTag("PlayerPrefsIO"));
        assertTrue(FileDialogFragment.start(activity, new Intent(Intent.ACTION_OPEN_DOCUMENT), false, null));
    }
}
