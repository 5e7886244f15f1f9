/*
 * Declares the Retrofit calls for tutor login, password reset and tutor registration. Each call
 * returns an unexecuted Call that yields a UserPojo once it is executed or enqueued. Identity and
 * profile values go in the URL query string, and passwords go in a form-encoded body.
 */
package pe.syrinix.apis;

import pe.syrinix.pojos.UserPojo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthApi {

    @FormUrlEncoded
    @POST("/api/login-tutor")
    Call<UserPojo> login (@Query("email") String email,
                                @Field("password") String password
    );

    /**
     * Has no body parameter, so the email query value is all that reaches the server.
     */
    @POST("/api/resetClave")
    Call<UserPojo> recuperar (@Query("email") String email
    );

    /**
     * Only the two password fields go in the form body. Type is an int, so it is always sent.
     */
    @FormUrlEncoded
    @POST("/api/registerTutor")
    Call<UserPojo> register (@Query("facebook_id") String facebook_id,
                                      @Query("profile_id") String profile_id,
                                      @Query("first_name") String first_name,
                                      @Query("last_name") String last_name,
                                      @Query("phone") String phone,
                                      @Query("user_address") String user_address,
                                      @Query("city") String city,
                                      @Query("city_id") String city_id,
                                      @Query("country_code") String country_code,
                                      @Query("email") String email,
                                      @Field("password") String password,
                                      @Field("password_confirmation") String password_confirmation,
                                      @Query("type")int type
    );

}
