// Stand-in for androidx core's FileProvider: it shares files of the app's cache folders as
// content://<authority>/<root>/<path> URIs, root "cache" or "external_cache", and serves them
// read-only to the viewer the app starts.
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {

    private static File[] roots(Context context) {
        return new File[]{context.getCacheDir(), context.getExternalCacheDir()};
    }

    private static final String[] ROOT_NAMES = {"cache", "external_cache"};

    public static Uri getUriForFile(Context context, String authority, File file) {
        // Roots are fixed to the cache and external cache here; androidx FileProvider takes them
        // from the paths XML in the provider's meta-data.
        File[] roots = roots(context);
        try {
            String path = file.getCanonicalPath();
            for (int i = 0; i < roots.length; i++) {
                if (roots[i] == null) {
                    continue;
                }
                String root = roots[i].getCanonicalPath() + File.separator;
                if (path.startsWith(root)) {
                    return new Uri.Builder().scheme("content").authority(authority)
                            .appendPath(ROOT_NAMES[i]).appendEncodedPath(Uri.encode(path.substring(root.length()), "/")).build();
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private File getFile(Uri uri) throws FileNotFoundException {
        String rootName = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        File[] roots = roots(getContext());
        for (int i = 0; i < roots.length; i++) {
            if (ROOT_NAMES[i].equals(rootName) && roots[i] != null) {
                File file = new File(roots[i], uri.getPath().substring(rootName.length() + 2));
                try {
                    if (file.getCanonicalPath().startsWith(roots[i].getCanonicalPath() + File.separator)) {
                        return file;
                    }
                } catch (IOException e) {
                    break;
                }
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode is ignored and the file always opened read-only; androidx opens it in the
        // requested mode.
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFile(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // androidx deletes the file here and returns 1 or 0; this stub throws.
        throw new UnsupportedOperationException("No external deletes");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }
}
