/*
 * Stands in for the media store during the editor tests. Tests set dataColumn and albumArt before
 * an action to decide what the app reads, and afterwards inspect deleted and inserted to see what
 * it asked for. Updates and types are not modelled.
 */
package mobi.rennovik.itag;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/** The host's media store, as far as the tests need it: it records what the app asks of it. */
public class FakeMediaStore extends ContentProvider {
    /**
     * The one value every query returns, whatever URI is asked for.
     */
    String dataColumn;
    /**
     * When null, openFile fails, which the app treats as having no album art.
     */
    File albumArt;
    final List<String> deleted = new ArrayList<String>();
    final List<ContentValues> inserted = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Each query returns exactly one row whatever the URI or selection. MatrixCursor rejects a
        // row whose length differs from the column count, so callers must ask for one column.
        MatrixCursor c = new MatrixCursor(projection);
        c.addRow(new Object[] {dataColumn});
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (albumArt == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(albumArt, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int delete(Uri uri, String where, String[] args) {
        // Each delete is recorded as the URI, a space and the where clause.
        deleted.add(uri + " " + where);
        // Always reports one row deleted.
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Values are kept in call order, so index 0 is the first insert.
        inserted.add(values);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
