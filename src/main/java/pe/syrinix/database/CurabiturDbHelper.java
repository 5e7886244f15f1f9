/*
 * Keeps the signed-in account in a local SQLite database with two tables, user and person, each
 * used as a store for one record. The add methods insert a row. The update methods rewrite the
 * columns of rows matched by id. The get methods return an object filled from the rows they read.
 * deleteSesion empties both tables. Every column except the _id key has TEXT affinity, so ints and
 * booleans written here are stored as text and converted back when read.
 */
package pe.syrinix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import pe.syrinix.models.Person;
import pe.syrinix.models.User;

/**
 * SQLiteOpenHelper opens the database lazily: onCreate runs the first time getWritableDatabase or
 * getReadableDatabase finds no database file under DATABASE_NAME.
 */
public class CurabiturDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open run onUpgrade, which drops and recreates both
     * tables, so the stored session is lost.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "CurabiturTutores.db";

    public CurabiturDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is the SQLite row key. id holds the model's id in a separate column with no unique
        // constraint, so adding the same account twice leaves two rows.
        String createUserTable = "CREATE TABLE user (" +
                "_id INTEGER PRIMARY KEY," +
                "id TEXT," +
                "full_name TEXT," +
                "email TEXT," +
                "profile TEXT," +
                "facebook_id TEXT," +
                "customer_id TEXT," +
                "token TEXT," +
                "allow_classes TEXT," +
                "identity TEXT," +
                "documents TEXT," +
                "psicologo TEXT," +
                "active TEXT," +
                "tyc TEXT" +
                " )";

        String createPersonTable = "CREATE TABLE person (" +
                "_id INTEGER PRIMARY KEY," +
                "id TEXT," +
                "first_name TEXT," +
                "last_name TEXT," +
                "document TEXT," +
                "phone TEXT," +
                "gender TEXT," +
                "birthday TEXT," +
                "user_address TEXT," +
                "ubigeo_id TEXT," +
                "specialties TEXT," +
                "url_photo TEXT," +
                "user_id TEXT," +
                "active TEXT" +
                " )";

        db.execSQL(createUserTable);
        db.execSQL(createPersonTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped rather than migrated: after an upgrade both are empty, and
        // onCreate rebuilds them with the current schema.
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS person");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The SQLiteOpenHelper default throws an SQLiteException, so opening a database file of a
        // higher version than DATABASE_VERSION fails.
        super.onDowngrade(db, oldVersion, newVersion);
    }

    /**
     * Fills every column of the user table, tyc included, and returns the new row's _id, or -1 if
     * the insert fails.
     */
    public long addUser(User pUser){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues objContentValues = new ContentValues();
        objContentValues.put("id", pUser.getId());
        objContentValues.put("full_name", pUser.getFull_name());
        objContentValues.put("email", pUser.getEmail());
        objContentValues.put("profile", pUser.getProfile());
        objContentValues.put("facebook_id", pUser.getFacebook_id());
        objContentValues.put("customer_id", pUser.getCustomer_id());
        objContentValues.put("token", pUser.getToken());
        // The two boolean flags are bound as 1 or 0 and are kept as text under the column's TEXT
        // affinity. getUser reads them back with getInt.
        objContentValues.put("allow_classes", pUser.isAllowed_class());
        objContentValues.put("active", pUser.isActive());
        objContentValues.put("identity", pUser.getIdentity());
        objContentValues.put("documents", pUser.getDocuments());
        objContentValues.put("psicologo", pUser.getPsicologico());
        objContentValues.put("tyc", pUser.getTyc());


        long id = db.insert("user", null, objContentValues);
        db.close();
        return (id);
    }

    /**
     * Same pattern as addUser for the person table: every column is filled, and the method returns
     * the new _id or -1 on failure.
     */
    public long addPerson(Person pPerson){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues objContentValues = new ContentValues();
        objContentValues.put("id", pPerson.getId());
        objContentValues.put("first_name", pPerson.getFirst_name());
        objContentValues.put("last_name", pPerson.getLast_name());
        objContentValues.put("document", pPerson.getDocument());
        objContentValues.put("phone", pPerson.getPhone());
        objContentValues.put("gender", pPerson.getGender());
        objContentValues.put("birthday", pPerson.getBirthday());
        objContentValues.put("user_address", pPerson.getUser_address());
        objContentValues.put("ubigeo_id", pPerson.getUbigeo_id());
        objContentValues.put("specialties", pPerson.getSpecialties());
        objContentValues.put("url_photo", pPerson.getUrl_photo());
        objContentValues.put("user_id", pPerson.getUser_id());
        objContentValues.put("active", pPerson.isActive());




        long id = db.insert("person", null, objContentValues);
        db.close();
        return (id);
    }

    /**
     * Rewrites the user rows whose id equals the given user's id and returns how many rows
     * changed, which is 0 when none matched. The id and tyc columns are not written, so they keep
     * their stored values.
     */
    public long updateUser(User pUser){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues objContentValues = new ContentValues();
        objContentValues.put("full_name", pUser.getFull_name());
        objContentValues.put("email", pUser.getEmail());
        objContentValues.put("profile", pUser.getProfile());
        objContentValues.put("facebook_id", pUser.getFacebook_id());
        objContentValues.put("customer_id", pUser.getCustomer_id());
        objContentValues.put("token", pUser.getToken());
        objContentValues.put("allow_classes", pUser.isAllowed_class());
        objContentValues.put("active", pUser.isActive());
        objContentValues.put("identity", pUser.getIdentity());
        objContentValues.put("documents", pUser.getDocuments());
        objContentValues.put("psicologo", pUser.getPsicologico());
        // The id goes into the where clause as a literal, with no bound arguments. Because the
        // column has TEXT affinity, SQLite compares a numeric literal as text, so id=7 matches a
        // stored "7".
        long row = db.update("user", objContentValues, "id=" + pUser.getId(), null);
        db.close();

        return row;
    }

    /**
     * Writes only the identity column of rows matched by id and returns the count of changed rows.
     * The int is stored as digit text, which getUser parses back with Integer.parseInt.
     */
    public long updateIdentity(int identity, int id){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues objContentValues = new ContentValues();
        objContentValues.put("identity", identity);
        long row = db.update("user", objContentValues, "id=" + id, null);
        db.close();
        return row;
    }

    /**
     * Same as updateIdentity, for the documents column.
     */
    public long updateDocument(int documents, int id){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues objContentValues = new ContentValues();
        objContentValues.put("documents", documents);
        long row = db.update("user", objContentValues, "id=" + id, null);
        db.close();
        return row;
    }

    /**
     * Same as updateIdentity, for the psicologo column, which getUser maps to the model's
     * psicologico field.
     */
    public long updatePsicologico(int psicologo, int id){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues objContentValues = new ContentValues();
        objContentValues.put("psicologo", psicologo);
        long row = db.update("user", objContentValues, "id=" + id, null);
        db.close();
        return row;
    }

    /**
     * Rewrites every person column except id for rows whose id matches, using the same literal
     * where clause as updateUser, and returns the count of changed rows.
     */
    public long updatePerson(Person pPerson){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues objContentValues = new ContentValues();
        objContentValues.put("first_name", pPerson.getFirst_name());
        objContentValues.put("last_name", pPerson.getLast_name());
        objContentValues.put("document", pPerson.getDocument());
        objContentValues.put("phone", pPerson.getPhone());
        objContentValues.put("gender", pPerson.getGender());
        objContentValues.put("birthday", pPerson.getBirthday());
        objContentValues.put("user_address", pPerson.getUser_address());
        objContentValues.put("ubigeo_id", pPerson.getUbigeo_id());
        objContentValues.put("specialties", pPerson.getSpecialties());
        objContentValues.put("url_photo", pPerson.getUrl_photo());
        objContentValues.put("user_id", pPerson.getUser_id());
        objContentValues.put("active", pPerson.isActive());
        long row = db.update("person", objContentValues, "id=" + pPerson.getId(), null);
        db.close();
        return row;
    }

    /**
     * Returns true when the user table has at least one row. Only the id column is fetched,
     * because the row count is all that is used.
     */
    public Boolean issetUser() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor objQuery = db.query("user", new String[]{
                "id"
        }, null, null, null, null, null);
        int row = objQuery.getCount();
        objQuery.close();
        db.close();
        if(row > 0)
            return true;

        return false;
    }

    /**
     * Returns true when the person table has at least one row, in the same way as issetUser.
     */
    public Boolean issetPerson() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor objQuery = db.query("person", new String[]{
                "id"
        }, null, null, null, null, null);
        int row = objQuery.getCount();
        objQuery.close();
        db.close();
        if(row > 0)
            return true;

        return false;
    }

    /**
     * Cursor indexes follow the projection order, so index 0 (_id) is never read. Each row
     * overwrites the same object, so when there are several rows the last one wins. With no rows,
     * a new User keeps its default fields. tyc is not in the projection and stays at its default.
     */
    public User getUser() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor objQuery = db.query(
                "user", new String[]{
                        "_id",
                        "id",
                        "full_name",
                        "email",
                        "profile",
                        "facebook_id",
                        "customer_id",
                        "token",
                        "allow_classes",
                        "active",
                        "identity",
                        "documents",
                        "psicologo"
                },
                null, null, null, null, null
        );
        User objDetail = new User();
        while (objQuery.moveToNext()) {
            objDetail.setId(objQuery.getInt(1));
            objDetail.setFull_name(objQuery.getString(2));
            objDetail.setEmail(objQuery.getString(3));
            objDetail.setProfile(objQuery.getString(4));
            objDetail.setFacebook_id(objQuery.getString(5));
            objDetail.setCustomer_id(objQuery.getString(6));
            objDetail.setToken(objQuery.getString(7));
            // A boolean is stored as 1 or 0, so true is read back as 1.
            objDetail.setAllowed_class(objQuery.getInt(8) == 1);
            objDetail.setActive(objQuery.getInt(9) == 1);
            // These three columns must hold digit text, as the add and update methods write it.
            // Integer.parseInt throws NumberFormatException on null or any other text.
            objDetail.setIdentity(Integer.parseInt(objQuery.getString(10)));
            objDetail.setDocuments(Integer.parseInt(objQuery.getString(11)));
            objDetail.setPsicologico(Integer.parseInt(objQuery.getString(12)));
        }
        objQuery.close();
        return objDetail;
    }

    /**
     * Reads the person table the same way getUser reads the user table: index 0 (_id) is skipped,
     * the last row wins, and a new Person is returned when the table is empty.
     */
    public Person getPerson() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor objQuery = db.query(
                "person", new String[]{
                        "_id",
                        "id",
                        "first_name",
                        "last_name",
                        "document",
                        "phone",
                        "gender",
                        "birthday",
                        "user_address",
                        "ubigeo_id",
                        "specialties",
                        "url_photo",
                        "user_id",
                        "active"
                },
                null, null, null, null, null
        );
        Person objDetail = new Person();
        while (objQuery.moveToNext()) {
            objDetail.setId(objQuery.getInt(1));
            objDetail.setFirst_name(objQuery.getString(2));
            objDetail.setLast_name(objQuery.getString(3));
            objDetail.setDocument(objQuery.getString(4));
            objDetail.setPhone(objQuery.getString(5));
            objDetail.setGender(objQuery.getString(6));
            objDetail.setBirthday(objQuery.getString(7));
            objDetail.setUser_address(objQuery.getString(8));
            objDetail.setUbigeo_id(objQuery.getString(9));
            objDetail.setSpecialties(objQuery.getString(10));
            objDetail.setUrl_photo(objQuery.getString(11));
            objDetail.setUser_id(objQuery.getString(12));
            // active was written from a boolean as 1 or 0, so only 1 maps to true.
            objDetail.setActive(objQuery.getInt(13) == 1);
        }
        objQuery.close();
        return objDetail;
    }


    /**
     * Empties both tables, which ends the stored session. Returns true only when both deletes and
     * the close finish without an exception. getWritableDatabase runs before the try, so a failure
     * to open the database goes to the caller instead of returning false.
     */
    public boolean deleteSesion() {
        boolean done = false;
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete("user", null, null);
            db.delete("person", null, null);
            db.close();
            done = true;
        } catch (Exception e) {
            done = false;
        }


        return done;
    }
}
