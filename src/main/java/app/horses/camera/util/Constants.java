package app.horses.camera.util;

/**
 * <p>
 * Interfáce que almacena todas las constantes usadas para el desarrollo.
 * </p>
 */
public interface Constants {

    String EXTRA_FOLDER_PATH = "folderPath";

    int RESULT_TAKE = 1615;
    int REQUEST_TAKE = 3923;

    /**
     * Image format codes. Each must stay distinct so that one int maps to exactly one format.
     */
    int FORMAT_JPG = 0;
    int FORMAT_PNG = 1;
    int FORMAT_WEBP = 2;

    int RESULT_ERROR = 66;

}
