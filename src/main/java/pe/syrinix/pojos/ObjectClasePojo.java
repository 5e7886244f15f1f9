package pe.syrinix.pojos;

import pe.syrinix.models.Clase;

/**
 * Reply carrying one class.
 */
public class ObjectClasePojo {
    private Clase clase;

    public Clase getClase() {
        return clase;
    }
}
