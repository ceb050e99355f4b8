// Stand-in for the device's media library (the platform's MediaStore provider, authority "media"),
// which is host code, not the app's: songs, albums, artists, album art and images over SQLite,
// filled by scanFolder from the tags of the audio files.
package hostmedia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;

/**
 * Serves media uris of the form media/<volume>/<path> from one SQLite database: a matched uri
 * picks a row of SOURCES, queries read that row's table or view, writes go to its table, and an id
 * at the end of the uri narrows the selection to that row. Before a song is inserted or updated,
 * its artist and album names are turned into ids through the artist_ids and album_ids tables, and
 * the albums and artists views group by those ids. scanFolder walks a folder and inserts each
 * readable file's tags through the content resolver, which reaches insert here, and the unique
 * _data column makes it skip a file the library already holds. openFile is not overridden, so
 * opening an album art or media uri as a stream fails, unlike the platform MediaStore, which opens
 * them.
 */
public class MediaLibraryProvider extends ContentProvider {

    /** Per uri path under the volume: the table or view read, the table written, the id column. */
    private static final String[][] SOURCES = {
            {"audio/media", "audio", "audio_meta", "_id"},
            {"audio/albums", "albums", "albums", "_id"},
            {"audio/artists", "artists", "artists", "_id"},
            {"audio/albumart", "album_art", "album_art", "album_id"},
            {"images/media", "images", "images", "_id"},
    };

    /** Source i matches as 2i for the whole list and 2i+1 for one row (.../id). */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < SOURCES.length; i++) {
            MATCHER.addURI("media", "*/" + SOURCES[i][0], 2 * i);
            MATCHER.addURI("media", "*/" + SOURCES[i][0] + "/#", 2 * i + 1);
        }
    }

    private static final String[] SCHEMA = {
            "CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                    + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER,"
                    + " _size INTEGER, date_added INTEGER, year INTEGER, track INTEGER, is_music INTEGER DEFAULT 1,"
                    + " is_ringtone INTEGER DEFAULT 0)",
            "CREATE TABLE artist_ids (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE album_ids (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT)",
            "CREATE VIEW audio AS SELECT *, lower(title) AS title_key, lower(artist) AS artist_key,"
                    + " lower(album) AS album_key FROM audio_meta",
            "CREATE VIEW albums AS SELECT album_id AS _id, album, lower(album) AS album_key, MAX(artist) AS artist,"
                    + " COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear, album_art._data AS album_art"
                    + " FROM audio_meta LEFT JOIN album_art USING (album_id) GROUP BY album_id",
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, lower(artist) AS artist_key,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                    + " FROM audio_meta GROUP BY artist_id",
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "external.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : SCHEMA)
                    db.execSQL(statement);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // There is one schema version: nothing to upgrade from.
            }
        };
        return true;
    }

    /**
     * Adds every audio file under dir (and its folders) that jaudiotagger can read and the library
     * does not hold yet, from its tags; returns how many were added.
     */
    public static int scanFolder(Context context, File dir) {
        int added = 0;
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                added += scanFolder(context, file);
                continue;
            }
            AudioFile audio;
            try {
                audio = AudioFileIO.read(file);
            } catch (Exception notAudio) {
                continue;
            }
            Tag tag = audio.getTagOrCreateDefault();
            String name = file.getName();
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("title", tag.getFirst(FieldKey.TITLE).isEmpty() ? name.substring(0, name.lastIndexOf('.')) : tag.getFirst(FieldKey.TITLE));
            values.put("artist", tag.getFirst(FieldKey.ARTIST).isEmpty() ? MediaStore.UNKNOWN_STRING : tag.getFirst(FieldKey.ARTIST));
            values.put("album", tag.getFirst(FieldKey.ALBUM).isEmpty() ? dir.getName() : tag.getFirst(FieldKey.ALBUM));
            values.put("year", leadingNumber(tag.getFirst(FieldKey.YEAR)));
            values.put("track", leadingNumber(tag.getFirst(FieldKey.TRACK)));
            values.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
            values.put("_size", file.length());
            values.put("date_added", file.lastModified() / 1000);
            if (context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) != null)
                added++;
        }
        return added;
    }

    /** The number a tag value starts with ("2001-05-01" gives 2001, "7/12" gives 7), or 0. */
    private static int leadingNumber(String value) {
        String digits = value.replaceFirst("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] source = source(uri);
        Cursor cursor = helper.getReadableDatabase().query(source[1], projection, selection(uri, source, selection),
                selectionArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] source = source(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        assignIds(db, source, values);
        long id = db.insertWithOnConflict(source[2], null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1)
            return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] source = source(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        assignIds(db, source, values);
        int count = db.update(source[2], values, selection(uri, source, selection), selectionArgs(uri, selectionArgs));
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] source = source(uri);
        int count = helper.getWritableDatabase().delete(source[2], selection(uri, source, selection), selectionArgs(uri, selectionArgs));
        if (count > 0)
            getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Android's MediaStore provider gives a MIME type for its audio and image uris, but this stub
     * gives null for every uri.
     */
    @Override
    public String getType(Uri uri) {
        // The rows are not typed: nothing resolves these uris by type.
        return null;
    }

    private static String[] source(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH)
            throw new IllegalArgumentException("Unknown URI " + uri);
        return SOURCES[code / 2];
    }

    /** The selection, narrowed to the row whose id ends the uri when it names one. */
    private static String selection(Uri uri, String[] source, String selection) {
        if (MATCHER.match(uri) % 2 == 0)
            return selection;
        return (TextUtils.isEmpty(selection) ? "" : "(" + selection + ") AND ") + source[3] + "=?";
    }

    /** The selection's arguments, then the id that ends the uri when it names one. */
    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (MATCHER.match(uri) % 2 == 0)
            return selectionArgs;
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
    }

    /** A song's artist and album ids follow its artist and album names: one id per distinct name. */
    private static void assignIds(SQLiteDatabase db, String[] source, ContentValues values) {
        if (source != SOURCES[0])
            return;
        if (values.containsKey("artist"))
            values.put("artist_id", idFor(db, "artist_ids", values.getAsString("artist")));
        if (values.containsKey("album"))
            values.put("album_id", idFor(db, "album_ids", values.getAsString("album")));
    }

    private static long idFor(SQLiteDatabase db, String table, String name) {
        ContentValues row = new ContentValues();
        row.put("name", name);
        db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
        return DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE name=?", new String[] {name});
    }
}
