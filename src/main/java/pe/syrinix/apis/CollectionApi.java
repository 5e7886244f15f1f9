/*
 * Queries collection summaries for one id over a week, month, year or history window, each
 * returning a CollectionPojo. The id always fills the path segment.
 */
package pe.syrinix.apis;

import pe.syrinix.pojos.CollectionPojo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CollectionApi {

    @GET("/api/collections/{id}/week")
    Call<CollectionPojo> getCollectionsWeek(@Path("id") int id
    );

    @GET("/api/collections/{id}/month")
    Call<CollectionPojo> getCollectionsMonth(@Path("id") int id
    );

    /**
     * The year call takes a month query value. The history call takes month and year, and the year
     * is an int that is always sent.
     */
    @GET("/api/collections/{id}/year")
    Call<CollectionPojo> getCollectionsYear(@Path("id") int  id,
                                            @Query("month") String mes
    );
    @GET("/api/collections/{id}/history")
    Call<CollectionPojo> getCollectionsHistory(@Path("id") int  id,
                                               @Query("month") String mes,
                                               @Query("year")int anio
    );



}
