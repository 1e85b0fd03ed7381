/*
 * Writes a bitmap as a PNG into the app's cache directory and returns a content URI for that same
 * file through FileProvider. The setters return the instance so calls can be chained. Both save
 * and loadUri rebuild the path from the current fileName, so the name must not change between the
 * two calls, and save must run first for the URI to point at written data.
 */
package dordarel.com.peinados.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver {

    private String fileName = "image.png";
    private Context context;
    private boolean external = false;



    public ImageSaver(Context context) {
        this.context = context;

    }

    public ImageSaver setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public ImageSaver setExternal(boolean external) {
        this.external = external;
        return this;
    }

    public void save(Bitmap bitmapImage) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(createFile());
            // PNG is lossless, so compress ignores the quality value 80.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 80, fos);
            Log.d("PEINADOS", "creada");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so it is released even when compress or file
            // creation throws.
            try {
                if (fos != null)
                    fos.close();
            } catch (
                    IOException ioex) {
                Log.d("PEINADOS", "error ioex");
                ioex.printStackTrace();

            }
        }
    }

    private File createFile() {
        File file = new File(context.getCacheDir(), fileName);
        if (file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public Uri loadUri() {
        File file = new File(context.getCacheDir(), fileName);
        return FileProvider.getUriForFile(context, "dordarel.com.peinados.fileprovider", file);
    }
}
