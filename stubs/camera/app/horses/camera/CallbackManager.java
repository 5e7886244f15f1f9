/*
 * Stand-in for the camera library's CallbackManager (app.horses.camera): turns the camera's answer
 * to CameraManager.openCamera2 into a JPEG file and reports its path to the CallbackView.
 */
package app.horses.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.horses.camera.util.CameraException;
import app.horses.camera.util.Constants;
import app.horses.camera.view.CallbackView;

public class CallbackManager {
    private CallbackView callback;

    public void setCallback(CallbackView callback) {
        this.callback = callback;
    }

    /**
     * Answers only the camera's request: onSuccessCamera with the saved photo's path, or
     * onFailureCamera when no photo came back or it could not be saved.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != Constants.REQUEST_TAKE || callback == null) {
            return;
        }
        Bitmap photo = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            photo = (Bitmap) data.getExtras().get("data");
        }
        if (photo == null) {
            callback.onFailureCamera(new CameraException("No se tomó la foto"));
            return;
        }
        try {
            File file = File.createTempFile("camera", ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            callback.onSuccessCamera(file.getAbsolutePath());
        } catch (IOException e) {
            callback.onFailureCamera(e);
        }
    }
}
