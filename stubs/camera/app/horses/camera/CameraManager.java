/*
 * Stand-in for the camera library's CameraManager (app.horses.camera), whose own camera screen is
 * not part of this project: it asks the platform's image-capture intent for the photo instead.
 */
package app.horses.camera;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import app.horses.camera.util.Constants;

public class CameraManager {

    /**
     * Opens the camera for a photo; the answer reaches the activity's onActivityResult, which
     * hands it to its CallbackManager.
     */
    public static void openCamera2(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Constants.REQUEST_TAKE);
    }
}
