// Stand-in for the device's MediaStore and media scanner, which Robolectric lacks. Set up for the
// "media" authority, it indexes the real files under a folder in SQLite when a scan broadcast with a
// file: Uri names it, and answers the Files, Video, Audio and Images queries from that index.
package mediastore;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Arrays;

public class MediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // SQLiteDatabase.create(null) opens an in-memory database, so the index begins empty with
        // every provider and keeps nothing, unlike the device's MediaStore, which persists.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE file (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, title TEXT, mime_type TEXT,"
                + " _size INTEGER, date_added INTEGER, media_type INTEGER)");
        db.execSQL("CREATE VIEW images AS SELECT * FROM file WHERE media_type = " + FileColumns.MEDIA_TYPE_IMAGE);
        db.execSQL("CREATE VIEW audio AS SELECT * FROM file WHERE media_type = " + FileColumns.MEDIA_TYPE_AUDIO);
        db.execSQL("CREATE VIEW video AS SELECT * FROM file WHERE media_type = " + FileColumns.MEDIA_TYPE_VIDEO);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /** Indexes a file, or every file below a folder. */
    private void scan(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                scan(child);
            }
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, file.getPath());
        values.put(FileColumns.TITLE, dot < 0 ? name : name.substring(0, dot));
        values.put(FileColumns.MIME_TYPE, mime);
        values.put(FileColumns.SIZE, file.length());
        values.put(FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        // image/, audio/ and video/ give MEDIA_TYPE_IMAGE (1), _AUDIO (2) and _VIDEO (3); the rest _NONE (0).
        values.put(FileColumns.MEDIA_TYPE, mime == null ? FileColumns.MEDIA_TYPE_NONE
                : Arrays.asList("image", "audio", "video").indexOf(mime.substring(0, mime.indexOf('/'))) + 1);
        db.insertWithOnConflict("file", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/file, .../video/media, .../audio/media, .../images/media: the second
        // segment names the table or view. The sort order may end with "limit N".
        return db.query(uri.getPathSegments().get(1), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert gives null here, and delete and update report 0 rows, unlike MediaStore, which
        // changes its index.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
