package org.belrenex.learnwise.android;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's parts that the app's picked-image path meets, standing in as a device gives them:
 * the media store (a provider under its authority, where the gallery's pictures live and where
 * AppUtils.saveBitmapToGallery inserts its copy) and a crop app that answers the
 * "com.android.camera.action.CROP" request by writing into its EXTRA_OUTPUT.
 */
final class PickedImages {

    private PickedImages() {
    }

    /**
     * The media store: images by id under content://media/external/images/media/{id}, their
     * bytes read and written through the streams Robolectric's content resolver hands out.
     */
    public static class MediaProvider extends ContentProvider {
        private final Map<String, byte[]> images = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            final String id = String.valueOf(images.size() + 1);
            images.put(id, new byte[0]);
            Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
            resolver.registerOutputStreamSupplier(image, () -> new ByteArrayOutputStream() {
                @Override
                public void close() {
                    images.put(id, toByteArray());
                }
            });
            resolver.registerInputStreamSupplier(image, () -> new ByteArrayInputStream(images.get(id)));
            return image;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return images.containsKey(uri.getLastPathSegment()) ? 1 : 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return images.remove(uri.getLastPathSegment()) != null ? 1 : 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** Registers the media store and grants the storage permission the app asks for. */
    static void install() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A gallery picture of one colour, as the picker returns it. */
    static Intent picked(int color, int width, int height) throws IOException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(uri);
    }

    /**
     * The crop app: the centre of the image in the requested aspect, scaled to outputX x outputY
     * when they are given as ints (as a crop app reads them), written to EXTRA_OUTPUT.
     */
    static Intent crop(Intent request) throws IOException {
        Bitmap source;
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(request.getData())) {
            source = BitmapFactory.decodeStream(in);
        }
        int aspectX = request.getIntExtra("aspectX", 1);
        int aspectY = request.getIntExtra("aspectY", 1);
        int width = Math.min(source.getWidth(), source.getHeight() * aspectX / aspectY);
        int height = width * aspectY / aspectX;
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        Object outputX = request.getExtras().get("outputX");
        Object outputY = request.getExtras().get("outputY");
        if (outputX instanceof Integer && outputY instanceof Integer) {
            cropped = Bitmap.createScaledBitmap(cropped, (Integer) outputX, (Integer) outputY, true);
        }
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return new Intent().setData(output);
    }

    /**
     * Answers the chooser the host started with a picture of one colour, then the crop request
     * that the app starts for it.
     */
    static void pickAndCrop(Activity host, int color, int width, int height) throws IOException {
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, picked(color, width, height));
        Intent crop = shadowOf(host).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, crop(crop));
    }

    /** Whether the stored JPEG or PNG has this size and, at its centre, about this colour. */
    static boolean looksLike(byte[] image, int width, int height, int color) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
            return false;
        }
        int centre = bitmap.getPixel(width / 2, height / 2);
        return Math.abs(Color.red(centre) - Color.red(color)) < 16 && Math.abs(Color.green(centre) - Color.green(color)) < 16
                && Math.abs(Color.blue(centre) - Color.blue(color)) < 16;
    }
}
