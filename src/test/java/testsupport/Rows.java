/*
 * An in-memory ContentProvider that can be registered under any authority, so code reading
 * contacts, call log, SMS or media gets back the rows a test inserted. Rows are grouped by exact
 * Uri and returned in insertion order. delete and update change nothing.
 */
package testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;

/** A device's content provider (contacts, call log, SMS, media) holding the rows inserted in it. */
public class Rows extends ContentProvider {
    /**
     * Keyed by the exact Uri, so a query only finds rows inserted under an equal Uri. Each
     * provider instance has its own map.
     */
    final Map<Uri, List<ContentValues>> rows = new HashMap<>();

    public static void install(String... authorities) {
        for (String authority : authorities) {
            // Creates one provider per authority, so rows inserted under one authority are not
            // visible under another.
            Robolectric.buildContentProvider(Rows.class).create(authority);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // An unknown Uri gives a cursor with no columns and no rows. Projection, selection, args
        // and order are ignored.
        List<ContentValues> list = rows.getOrDefault(uri, new ArrayList<>());
        Set<String> columns = new LinkedHashSet<>();
        // Columns are the union of all keys in first-seen order, and a row lacking a column gets
        // null there; rows {a=1} and {a=2,b=3} give columns a,b with rows (1,null) and (2,3).
        list.forEach(values -> columns.addAll(values.keySet()));
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues values : list) {
            cursor.addRow(columns.stream().map(values::get).toArray());
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.computeIfAbsent(uri, key -> new ArrayList<>()).add(values);
        // The returned Uri ends with the row count after the insert, so the first row under a Uri
        // gets /1 and the second /2.
        return Uri.withAppendedPath(uri, String.valueOf(rows.get(uri).size()));
    }

    /** The media scanner's call: it finds nothing to add. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return new Bundle();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
