// Stand-in for ImageSelector (com.donkingliang.imageselector), written from this app's callers:
// a small screen that takes a photo (ACTION_IMAGE_CAPTURE into a cache file, shared through the
// app's FileProvider "<package>.fileProvider") or picks an image (ACTION_GET_CONTENT, copied into
// a cache file), crops it to the asked ratio when asked, and returns RESULT_OK with the file's
// path in "select_result" and "is_camera_image".
package com.donkingliang.imageselector;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.donkingliang.imageselector.utils.ImageSelector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The library's real activity shows a grid of the device's images, grouped by folder, and can
 * return several of them; this one shows only buttons (camera, system picker, cancel) and always
 * returns a single path.
 */
public class ImageSelectorActivity extends Activity {
    public static final String EXTRA_USE_CAMERA = "use_camera";
    public static final String EXTRA_CROP = "crop";
    public static final String EXTRA_CROP_RATIO = "crop_ratio";
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;

    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        if (getIntent().getBooleanExtra(EXTRA_USE_CAMERA, true)) {
            addButton(root, "Take photo").setOnClickListener(v -> takePhoto());
        }
        addButton(root, "Choose from album").setOnClickListener(v -> pick());
        addButton(root, "Cancel").setOnClickListener(v -> finish());
        setContentView(root);
        if (savedInstanceState != null && savedInstanceState.getString("photo") != null) {
            photo = new File(savedInstanceState.getString("photo"));
        }
    }

    private Button addButton(LinearLayout root, String text) {
        Button button = new Button(this);
        button.setText(text);
        root.addView(button, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return button;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photo != null) outState.putString("photo", photo.getAbsolutePath());
    }

    private void takePhoto() {
        // an app that declares CAMERA may only start the camera once it is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        photo = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No camera app", Toast.LENGTH_SHORT).show();
        }
    }

    private void pick() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(intent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No gallery app", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_CAMERA && photo != null && photo.length() > 0) {
            finishWith(photo, true);
        } else if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
            File copy = new File(getCacheDir(), "PICK_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            } catch (IOException | NullPointerException | SecurityException e) {
                Toast.makeText(this, "The image can't be read", Toast.LENGTH_SHORT).show();
                return;
            }
            finishWith(copy, false);
        }
    }

    private void finishWith(File image, boolean fromCamera) {
        if (getIntent().getBooleanExtra(EXTRA_CROP, false)) {
            image = crop(image, getIntent().getFloatExtra(EXTRA_CROP_RATIO, 1f));
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getAbsolutePath());
        setResult(RESULT_OK, new Intent()
                .putStringArrayListExtra(ImageSelector.SELECT_RESULT, paths)
                .putExtra(ImageSelector.IS_CAMERA_IMAGE, fromCamera));
        finish();
    }

    private static Bitmap decode(File image, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(image)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The centred part of the image with width / height = ratio (at most 2048 px on a side). */
    private File crop(File image, float ratio) {
        // The library lets the user move and zoom the image inside a crop frame; here the centred
        // part is cut without asking.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(image, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 2048) options.inSampleSize *= 2;
        Bitmap bitmap = decode(image, options);
        if (bitmap == null || ratio <= 0) return image;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cw = w, ch = Math.round(w / ratio);
        if (ch > h) {
            ch = h;
            cw = Math.round(h * ratio);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        File out = new File(getCacheDir(), "CROP_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        } catch (IOException e) {
            return image;
        }
        return out;
    }
}
