/*
 * Stand-in for the device's document storage, which does not run here: a ContentProvider serving
 * the files of one folder as content://AUTHORITY/document/FILENAME documents, as a device's
 * document provider names them. It holds only what the plug-in reaches through ContentResolver:
 * query answers DISPLAY_NAME with the file's name, and openFile opens the file in the mode asked
 * ("r", "wt"). The rest of ContentProvider's abstract methods do nothing.
 */
package devicestorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

public class FolderDocumentsProvider extends ContentProvider {

    /** The folder whose files are the documents; set once the provider is registered. */
    public File folder;

    private File file(Uri uri) {
        return new File(folder, DocumentsContract.getDocumentId(uri));
    }

    @Override public boolean onCreate() { return true; }

    @Override public Cursor query(Uri uri, String[] projection, String selection,
                                  String[] selectionArgs, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        File f = file(uri);
        if (f.exists()) c.addRow(new Object[]{f.getName()});
        return c;
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
