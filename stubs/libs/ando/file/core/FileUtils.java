// Stand-in for FileOperator's FileUtils (ando.file.core), written from this app's callers: the
// extension of a Uri's file name, reading a Uri or a stream as UTF-8 text, creating and deleting
// a file.
package ando.file.core;

import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class FileUtils {
    private FileUtils() {
    }

    /** The extension (without the dot, lower case) of the Uri's file name, else of its MIME type. */
    public static String getExtension(Uri uri) {
        if (uri == null) return null;
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = FileOperator.getContext().getContentResolver()
                    .query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst()) name = c.getString(0);
            } catch (RuntimeException ignored) {
                // no display name: fall back to the path and the MIME type
            }
        }
        if (name == null) name = uri.getLastPathSegment();
        if (name != null && name.lastIndexOf('.') >= 0) {
            return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        }
        String type = FileOperator.getContext().getContentResolver().getType(uri);
        return type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
    }

    public static String readFileText(Uri uri) {
        if (uri == null) return null;
        try {
            InputStream in = FileOperator.getContext().getContentResolver().openInputStream(uri);
            return in == null ? null : readFileText(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** Reads the stream to its end as UTF-8 and closes it; null when it can't be read. */
    public static String readFileText(InputStream inputStream) {
        try (InputStream in = inputStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Creates dir/name (and dir); an existing file is replaced when overwrite is set, else kept. */
    public static File createFile(String filePath, String fileName, boolean overwrite) {
        File dir = new File(filePath);
        if (!dir.exists() && !dir.mkdirs()) return null;
        File file = new File(dir, fileName);
        try {
            if (file.exists()) {
                if (!overwrite) return file;
                if (!file.delete()) return null;
            }
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }
}
