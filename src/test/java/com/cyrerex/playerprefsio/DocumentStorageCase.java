/*
 * Before each test, builds an activity, a new empty temporary folder, and a
 * FolderDocumentsProvider registered under AUTHORITY that serves that folder.
 */
package com.cyrerex.playerprefsio;

import android.app.Activity;
import android.provider.DocumentsContract;

import devicestorage.FolderDocumentsProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

/** The game's activity and the stand-in document storage over a new empty folder. */
public abstract class DocumentStorageCase {

    static final String AUTHORITY = "test.documents";
    static final byte[] PREFS = "<map><int name=\"level\" value=\"7\" /></map>".getBytes(StandardCharsets.UTF_8);

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Activity activity;
    File folder;

    @Before public void setUpStorage() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        folder = tmp.newFolder();
        // The folder is set on the registered instance, so it can only be assigned after
        // setupContentProvider returns.
        Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY).folder = folder;
    }

    static String document(String name) {
        // The name becomes the document id, so "a/b" names the file b inside subfolder a of
        // folder.
        return DocumentsContract.buildDocumentUri(AUTHORITY, name).toString();
    }
}
