/*
 * Receives bitmaps from Picasso, shrinks them when a maximum size is set, and writes them as a
 * JPEG at quality 90 to path/name when external storage is writable. It then shows the bitmap in
 * the given ImageView. The constructors differ only in whether a scale type or a maximum size is
 * set; null and 0 mean leave as is. Placeholder and error drawables reach the view only when they
 * are not null.
 */
package br.com.galvonia;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picasso target that keeps the loaded bitmap as the file path/name (JPEG), so that later loads
 * and ImageActivity read it from there, and shows it in the view.
 */
public class MyImageTarget implements Target {

    private String path;
    private String name;
    private ImageView imageView;
    private ImageView.ScaleType scaleType;
    /**
     * Bound in pixels for both width and height; 0 turns resizing off.
     */
    private int maxSize;

    public MyImageTarget(String path, String name, ImageView imageView, int maxSize) {
        this(path, name, imageView, null, maxSize);
    }

    public MyImageTarget(String path, String name, ImageView imageView, ImageView.ScaleType scaleType) {
        this(path, name, imageView, scaleType, 0);
    }

    public MyImageTarget(String path, String name, ImageView imageView, ImageView.ScaleType scaleType, int maxSize) {
        this.path = path;
        this.name = name;
        this.imageView = imageView;
        this.scaleType = scaleType;
        this.maxSize = maxSize;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        // Only images larger than maxSize are shrunk; a maxSize of 0 keeps the size.
        if (maxSize > 0 && (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize)) {
            bitmap = Utils.resizeBitmap(bitmap, maxSize, maxSize);
        }
        if (Utils.isExternalStorageWritable()) {
            // mkdirs also creates any missing parent folders.
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                // An existing file of the same name is overwritten, so the latest load replaces
                // the stored copy.
                FileOutputStream out = new FileOutputStream(new File(dir, name));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            } catch (IOException e) {
                // A failed write is only logged; the image still reaches the view below.
                e.printStackTrace();
            }
        }
        // Without a scale type, the view keeps the one it already has.
        if (scaleType != null) {
            imageView.setScaleType(scaleType);
        }
        // The view gets the same, possibly resized, bitmap that was written to the file.
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        if (errorDrawable != null) {
            imageView.setImageDrawable(errorDrawable);
        }
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        if (placeHolderDrawable != null) {
            imageView.setImageDrawable(placeHolderDrawable);
        }
    }
}
