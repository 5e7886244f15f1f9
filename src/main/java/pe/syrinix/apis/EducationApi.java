/*
 * Creates, lists, edits and deletes a user's education records. Create and edit each come in two
 * forms that share one path. The plain form passes a photo address as the url_photo query value,
 * while the Attach form is multipart and uploads the photo as a file part. In both forms every
 * descriptive field is a URL query parameter, so the multipart body of an Attach call carries only
 * the photo.
 */
package pe.syrinix.apis;

import okhttp3.MultipartBody;

import pe.syrinix.pojos.ArrayEducationPojo;
import pe.syrinix.pojos.ObjectEducationPojo;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EducationApi {

    @Multipart
    @POST ("/api/educations/create")
    Call <ObjectEducationPojo> addEducationAttach(@Query("type_education_id") int type_education_id,
                                                  @Query("career_id") int career_id,
                                                  @Query("state_education_id") int state_education_id,
                                                  @Query("cycle")String cycle,
                                                  @Query("country_id") int country_id,
                                                  @Query("place_id") int place_id,
                                                  @Query("start") String start,
                                                  @Query("end") String end,
                                                  @Part MultipartBody.Part photo,
                                                  @Query("user_id") int user_id
    );

    /**
     * Uses the same path as addEducationAttach but is not multipart. The photo is given by
     * url_photo, a String that Retrofit leaves out of the query when it is null.
     */
    @POST ("/api/educations/create")
    Call <ObjectEducationPojo> addEducation(@Query("type_education_id") int type_education_id,
                                             @Query("career_id") int career_id,
                                             @Query("state_education_id") int state_education_id,
                                             @Query("cycle")String cycle,
                                             @Query("country_id") int country_id,
                                             @Query("place_id") int place_id,
                                             @Query("start") String start,
                                             @Query("end") String end,
                                             @Query("url_photo") String url_photo,
                                             @Query("user_id") int user_id
    );

    /**
     * Sends the id as a query parameter, and the reply is the list wrapper, not a single record.
     */
    @GET ("/api/educations")
    Call <ArrayEducationPojo> listEducation(@Query("id") int id
    );

    /**
     * The ids value is one String passed as given. The user_id is sent alongside it, and the reply
     * is an ArrayEducationPojo.
     */
    @DELETE("/api/educations/delete")
    Call<ArrayEducationPojo> delEducations(@Query("ids") String ids,
                                           @Query("user_id") int user_id);

    /**
     * Edits through a POST to /api/educations/{id}, with the id filling the path, so 12 gives
     * /api/educations/12. The other fields repeat the query set of addEducation.
     */
    @POST ("/api/educations/{id}")
    Call <ObjectEducationPojo> editEducation(@Path("id") int id,
                                              @Query("type_education_id") int type_education_id,
                                              @Query("career_id") int career_id,
                                              @Query("state_education_id") int state_education_id,
                                              @Query("cycle")String cycle,
                                              @Query("country_id") int country_id,
                                              @Query("place_id") int place_id,
                                              @Query("start") String start,
                                              @Query("end") String end,
                                              @Query("url_photo") String url_photo,
                                              @Query("user_id") int user_id
    );

    /**
     * Multipart twin of editEducation, with the same path and query values but a file part in
     * place of url_photo.
     */
    @Multipart
    @POST ("/api/educations/{id}")
    Call <ObjectEducationPojo> editEducationAttach(@Path("id") int id,
                                              @Query("type_education_id") int type_education_id,
                                              @Query("career_id") int career_id,
                                              @Query("state_education_id") int state_education_id,
                                              @Query("cycle")String cycle,
                                              @Query("country_id") int country_id,
                                              @Query("place_id") int place_id,
                                              @Query("start") String start,
                                              @Query("end") String end,
                                              @Part MultipartBody.Part photo,
                                              @Query("user_id") int user_id
    );
}
