/*
 * Tests AndroidFileUtils reading, writing and naming documents by URI string, against the provider
 * DocumentStorageCase registers over a temporary folder. Tests either prepare a file in folder and
 * go through the utility, or go through the utility and inspect the file, so each direction meets
 * real bytes on disk. Failures show as null or false, not as exceptions.
 */
package com.cyrerex.playerprefsio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidFileUtilsTest extends DocumentStorageCase {

    @Test public void readsDocumentBytes() throws Exception {
        Files.write(new File(folder, "prefs.xml").toPath(), PREFS);
        assertArrayEquals(PREFS, AndroidFileUtils.readAllBytes(activity, document("prefs.xml")));
    }

    @Test public void writesBytesToDocument() throws Exception {
        assertTrue(AndroidFileUtils.writeAllBytes(activity, document("prefs.xml"), PREFS));
        assertArrayEquals(PREFS, Files.readAllBytes(new File(folder, "prefs.xml").toPath()));
    }

    @Test public void namesDocumentFromProvider() throws Exception {
        Files.write(new File(folder, "prefs.xml").toPath(), PREFS);
        assertEquals("prefs.xml", AndroidFileUtils.getDisplayName(activity, document("prefs.xml")));
    }

    @Test public void emptyDocumentReadsAsEmptyArray() throws Exception {
        File empty = tmp.newFile();
        assertArrayEquals(new byte[0], AndroidFileUtils.readAllBytes(activity, Uri.fromFile(empty).toString()));
    }

    @Test public void missingDocumentOrNullArgumentFails() {
        assertNull(AndroidFileUtils.readAllBytes(activity, document("missing.xml")));
        // The id points into a subfolder that does not exist, so opening it for writing fails.
        assertFalse(AndroidFileUtils.writeAllBytes(activity, document("no-folder/prefs.xml"), PREFS));
        assertNull(AndroidFileUtils.readAllBytes(activity, null));
        assertFalse(AndroidFileUtils.writeAllBytes(activity, document("prefs.xml"), null));
        // Neither failed write may leave a file behind.
        assertFalse(new File(folder, "prefs.xml").exists());
    }

    @Test public void shorterPayloadLeavesNoOldBytes() throws Exception {
        assertTrue(AndroidFileUtils.writeAllBytes(activity, document("prefs.xml"), PREFS));
        assertTrue(AndroidFileUtils.writeAllBytes(activity, document("prefs.xml"), "<map />".getBytes(StandardCharsets.UTF_8)));
        // Exact equality proves the second write truncated the longer first payload.
        assertEquals("<map />", new String(Files.readAllBytes(new File(folder, "prefs.xml").toPath()), StandardCharsets.UTF_8));
    }

    @Test public void documentIdNamesDocumentWhereProviderGivesNoName() throws Exception {
        // No provider is registered for this authority, so the name comes from the document id:
        // the text after the last slash, or the whole id when it has no slash.
        String noProvider = "com.android.externalstorage.documents";
        assertEquals("prefs.xml", AndroidFileUtils.getDisplayName(activity,
                DocumentsContract.buildDocumentUri(noProvider, "primary:Download/prefs.xml").toString()));
        assertEquals("primary:", AndroidFileUtils.getDisplayName(activity,
                DocumentsContract.buildDocumentUri(noProvider, "primary:").toString()));
        // The provider's name of a file named " " is blank, so the id decides, untrimmed.
        assertTrue(new File(folder, " ").createNewFile());
        assertEquals(" ", AndroidFileUtils.getDisplayName(activity, document(" ")));
        // A URI carrying no document id gives null.
        assertNull(AndroidFileUtils.getDisplayName(activity, "content://" + noProvider + "/tree"));
    }
}
