package pe.syrinix.pojos;

import java.util.List;
import pe.syrinix.models.Clase;

/**
 * Reply listing classes: the tutor's, or the ones just deleted.
 */
public class ArrayClasePojo {
    private List<Clase> clase;

    public List<Clase> getClase() {
        return clase;
    }
}
