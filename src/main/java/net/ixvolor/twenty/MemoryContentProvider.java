package net.ixvolor.twenty;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves the screenshot held in memory (PNG bytes) to the app that a share is sent to.
 */
public class MemoryContentProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://net.ixvolor.twenty.share/screenshot.png");

	/** The shared image, or null when there is none. */
	public static byte[] fileData = null;

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * The bytes are written to a file first, since a reader of a pipe may race its writer.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Read once into a local so that a clear of the field after the null check cannot null the
		// bytes being written.
		byte[] data = fileData;
		if (data == null) {
			throw new FileNotFoundException("no shared image");
		}
		// Every open rewrites the same cache file with the current bytes, so readers always get
		// the latest image.
		File file = new File(getContext().getCacheDir(), "share.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
		} catch (IOException e) {
			// openFile may only throw FileNotFoundException, so a write failure is rethrown as
			// one.
			throw new FileNotFoundException(e.getMessage());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every uri is answered as PNG; this provider serves nothing else.
		return "image/png";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
