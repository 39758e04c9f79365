/*
 * Loads a camera's picture from a per-account file path, falling back to a bundled icon, and greys
 * it through a colour filter. updateImage does both steps on every call, so the image and the
 * filter always match the latest arguments.
 */
package com.landalia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.app.res.R;
import com.landalia.global.GlobalState;

import java.io.File;

/**
 * A camera's picture in the camera list: the last snapshot saved for the camera under
 * /sdcard/screenshot/tempHead/{account id}/{camera id}.jpg, or the default head icon. An offline
 * camera is shown in grey.
 */
public class HeaderView extends ImageView {

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The file is read on the calling thread, so a large picture costs time on the UI thread.
     * BitmapFactory.decodeFile returns null for a file it cannot decode, and that case falls
     * through to the default icon just like a missing file.
     */
    public void updateImage(String contactId, boolean gray) {
        Bitmap bitmap = null;
        File file = new File("/sdcard/screenshot/tempHead/" + GlobalState.accountId + "/" + contactId + ".jpg");
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getPath());
        }
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else {
            setImageResource(R.drawable.header_icon);
        }
        if (gray) {
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns every colour into its grey level, which works the same on the
            // saved picture and the default icon.
            matrix.setSaturation(0);
            setColorFilter(new ColorMatrixColorFilter(matrix));
        } else {
            // Clearing matters when the same view is updated again: a view made grey earlier would
            // otherwise stay grey once its camera is back online.
            clearColorFilter();
        }
    }
}
