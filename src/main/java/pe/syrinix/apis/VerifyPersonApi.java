/*
 * Reads and submits verification for an id in two pairs. Each pair is a GET that reads state and a
 * multipart POST that uploads a file part. The person pair reads from verifyperson and posts to
 * verify, while the document pair uses the verifydocument path for both.
 */
package pe.syrinix.apis;

import okhttp3.MultipartBody;

import pe.syrinix.pojos.VerifyPersonPojo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface VerifyPersonApi {


    @GET("/api/verifyperson/{id}")
    Call<VerifyPersonPojo> verifyPerson(@Path("id") int id
    );

    /**
     * The identificador String goes in the URL query, not in the multipart body, which holds only
     * the photo part.
     */
    @Multipart
    @POST("/api/verify/{id}")
    Call<VerifyPersonPojo> verify (@Path("id") int id,
                                   @Part MultipartBody.Part photo,
                                   @Query("identificador") String identificador
    );

    @GET("/api/verifydocument/{id}")
    Call<VerifyPersonPojo> verifyDocument(@Path("id") int id
    );

    /**
     * Same path as the verifyDocument GET, told apart only by the POST method.
     */
    @Multipart
    @POST("/api/verifydocument/{id}")
    Call<VerifyPersonPojo> verifyDoc (@Path("id") int id,
                                   @Part MultipartBody.Part photo,
                                      @Query("identificador") String identificador
    );
}
