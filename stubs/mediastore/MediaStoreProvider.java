// Stand-in for the device's media store (the MediaStore content provider, authority "media"),
// which Robolectric does not have. A plain provider over SQLite: one row per file in the table
// "files", with a view per media kind ("images", "audio", "video") that the MediaStore uris read:
//   content://media/external/images/media[/ID]   content://media/external/audio/media[/ID]
//   content://media/external/video/media[/ID]    content://media/external/file[/ID]
// Queries take the callers' own projection, selection and sort order. insert, update, delete and
// openFile work on those rows; inserting fills the columns a device derives from the path
// (bucket, relative path, names, mime type, dates, size, media metadata). Like a device whose
// storage is watched by the media provider, every query first syncs the table with the files under
// the external storage (Android/ and hidden folders left out): new files get a row, changed ones
// are refreshed and rows of removed files go. Thumbnail and album-art uris answer with no data, so
// callers fall back to the full file. Not declared in the manifest: tests and the start command
// register it for authority "media", as the device has it.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";
    public static final int MEDIA_TYPE_NONE = 0;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_AUDIO = 2;
    public static final int MEDIA_TYPE_VIDEO = 3;

    private static final String[] KIND_VIEWS = {"files", "images", "audio", "video"};
    private static final String[] KIND_DIRS = {"Download/", "Pictures/", "Music/", "Movies/"};
    private static final String[] KIND_TYPES = {"file", "image", "audio", "video"};
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] pairs = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
                "webp", "image/webp", "bmp", "image/bmp", "heic", "image/heic",
                "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr",
                "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm",
                "mov", "video/quicktime"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    /** A parsed media uri: its kind (index into KIND_VIEWS, 0 = all files) and its row id, or -1. */
    private static class Target {
        int kind;
        long id = -1;
        boolean noData;
    }

    private static Target parse(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (!AUTHORITY.equals(uri.getAuthority()) || seg.size() < 2 || !seg.get(0).startsWith("external")) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        Target t = new Target();
        int idAt;
        if ("file".equals(seg.get(1))) {
            idAt = 2;
        } else {
            t.kind = "images".equals(seg.get(1)) ? MEDIA_TYPE_IMAGE : "audio".equals(seg.get(1)) ? MEDIA_TYPE_AUDIO : "video".equals(seg.get(1)) ? MEDIA_TYPE_VIDEO : -1;
            if (t.kind < 0 || seg.size() < 3) {
                throw new IllegalArgumentException("Unknown uri " + uri);
            }
            // Thumbnails and album art are not kept.
            t.noData = "thumbnails".equals(seg.get(2)) || "albumart".equals(seg.get(2));
            if (!t.noData && !"media".equals(seg.get(2))) {
                throw new IllegalArgumentException("Unknown uri " + uri);
            }
            idAt = 3;
        }
        if (seg.size() > idAt) {
            t.id = Long.parseLong(seg.get(idAt));
        }
        return t;
    }

    /** The uri's own selection, narrowed to its kind and, with an id, to that row. */
    private static String where(Target t, String selection) {
        String w = selection == null || selection.trim().isEmpty() ? null : "(" + selection + ")";
        if (t.kind > 0) {
            w = (w == null ? "" : w + " AND ") + "media_type = " + t.kind;
        }
        if (t.id >= 0) {
            w = (w == null ? "" : w + " AND ") + "_id = " + t.id;
        }
        return w;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = parse(uri);
        if (t.noData) {
            return new MatrixCursor(projection != null ? projection : new String[]{"_id", "_data"});
        }
        syncWithStorage();
        String w = t.id >= 0 ? where(t, selection) : selection;
        Cursor cursor = helper.getReadableDatabase().query(KIND_VIEWS[t.kind], projection, w, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        Target t = parse(uri);
        if (t.noData) {
            return null;
        }
        if (t.id < 0) {
            return "vnd.android.cursor.dir/" + KIND_TYPES[t.kind];
        }
        try (Cursor c = helper.getReadableDatabase().query("files", new String[]{"mime_type"}, where(t, null), null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = parse(uri);
        if (t.id >= 0 || t.noData) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        String data = v.getAsString("_data");
        if (data == null) {
            // Scoped-storage inserts give a display name and a folder under the storage root.
            String name = v.getAsString("_display_name");
            if (name == null) {
                throw new IllegalArgumentException("Insert needs _data or _display_name");
            }
            String rel = v.getAsString("relative_path");
            data = new File(new File(Environment.getExternalStorageDirectory(), rel != null ? rel : KIND_DIRS[t.kind]), name).getAbsolutePath();
        }
        File file = new File(data);
        // The file is made with its row, as the device reserves it for the caller to write.
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        v.remove("relative_path");
        fillFromFile(v, file, t.kind);
        SQLiteDatabase db = helper.getWritableDatabase();
        long id;
        // One row per file: a path that already has one gets the new values on that row.
        try (Cursor c = db.query("files", new String[]{"_id"}, "_data = ?", new String[]{file.getAbsolutePath()}, null, null, null)) {
            id = c.moveToFirst() ? c.getLong(0) : -1;
        }
        if (id >= 0) {
            db.update("files", v, "_id = ?", new String[]{String.valueOf(id)});
        } else {
            id = db.insert("files", null, v);
        }
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(t.kind == 0 ? uri : dirUri(t.kind), id);
    }

    private static Uri dirUri(int kind) {
        return Uri.parse("content://media/external/" + KIND_VIEWS[kind] + "/media");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        int count = helper.getWritableDatabase().update("files", values, where(t, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /** Deletes the rows and their files, as the device does. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = parse(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String w = where(t, selection);
        try (Cursor c = db.query("files", new String[]{"_data"}, w, selectionArgs, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(0) != null) {
                    new File(c.getString(0)).delete();
                }
            }
        }
        int count = db.delete("files", w, selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Target t = parse(uri);
        if (t.noData || t.id < 0) {
            throw new FileNotFoundException("No file for " + uri);
        }
        String data = null;
        try (Cursor c = helper.getReadableDatabase().query("files", new String[]{"_data"}, where(t, null), null, null, null, null)) {
            if (c.moveToFirst()) {
                data = c.getString(0);
            }
        }
        if (data == null) {
            throw new FileNotFoundException("No row for " + uri);
        }
        File file = new File(data);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Fills the columns the device derives from a file's path and contents, keeping the values
     * the caller gave. kind is the uri's media kind; 0 takes it from the mime type.
     */
    private static void fillFromFile(ContentValues v, File file, int kind) {
        File root = Environment.getExternalStorageDirectory();
        File parent = file.getParentFile();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String title = dot > 0 ? name.substring(0, dot) : name;
        v.put("_data", file.getAbsolutePath());
        putIfAbsent(v, "_display_name", name);
        putIfAbsent(v, "title", title);
        putIfAbsent(v, "title_key", v.getAsString("title").toLowerCase(Locale.ROOT));
        putIfAbsent(v, "mime_type", dot > 0 ? MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT)) : null);
        String mime = v.getAsString("mime_type");
        if (kind == 0) {
            kind = mime == null ? MEDIA_TYPE_NONE : mime.startsWith("image/") ? MEDIA_TYPE_IMAGE : mime.startsWith("audio/") ? MEDIA_TYPE_AUDIO : mime.startsWith("video/") ? MEDIA_TYPE_VIDEO : MEDIA_TYPE_NONE;
        }
        putIfAbsent(v, "media_type", kind);
        // The bucket is the folder: its id is the hash of its lower-case path, as on the device.
        putIfAbsent(v, "bucket_id", (long) parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
        putIfAbsent(v, "bucket_display_name", parent.getName());
        String rootPath = root.getAbsolutePath() + File.separator;
        String parentPath = parent.getAbsolutePath() + File.separator;
        if (parentPath.startsWith(rootPath)) {
            v.put("relative_path", parentPath.substring(rootPath.length()));
        }
        putIfAbsent(v, "volume_name", "external_primary");
        long now = System.currentTimeMillis();
        long modified = file.exists() ? file.lastModified() : now;
        putIfAbsent(v, "date_added", now / 1000);
        v.put("date_modified", modified / 1000);
        putIfAbsent(v, "datetaken", modified);
        v.put("_size", file.length());
        putIfAbsent(v, "is_music", kind == MEDIA_TYPE_AUDIO ? 1 : 0);
        putIfAbsent(v, "is_pending", 0);
        readMetadata(v, file, kind, parent.getName());
    }

    /** Media facts read from the file itself; each one the caller already gave is kept. */
    private static void readMetadata(ContentValues v, File file, int kind, String folderName) {
        if (kind == MEDIA_TYPE_IMAGE && file.length() > 0) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), o);
            if (o.outWidth > 0) {
                putIfAbsent(v, "width", o.outWidth);
                putIfAbsent(v, "height", o.outHeight);
            }
        } else if ((kind == MEDIA_TYPE_AUDIO || kind == MEDIA_TYPE_VIDEO) && file.length() > 0) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getAbsolutePath());
                putNumber(v, "duration", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                putIfAbsent(v, "artist", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                putIfAbsent(v, "album", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                if (kind == MEDIA_TYPE_VIDEO) {
                    putNumber(v, "width", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    putNumber(v, "height", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                }
            } catch (RuntimeException e) {
                // Not a playable file: it keeps no media facts, as on the device.
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (v.getAsInteger("width") != null && v.getAsInteger("height") != null) {
            putIfAbsent(v, "resolution", v.getAsInteger("width") + "x" + v.getAsInteger("height"));
        }
        if (kind == MEDIA_TYPE_AUDIO) {
            putIfAbsent(v, "artist", "<unknown>");
            // Untagged songs are grouped by their folder, as the device does.
            putIfAbsent(v, "album", folderName);
            putIfAbsent(v, "album_id", (long) (v.getAsString("album").hashCode() & 0x7fffffff));
        }
    }

    private static void putNumber(ContentValues v, String key, String value) {
        if (value != null && !v.containsKey(key)) {
            try {
                v.put(key, Long.parseLong(value.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private static void putIfAbsent(ContentValues v, String key, Object value) {
        if (v.get(key) != null || value == null) {
            return;
        }
        if (value instanceof String) {
            v.put(key, (String) value);
        } else if (value instanceof Long) {
            v.put(key, (Long) value);
        } else {
            v.put(key, (Integer) value);
        }
    }

    /**
     * Brings the table in line with the external storage: a row for each new file, fresh size,
     * date and media facts for each changed one, and no row for a file that is gone. Rows outside
     * the storage are left alone.
     */
    private synchronized void syncWithStorage() {
        File root = Environment.getExternalStorageDirectory();
        if (root == null || !root.isDirectory()) {
            return;
        }
        String rootPath = root.getAbsolutePath() + File.separator;
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String, long[]> rows = new HashMap<>();
        try (Cursor c = db.query("files", new String[]{"_id", "_data", "_size", "date_modified", "media_type"}, null, null, null, null, null)) {
            while (c.moveToNext()) {
                if (c.getString(1) != null) {
                    rows.put(c.getString(1), new long[]{c.getLong(0), c.getLong(2), c.getLong(3), c.getLong(4)});
                }
            }
        }
        List<File> files = new ArrayList<>();
        collect(root, new File(root, "Android"), files);
        db.beginTransaction();
        try {
            for (File file : files) {
                long[] row = rows.remove(file.getAbsolutePath());
                if (row == null) {
                    ContentValues v = new ContentValues();
                    fillFromFile(v, file, 0);
                    db.insert("files", null, v);
                } else if (row[1] != file.length() || row[2] != file.lastModified() / 1000) {
                    ContentValues v = new ContentValues();
                    readMetadata(v, file, (int) row[3], file.getParentFile().getName());
                    v.remove("artist");
                    v.remove("album");
                    v.remove("album_id");
                    v.put("_size", file.length());
                    v.put("date_modified", file.lastModified() / 1000);
                    db.update("files", v, "_id = ?", new String[]{String.valueOf(row[0])});
                }
            }
            for (Map.Entry<String, long[]> gone : rows.entrySet()) {
                if (gone.getKey().startsWith(rootPath) && !new File(gone.getKey()).exists()) {
                    db.delete("files", "_id = ?", new String[]{String.valueOf(gone.getValue()[0])});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void collect(File dir, File skip, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.getName().startsWith(".") || child.equals(skip)) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, skip, out);
            } else {
                out.add(child);
            }
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "media_store.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " title TEXT, title_key TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, _size INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER,"
                    + " bucket_display_name TEXT, relative_path TEXT, volume_name TEXT, duration INTEGER,"
                    + " width INTEGER, height INTEGER, resolution TEXT, orientation INTEGER DEFAULT 0,"
                    + " artist TEXT, album TEXT, album_id INTEGER, is_music INTEGER DEFAULT 0,"
                    + " is_pending INTEGER DEFAULT 0)");
            for (int kind = 1; kind < KIND_VIEWS.length; kind++) {
                db.execSQL("CREATE VIEW " + KIND_VIEWS[kind] + " AS SELECT * FROM files WHERE media_type = " + kind);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
