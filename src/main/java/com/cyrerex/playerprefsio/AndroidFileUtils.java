/*
 * Reads, writes and names documents addressed by content URI strings through the Activity's
 * ContentResolver. Each method parses the string into a Uri and opens a stream or cursor. None of
 * them throws: failures come back as null or false and are logged under the PlayerPrefsIO tag.
 * Streams and cursors are closed in finally blocks. The methods share no state and can be called
 * in any order.
 */
package com.cyrerex.playerprefsio;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for reading/writing via content:// URIs.
 */
public final class AndroidFileUtils {

    private AndroidFileUtils() {}

    /**
     * Copies the whole stream into memory in 8 KB chunks. Returns null if an argument is null, the
     * resolver gives no stream, or any read fails. An empty document yields an empty array, so
     * callers can tell empty from failed.
     */
    public static byte[] readAllBytes(Activity activity, String uriString) {
        if (activity == null || uriString == null) return null;
        ContentResolver cr = activity.getContentResolver();
        Uri uri = Uri.parse(uriString);
        InputStream is = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            is = cr.openInputStream(uri);
            if (is == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
            return bos.toByteArray();
        } catch (Throwable t) {
            Log.e("PlayerPrefsIO", "readAllBytes failed: " + uriString, t);
            return null;
        } finally {
            // Errors while closing are swallowed so they cannot replace the return value already
            // chosen.
            if (is != null) { try { is.close(); } catch (Throwable ignored) {} }
        }
    }

    /**
     * Write the full byte array to the content Uri. Uses "wt" mode (truncate).
     */
    public static boolean writeAllBytes(Activity activity, String uriString, byte[] data) {
        if (activity == null || uriString == null || data == null) return false;
        ContentResolver cr = activity.getContentResolver();
        Uri uri = Uri.parse(uriString);
        OutputStream os = null;
        try {
            // "wt" truncates, so a payload shorter than the old content leaves none of the old
            // trailing bytes behind.
            os = cr.openOutputStream(uri, "wt");
            if (os == null) return false;
            os.write(data);
            os.flush();
            // Best-effort sync on FileOutputStream (real file FD).
            // For other providers, flush() is the best available.
            if (os instanceof FileOutputStream) {
                ((FileOutputStream) os).getFD().sync();
            }
            return true;
        } catch (Throwable t) {
            Log.e("PlayerPrefsIO", "writeAllBytes failed: " + uriString, t);
            return false;
        } finally {
            if (os != null) { try { os.close(); } catch (Throwable ignored) {} }
        }
    }

    /**
     * Asks the provider for DISPLAY_NAME first and returns it trimmed. A blank or missing name, or
     * a failed query, falls through to the document-id path; null is returned when neither yields
     * a name.
     */
    public static String getDisplayName(Activity activity, String uriString) {
        if (activity == null || uriString == null) return null;
        Uri uri = Uri.parse(uriString);
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (c != null && c.moveToFirst()) {
                int idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (idx >= 0) {
                    String name = c.getString(idx);
                    if (name != null && name.trim().length() > 0) return name.trim();
                }
            }
        } catch (Throwable t) {
            Log.w("PlayerPrefsIO", "query DISPLAY_NAME failed: " + uriString, t);
        } finally {
            if (c != null) { try { c.close(); } catch (Throwable ignored) {} }
        }

        // Fallback: take the last path segment of the document id (after '/' or ':')
        try {
            // getDocumentId throws for a URI that is not a document URI, and the catch below turns
            // that into a null result.
            String docId = DocumentsContract.getDocumentId(uri);
            if (docId != null && docId.length() > 0) {
                // Whichever separator occurs last wins. For a document id of
                // "primary:Download/prefs.xml" the '/' comes later, so "prefs.xml" is returned.
                int separator = Math.max(docId.lastIndexOf('/'), docId.lastIndexOf(':'));
                // If the separator is the final character, as in "primary:", nothing follows it,
                // so the whole id is returned.
                if (separator >= 0 && separator < docId.length() - 1) {
                    return docId.substring(separator + 1);
                }
                return docId;
            }
        } catch (Throwable ignored) {}

        return null;
    }
}
