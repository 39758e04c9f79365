/*
 * Returns a new bitmap drawn through a 3D rotation matrix, turning Y then X by the given degrees
 * with filtering, or null when the source bitmap is null.
 */
package com.dallatro.smarthomecellphone.unit;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Matrix;

public class Rotate3dUtil {
	public static Bitmap rotateBitmap3D(Bitmap bmp, float degreesX, float degreesY) {
		Bitmap bitmap = null;
        if (bmp != null) {
            Matrix mt = new Matrix();
            Camera m_Camera = new Camera();
            m_Camera.save();
            m_Camera.rotateY(degreesY);
            m_Camera.rotateX(degreesX);
            m_Camera.getMatrix(mt);
            m_Camera.restore();
            bitmap= Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mt, true);
        }
		return bitmap;
	}

}
