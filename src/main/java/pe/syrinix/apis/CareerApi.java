/*
 * Lists careers, and creates one from a name and an active flag sent as query parameters.
 */
package pe.syrinix.apis;

import pe.syrinix.pojos.ArrayCareerPojo;
import pe.syrinix.pojos.ObjectCareerPojo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CareerApi {

    @POST("/api/careers")
    Call<ObjectCareerPojo> addCareer(@Query("career_name") String career_name,
                                     @Query("active") int active
    );

    /**
     * Takes no parameters.
     */
    @GET("/api/careers")
    Call<ArrayCareerPojo> career(

    );
}
