package pe.syrinix.models;

/**
 * Base of the records that the API identifies by id. Two records of the same class are equal when
 * their ids are, which is what the spinners' getPosition/indexOf and the lists' contains/remove
 * rely on.
 */
public abstract class Model {
    protected int id;

    public int getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((Model) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
