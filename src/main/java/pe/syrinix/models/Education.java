package pe.syrinix.models;

/**
 * An education entry of the tutor. career, place and country are the names of the ids beside them;
 * url_photo is the path of the document's photo on the API host, or null.
 */
public class Education extends Model {
    private int type_education_id;
    private int state_education_id;
    private int career_id;
    private String career;
    private int place_id;
    private String place;
    private int country_id;
    private String country;
    private String cycle;
    private String start;
    private String end;
    private String url_photo;

    public int getType_education_id() { return type_education_id; }
    public int getState_education_id() { return state_education_id; }
    public int getCareer_id() { return career_id; }
    public String getCareer() { return career; }
    public int getPlace_id() { return place_id; }
    public String getPlace() { return place; }
    public int getCountry_id() { return country_id; }
    public String getCountry() { return country; }
    public String getCycle() { return cycle; }
    public String getStart() { return start; }
    public String getEnd() { return end; }
    public String getUrl_photo() { return url_photo; }
}
