/*
 * Shared helpers and constants for the app: time spans in milliseconds, ad slot selection,
 * dialogs, date display, bitmap scaling, version comparison and a local image cache. The image
 * helpers keep downloaded pictures as name.jpg files in per-type folders on external storage.
 * getImageFullPath chooses the folder, the load methods show the stored file when present, and
 * otherwise download through Picasso into a MyImageTarget. deleteImage removes an entry from that
 * folder, so the next load downloads the image again.
 */
package br.com.galvonia;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    /**
     * Spans in milliseconds: 1800000 is 30 × 60 × 1000.
     */
    public static final Long TIME_MS_HALF_HOUR = 1800000L;
    public static final Long TIME_MS_ONE_HOUR = 3600000L;
    public static final Long TIME_MS_ONE_DAY = 86400000L; //86400000 millis in 1 day
    public static final Long TIME_MS_ONE_WEEK = 604800000L;

    /**
     * Selector codes for getAdmobId, not ad unit IDs; the IDs come from string resources.
     */
    public static final int ADMOB_ID_INTERSTITIAL_START_APP = 5;
    public static final int ADMOB_ID_BANNER_PROFILE = 6;
    public static final int ADMOB_ID_BANNER_USER_POSTS = 7;
    public static final int ADMOB_ID_REWARDED_VIDEO_NEW_POST = 8;
    public static final int ADMOB_ID_REWARDED_VIDEO_NEW_CHAT = 9;

    public static final String APP_FILE = "GalvoNia";
    public static final String POSTS_FOLDER = "GalvoNia Posts";
    public static final String PROFILES_FOLDER = "GalvoNia Profiles";
    public static final String CHATS_FOLDER = "GalvoNia Chats";

    /**
     * Type codes for getImageFullPath; any other value selects the app's root folder.
     */
    public static final int IMG_FULL_PATH_POSTS = 1;
    public static final int IMG_FULL_PATH_PROFILES = 2;
    public static final int IMG_FULL_PATH_CHATS = 3;

    public static final int MAX_IMG_SIZE = 600;

    /**
     * Any code outside 5 to 9 returns the test banner ID.
     */
    public static String getAdmobId(Context context, int admobId) {
        String result = context.getString(R.string.admob_banner_id_test);
        if (admobId == ADMOB_ID_INTERSTITIAL_START_APP) {
            result = context.getString(R.string.admob_intersticial_id_start_app);
        } else if (admobId == ADMOB_ID_BANNER_PROFILE) {
            result = context.getString(R.string.admob_banner_id_profile);
        } else if (admobId == ADMOB_ID_BANNER_USER_POSTS) {
            result = context.getString(R.string.admob_banner_id_user_posts);
        } else if (admobId == ADMOB_ID_REWARDED_VIDEO_NEW_POST) {
            result = context.getString(R.string.admob_rewarded_video_id_new_post);
        } else if (admobId == ADMOB_ID_REWARDED_VIDEO_NEW_CHAT) {
            result = context.getString(R.string.admob_rewarded_video_id_new_chat);
        }
        return result;
    }

    /**
     * True for any non-null, non-empty string, including one that is only spaces.
     */
    public static boolean validateText(String text) {
        return text != null && !text.equals("");
    }

    public static ProgressDialog getProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the dialog stays up until the caller dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    public static AlertDialog.Builder getAlertDialog(Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setPositiveButton("OK", null);
        return alertDialog;
    }

    /**
     * Today gives the time from the chat library's template, yesterday gives "Ontem", anything
     * else gives dd/MM/yyyy.
     */
    public static String dateFormat(Date date) {
        String d;
        if (DateFormatter.isToday(date)) {
            d = DateFormatter.format(date, DateFormatter.Template.TIME);
        } else if (DateFormatter.isYesterday(date)) {
            d = "Ontem";
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            d = sdf.format(date);
        }
        return d;
    }

    /**
     * Fits the image inside the box while keeping its aspect ratio, and can scale up as well as
     * down. Example: 1200×800 into 600×600 gives ratios 1.5 and 1.0; 1.0 is not greater, so the
     * height becomes 600 / 1.5 = 400, giving 600×400. A bound of zero or less returns the original
     * bitmap.
     */
    public static Bitmap resizeBitmap(Bitmap image, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = image.getWidth();
            int height = image.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float)maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float)maxWidth / ratioBitmap);
            }
            return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true);
        } else {
            return image;
        }
    }

    public static String getImageNameFromUrl(String imageUrl) {
        // Takes the text from two characters past the last "%2" up to the first ".jpg":
        // "a%2Fabc.jpg?x" gives "Fabc". It throws StringIndexOutOfBoundsException when ".jpg" is
        // absent or comes before that start.
        return imageUrl.substring(imageUrl.lastIndexOf("%2") + 2, imageUrl.indexOf(".jpg"));
    }

    public static String getImageFullPath(int imageType) {
        // Gives root/GalvoNia/GalvoNia Posts for posts, with the other types under the same
        // GalvoNia folder.
        String externalDirPath = Environment.getExternalStorageDirectory().getPath();
        if (imageType == IMG_FULL_PATH_POSTS) {
            return externalDirPath + "/" + APP_FILE + "/" + POSTS_FOLDER;
        } else if (imageType == IMG_FULL_PATH_PROFILES) {
            return externalDirPath + "/" + APP_FILE + "/" + PROFILES_FOLDER;
        } else if (imageType == IMG_FULL_PATH_CHATS) {
            return externalDirPath + "/" + APP_FILE + "/" + CHATS_FOLDER;
        } else {
            return externalDirPath + "/" + APP_FILE;
        }
    }

    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Readable when mounted either read-write or read-only.
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Writable only when mounted read-write.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Shows the stored file scaled with fit and centerCrop when present. Otherwise it downloads
     * the URL into a MyImageTarget for the same folder and name, using the placeholder while
     * loading and on error.
     */
    public static void loadImage(Context context, ImageView image, String imageName, String imageURL, int imageType, int maxSize, int placeHolder) {
        String imagePath = Utils.getImageFullPath(imageType);
        String imageFullName = imageName + ".jpg";

        File dir = new File(imagePath);
        // The folder is created up front only when storage is writable, so the target has a folder
        // to store the download in.
        if (Utils.isExternalStorageWritable() && !dir.exists()) {
            dir.mkdirs();
        }

        File imgFile = new File(imagePath, imageFullName);
        if (Utils.isExternalStorageReadable() && imgFile.exists()) {
            Picasso.with(context)
                    .load(imgFile)
                    .placeholder(placeHolder)
                    .fit()
                    .centerCrop()
                    .into(image);
        } else {
            MyImageTarget imageTarget = new MyImageTarget(imagePath, imageFullName, image, maxSize);
            // As in loadOnImageView, the tag keeps the target referenced while Picasso loads.
            image.setTag(imageTarget);
            Picasso.with(context)
                    .load(imageURL)
                    .placeholder(placeHolder)
                    .error(placeHolder)
                    .into(imageTarget);
        }
    }

    /**
     * Shows the cached file path/name.jpg of the image type when present; otherwise loads url
     * into a MyImageTarget, which stores it there.
     */
    public static void loadOnImageView(Context context, ImageView imageView, String url, String name, int type, int placeholder, int maxSize, ImageView.ScaleType scaleType) {
        loadOnImageView(context, imageView, url, name, type, placeholder, maxSize, scaleType, false);
    }

    /**
     * As loadOnImageView, but skips Picasso's memory cache, for an image changed under the same
     * name or URL.
     */
    public static void loadOnImageViewNoCache(Context context, ImageView imageView, String url, String name, int type, int placeholder, int maxSize, ImageView.ScaleType scaleType) {
        loadOnImageView(context, imageView, url, name, type, placeholder, maxSize, scaleType, true);
    }

    /**
     * Unlike loadImage, this creates no folder and applies no fit or centerCrop; a stored file is
     * shown with the given scale type. The error placeholder is set only for the URL request.
     */
    private static void loadOnImageView(Context context, ImageView imageView, String url, String name, int type, int placeholder, int maxSize, ImageView.ScaleType scaleType, boolean noCache) {
        String imagePath = getImageFullPath(type);
        File imgFile = new File(imagePath, name + ".jpg");
        boolean cached = isExternalStorageReadable() && imgFile.exists();
        RequestCreator request = cached ? Picasso.with(context).load(imgFile) : Picasso.with(context).load(url).error(placeholder);
        request.placeholder(placeholder);
        if (noCache) {
            // Skips Picasso's memory-cache lookup, so an older bitmap held under the same key is
            // not shown.
            request.memoryPolicy(MemoryPolicy.NO_CACHE);
        }
        if (cached) {
            imageView.setScaleType(scaleType);
            request.into(imageView);
        } else {
            MyImageTarget imageTarget = new MyImageTarget(imagePath, name + ".jpg", imageView, scaleType, maxSize);
            // Picasso keeps only a weak reference to a Target; the tag keeps it while loading.
            imageView.setTag(imageTarget);
            request.into(imageTarget);
        }
    }

    public static void deleteImage(String name, int type) {
        // The result of delete is ignored, so a missing file is not an error.
        new File(getImageFullPath(type), name + ".jpg").delete();
    }

    /**
     * Compares two dotted version strings {@code oldVersion} and {@code newVersion}.
     * @return {@code true} if {@code newVersion} is lower than {@code oldVersion}
     */
    public static boolean compareVersions(String oldVersion, String newVersion) {
        // Ends as -1 if newVersion is lower, 1 if higher, 0 if equal; only -1 yields true.
        int comparisonResult = 0;

        String[] oldVersionDigits = oldVersion.split("\\.");
        String[] newVersionDigits = newVersion.split("\\.");
        // Only positions present in both strings are compared here. Each part is parsed as an
        // integer, so "1.10" ranks above "1.9", and a part such as "2-beta" throws
        // NumberFormatException.
        int maxLength = Math.min(oldVersionDigits.length, newVersionDigits.length);

        for (int i = 0; i < maxLength; i++) {
            Integer oldVersionDigit = Integer.valueOf(oldVersionDigits[i]);
            Integer newVersionDigit = Integer.valueOf(newVersionDigits[i]);
            if (newVersionDigit < oldVersionDigit) {
                comparisonResult = -1;
                break;
            } else if (newVersionDigit > oldVersionDigit) {
                comparisonResult = 1;
                break;
            }
        }

        if (comparisonResult == 0) {
            if (oldVersionDigits.length != newVersionDigits.length) {
                // With equal shared parts, the longer string ranks higher, even when its extra
                // parts are zero: old "1.0.0" with new "1.0" gives -1, so true.
                comparisonResult = newVersionDigits.length > oldVersionDigits.length ? 1 : -1;
            }
        }

        return comparisonResult == -1;
    }
}
