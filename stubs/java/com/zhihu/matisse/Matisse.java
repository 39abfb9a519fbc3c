// Stand-in for Matisse (the media picker library is not served): it asks Android's own picker for
// one file of the chosen types and reads the picked file back from the result.
package com.zhihu.matisse;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** The app's resolver, kept from the last picker asked for, to read a picked content Uri. */
    private static ContentResolver contentResolver;
    private final Fragment fragment;

    private Matisse(Fragment fragment) {
        this.fragment = fragment;
        contentResolver = fragment.getContext().getApplicationContext().getContentResolver();
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(fragment, mimeTypes);
    }

    public static List<Uri> obtainResult(Intent data) {
        return data.getData() == null ? Collections.<Uri>emptyList() : Collections.singletonList(data.getData());
    }

    /**
     * The picked file's path: a file Uri's own path, else the media store's path of a content Uri.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : obtainResult(data)) {
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
                continue;
            }
            Cursor cursor = contentResolver.query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) continue;
            if (cursor.moveToFirst()) paths.add(cursor.getString(0));
            cursor.close();
        }
        return paths;
    }

    public static boolean obtainOriginalState(Intent data) {
        return false;
    }
}
