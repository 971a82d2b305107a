/*
 * Example: plays the hosts that do not run here, in the order a game uses the plug-in. It stands in
 * for the game's C# script, which calls the plug-in's static methods with the game's activity, and
 * for the device's picker, which answers FileDialogFragment with a document of the stand-in storage
 * in stubs/. Start it with: mvn -q test -Dtest=PlayerPrefsIOExample -Dprefs=PATH
 */
package com.cyrerex.playerprefsio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.DocumentsContract;

import devicestorage.FolderDocumentsProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayerPrefsIOExample {

    private static final String AUTHORITY = "com.android.externalstorage.documents";

    @Test public void run() throws Exception {
        String prefs = System.getProperty("prefs");
        if (prefs == null) {
            System.out.println("Start: mvn -q test -Dtest=PlayerPrefsIOExample -Dprefs=PATH_TO_PLAYERPREFS_XML");
            return;
        }
        File prefsFile = new File(prefs);
        byte[] bytes = Files.readAllBytes(prefsFile.toPath());

        // The game's activity, and the device's document storage over a new empty folder.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FolderDocumentsProvider storage = Robolectric.setupContentProvider(FolderDocumentsProvider.class, AUTHORITY);
        storage.folder = Files.createTempDirectory("documents").toFile();

        // Export, as the C# script does; the picker answers with a new document named after PATH.
        Intent create = new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType("text/xml").putExtra(Intent.EXTRA_TITLE, prefsFile.getName());
        FileDialogFragment.start(activity, create, true, bytes);
        Uri document = DocumentsContract.buildDocumentUri(AUTHORITY, prefsFile.getName());
        pick(activity, document);
        System.out.println("export: uri=" + FileDialogFragment.getUri() + " cancelled=" + FileDialogFragment.isCancelled()
                + " writeOk=" + FileDialogFragment.getWriteOk());
        FileDialogFragment.reset();

        // Import: the picker answers with the exported document.
        Intent open = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        FileDialogFragment.start(activity, open, false, null);
        pick(activity, document);
        String uri = FileDialogFragment.getUri();
        byte[] read = AndroidFileUtils.readAllBytes(activity, uri);
        System.out.println("import: uri=" + uri + " name=" + AndroidFileUtils.getDisplayName(activity, uri)
                + " length=" + (read == null ? "null" : read.length) + " sameBytes=" + Arrays.equals(read, bytes));
        FileDialogFragment.reset();

        System.out.println("restart: mode=" + AppRestarter.restart(activity, 500));
    }

    /** The device's picker: answers the launched picker intent with the document, then polls. */
    private static void pick(Activity activity, Uri document) {
        ShadowLooper.idleMainLooper();
        Intent picker = shadowOf(activity).peekNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        while (!FileDialogFragment.isFinished()) ShadowLooper.idleMainLooper();
    }
}
