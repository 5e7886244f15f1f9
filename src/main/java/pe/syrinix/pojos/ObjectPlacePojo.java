package pe.syrinix.pojos;

import pe.syrinix.models.Place;

/**
 * Reply carrying one place.
 */
public class ObjectPlacePojo {
    private Place place;

    public Place getPlace() {
        return place;
    }
}
