/*
 * Turns an incoming intent into file data in three steps: find the Uri the intent carries, get a
 * display name for it, and read its bytes.
 */
package com.bratatix.tools.firmwaredownloader.common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UriUtils {

    /**
     * The intent's data Uri, or EXTRA_STREAM when a SEND intent carries no data.
     */
    public static Uri GetIntentDataUri(Intent intent) {
        Uri uri = intent.getData();
        // ACTION_VIEW carries the file in the data Uri, while ACTION_SEND carries it in
        // EXTRA_STREAM. Any other action without data returns null.
        if (uri == null && Intent.ACTION_SEND.equals(intent.getAction())) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        return uri;
    }

    /**
     * content: the DISPLAY_NAME the provider gives. Other schemes: the last path part.
     */
    public static String GetUriName(Context context, Uri uri) {
        // When the query fails or finds no row, a content Uri returns null here instead of falling
        // back to the last path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }
        return uri.getLastPathSegment();
    }

    /**
     * Returns null when the Uri cannot be read.
     */
    public static byte[] ReadFileBytesFromUri(Context context, Uri uri) {
        try (InputStream is = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = is.read(buffer)) > 0) os.write(buffer, 0, count);
            return os.toByteArray();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
