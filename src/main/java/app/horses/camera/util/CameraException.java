package app.horses.camera.util;

/**
 * <p>
 * Clase encargada de controlar el posible exception que se pudiense generar.
 * </p>
 */
public class CameraException extends Exception {

    /**
     * Checked exception carrying only a message, so callers must catch or declare it.
     */
    public CameraException(String message) {
        super(message);
    }

}
