/*
 * Reads and updates the profile named by an id, and all three calls return a PersonPojo. The my
 * call fetches the profile, uploadPhoto sends an image as a multipart file part, and actulizarInfo
 * replaces the profile fields through PUT.
 */
package pe.syrinix.apis;

import okhttp3.MultipartBody;

import pe.syrinix.pojos.PersonPojo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PersonApi {

    @GET("/api/my/{id}")
    Call<PersonPojo> my(@Path("id") int id);


    @Multipart
    @POST("/api/my-photo/{id}")
    Call<PersonPojo> uploadPhoto(@Path("id") int id,
                                 @Part MultipartBody.Part photo
    );

    /**
     * Every profile field goes in the query string, including birthday and gender as Strings. The
     * id fills the path, while user_id is sent separately as a query value.
     */
    @PUT("/api/update-my/{id}")
    Call<PersonPojo> actulizarInfo(@Path("id") int id,
                                   @Query("first_name") String first_name,
                                   @Query("last_name") String last_name,
                                   @Query("document") String document,
                                   @Query("email") String email,
                                   @Query("phone") String phone,
                                   @Query("user_address") String user_address,
                                   @Query("birthday") String birthday,
                                   @Query("specialties") String specialties,
                                   @Query("gender") String gender,
                                   @Query("ubigeo_id") int ubigeo_id,
                                   @Query("user_id") int user_id
    );

}
