package pe.syrinix.pojos;

import pe.syrinix.models.ClaseEdit;

/**
 * Reply of the schedule lookup.
 */
public class ObjectClaseEditPojo {
    private ClaseEdit clase;

    public ClaseEdit getClase() {
        return clase;
    }
}
