package pe.syrinix.pojos;

import java.util.List;
import pe.syrinix.models.Collection;

/**
 * Reply of the collections (payments) endpoints.
 */
public class CollectionPojo {
    private List<Collection> collections;

    public List<Collection> getCollections() {
        return collections;
    }
}
