// Stand-in for the phone's older media store, the ContentProvider of authority "media": image and
// video rows with _data and the bucket_display_name derived from it, in an in-memory SQLite table.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps image and video rows in one in-memory SQLite table and stamps each insert with the media
 * type its URI names; query and delete restrict the caller's selection to that type.
 */
public class MediaStoreStandIn extends ContentProvider {

	public static final String AUTHORITY = MediaStore.AUTHORITY;

	private static final String TABLE = "files";
	private static final String MEDIA_TYPE = MediaStore.Files.FileColumns.MEDIA_TYPE;
	private static final String DATA = MediaStore.MediaColumns.DATA;
	private static final String BUCKET = MediaStore.MediaColumns.BUCKET_DISPLAY_NAME;

	private static final int IMAGES = 1;
	private static final int VIDEO = 2;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
		MATCHER.addURI(AUTHORITY, "*/video/media", VIDEO);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ MEDIA_TYPE + " INTEGER NOT NULL, _data TEXT, _display_name TEXT, title TEXT, "
				+ "_size INTEGER, mime_type TEXT, orientation INTEGER, datetaken INTEGER, "
				+ "latitude REAL, longitude REAL, bucket_display_name TEXT)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put(MEDIA_TYPE, mediaType(uri));
		putBucket(row);
		long id = db.insertOrThrow(TABLE, null, row);
		Uri item = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(item, null);
		return item;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, selectionArgs, args);
		Cursor cursor = db.query(TABLE, projection, where, args.toArray(new String[0]), null,
				null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Any update throws here, unlike the platform's media store, which applies the new values
		// to the matching rows.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, selectionArgs, args);
		int count = db.delete(TABLE, where, args.toArray(new String[0]));
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Narrows the caller's selection to the uri's media type. The arguments for the whole clause
	 * are collected in args.
	 */
	private String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
		String where = MEDIA_TYPE + " = ?";
		args.add(String.valueOf(mediaType(uri)));
		if (selection != null && selection.trim().length() > 0) {
			where += " AND (" + selection + ")";
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
		}
		return where;
	}

	private static int mediaType(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return (match == IMAGES)
				? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
				: MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
	}

	/** The store names a row's bucket after the folder that holds its file. */
	private static void putBucket(ContentValues row) {
		if (row.containsKey(DATA)) {
			String data = row.getAsString(DATA);
			File parent = (data == null) ? null : new File(data).getParentFile();
			row.put(BUCKET, (parent == null) ? null : parent.getName());
		}
	}
}
