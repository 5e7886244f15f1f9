/*
 * Darkens a color by scaling its HSV value (brightness) to 80% while keeping hue and saturation;
 * the returned color is opaque.
 */
package app.horses.camera.util;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public class CameraUtil {

    @ColorInt
    public static int darkenColor(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        return Color.HSVToColor(hsv);
    }
}
