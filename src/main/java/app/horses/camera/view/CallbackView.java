package app.horses.camera.view;

/**
 * <p>
 * Clase interface para interactar con el activity que lo invoca.
 * </p>
 */
public interface CallbackView {

    /**
     * Success delivers a path string, while failure delivers a Throwable instead.
     */
    void onSuccessCamera(String pathFile);

    void onFailureCamera(Throwable pathFile);

}
