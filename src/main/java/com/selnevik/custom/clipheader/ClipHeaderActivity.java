/*
 * Crops a picture to a square avatar file. onCreate reads the target size, decodes the picture
 * once into the bitmap field and shows it; if it cannot be decoded, the screen closes at once.
 * decode makes two passes: the first, over one stream, only measures the picture; the second, over
 * a new stream, decodes it at a reduced sample size. clip runs only when OK is tapped, and each
 * time it writes the result over the same file in the app's private files directory.
 */
package com.selnevik.custom.clipheader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.selnevik.p70.R;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture given as the intent's data to its centre square, shown inside the frame,
 * and scales it to the "side_length" extra (pixels). OK returns RESULT_OK with the file of the
 * cropped JPEG as data; cancel, or a picture that cannot be read, returns RESULT_CANCELED.
 */
public class ClipHeaderActivity extends Activity implements View.OnClickListener {

    /**
     * Used by decode to choose the sample size, so each decoded side stays below twice this value.
     */
    private static final int MAX_DECODE = 1024;

    private Bitmap bitmap;
    private int sideLength;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_clip_header);
        // 400 pixels when the extra is missing.
        sideLength = getIntent().getIntExtra("side_length", 400);
        try {
            bitmap = decode(getIntent().getData());
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            ToastUtil.showToast(R.string.account_clip_failed);
            finish();
            // Returns so the buttons are never wired on a screen that is already finishing.
            return;
        }
        ((ImageView) findViewById(R.id.clip_image)).setImageBitmap(bitmap);
        findViewById(R.id.clip_ok).setOnClickListener(this);
        findViewById(R.id.clip_cancel).setOnClickListener(this);
    }

    /**
     * Decodes the picture at a power-of-two sample size that keeps both sides near MAX_DECODE.
     */
    private Bitmap decode(Uri uri) throws IOException {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, no pixels are allocated; only outWidth and outHeight are filled in.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            // The first stream is consumed by the measuring pass, so it is closed here and the URI
            // is opened again below.
            in.close();
        }
        int sample = 1;
        // For 4000x3000: 4000/2 = 2000 is at least 1024, so sample becomes 2; then 4000/4 = 1000
        // and 3000/4 = 750 are both below 1024, so the loop stops and the picture decodes at
        // 2000x1500.
        while (options.outWidth / (sample * 2) >= MAX_DECODE || options.outHeight / (sample * 2) >= MAX_DECODE) {
            sample *= 2;
        }
        // New options, so inJustDecodeBounds is off and the pixels are really decoded.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clip_ok) {
            try {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(clip())));
            } catch (IOException e) {
                // If the file cannot be written, the caller gets RESULT_CANCELED rather than a
                // missing file.
                setResult(RESULT_CANCELED);
            }
            finish();
        } else if (id == R.id.clip_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private File clip() throws IOException {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Takes the centred square: for 2000x1500, side is 1500, and the square starts at x 250, y
        // 0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        // Both sides are set to sideLength, and filtering is on for a smoother result.
        Bitmap scaled = Bitmap.createScaledBitmap(square, sideLength, sideLength, true);
        File file = new File(getFilesDir(), "clip_header.jpg");
        FileOutputStream out = new FileOutputStream(file);
        try {
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // The stream is closed even if compress throws.
            out.close();
        }
        return file;
    }
}
