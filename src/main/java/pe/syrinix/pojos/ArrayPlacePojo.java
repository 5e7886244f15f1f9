/*
 * Wraps one list of Place entries; getPlace returns that list itself, not a copy.
 */
package pe.syrinix.pojos;

import java.util.List;
import pe.syrinix.models.Place;

/**
 * Reply listing places.
 */
public class ArrayPlacePojo {
    private List<Place> place;

    public List<Place> getPlace() {
        return place;
    }
}
