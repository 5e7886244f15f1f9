/*
 * Lists, adds, edits and deletes experience records for a user, sending every value as a query
 * parameter. Add and edit take the same five fields, and edit uses PUT with the record id in the
 * path.
 */
package pe.syrinix.apis;

import pe.syrinix.pojos.ArrayExperiencePojo;
import pe.syrinix.pojos.ObjectExperiencePojo;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ExperienceApi {


    /**
     * Sends the id in the query string, and the reply is the list wrapper.
     */
    @GET("/api/experiences")
    Call <ArrayExperiencePojo> listExperience(@Query("id") int id
    );

    @POST ("/api/experiences")
    Call <ObjectExperiencePojo> addExperience (@Query("career_id") int career_id,
                                                @Query("place_id") int place_id,
                                                @Query("start") String start,
                                                @Query("end") String end,
                                               @Query("user_id") int user_id
    );

    /**
     * Uses PUT, unlike the POST edits in the education calls, and the id fills the path segment.
     */
    @PUT ("/api/experiences/{id}")
     Call<ObjectExperiencePojo> editExperience(@Path("id") int id,
                                              @Query("career_id") int career_id,
                                              @Query("place_id") int place_id,
                                              @Query("start") String start,
                                              @Query("end") String end,
                                               @Query("user_id") int user_id
    );

    /**
     * The ids value is a single String passed through unchanged, with user_id sent alongside.
     */
    @DELETE("/api/experiences/delete")
    Call<ArrayExperiencePojo> deleteExperience(@Query("ids") String ids,
                                               @Query("user_id") int user_id
    );
}
