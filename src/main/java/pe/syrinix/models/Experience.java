package pe.syrinix.models;

/**
 * A work experience entry: a career exercised at a place from start to end (null while current).
 */
public class Experience extends Model {
    private int career_id;
    private String career;
    private int place_id;
    private String place;
    private String start;
    private String end;

    public int getCareer_id() { return career_id; }
    public String getCareer() { return career; }
    public int getPlace_id() { return place_id; }
    public String getPlace() { return place; }
    public String getStart() { return start; }
    public String getEnd() { return end; }
}
