/*
 * Stand-in for the device's media store (authority "media"), for running the app under
 * Robolectric, which has none. Starting a camera intent whose EXTRA_OUTPUT is a file:// URI has
 * the system scan that file (MediaStore.scanFile: call(method "scan_file", arg the file's path))
 * and hand the camera the content URI it answers (Bundle extra Intent.EXTRA_STREAM). It keeps
 * the scanned files and answers from them: a file scanned again keeps its URI, which is
 * content://media/external/file/<id>, and opening that URI opens the file, as the camera does to
 * write the photo.
 */
package cn.miritix.stubs.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class MediaStoreProvider extends ContentProvider {

	public static final String AUTHORITY = MediaStore.AUTHORITY;

	/** The scanned files' paths; a file's id is its place here plus one. */
	private final ArrayList<String> mFiles = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			throw new UnsupportedOperationException("Unsupported call: " + method);
		}
		if (!mFiles.contains(arg)) {
			mFiles.add(arg);
		}
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM,
				MediaStore.Files.getContentUri("external", mFiles.indexOf(arg) + 1));
		return result;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int id = (int) ContentUris.parseId(uri);
		if (id < 1 || id > mFiles.size()) {
			throw new FileNotFoundException("No file for " + uri);
		}
		return ParcelFileDescriptor.open(new File(mFiles.get(id - 1)), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
