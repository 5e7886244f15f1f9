/*
 * Lists the collection records that CollectionApi.getCollectionsMonth returns for the signed-in
 * user, fetched once each time the view is created. loadReports reads the stored user from
 * CurabiturDbHelper for its id and token, and sends the request through Retrofit with an
 * interceptor that adds the JSON and bearer headers. On success it fills mCollection and sets a
 * new ReportAdapter over it.
 */
package pe.syrinix.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pe.syrinix.adapters.ReportAdapter;
import pe.syrinix.apis.CollectionApi;
import pe.syrinix.curabiturtutores.R;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.Collection;
import pe.syrinix.models.User;
import pe.syrinix.pojos.CollectionPojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReportMonthFragment extends Fragment {

    private View view;
    private RecyclerView rvReport;
    private ReportAdapter adapter;
    private ArrayList<Collection> mCollection = new ArrayList<>();
    /**
     * Given to the adapter and never changed in this class.
     */
    private ArrayList<Collection> selecteds = new ArrayList<>();
    private CurabiturDbHelper db;

    public ReportMonthFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_month, container, false);
        rvReport = view.findViewById(R.id.rvReport);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvReport.setLayoutManager(linearLayoutManager);
        rvReport.setItemAnimator(new DefaultItemAnimator());

        db = new CurabiturDbHelper(getContext());
        // The helper has to exist before loadReports runs, because loadReports reads the stored
        // user from it.
        loadReports();

        return view;
    }

    /**
     * No period is passed, only the user id. The list is cleared here, before the request, and the
     * callback appends to it without clearing it again.
     */
    private void loadReports() {
        mCollection.clear();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // The user is read once and captured by the interceptor, so every request from this client
        // carries that user's token.
        final User user = db.getUser();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + user.getToken())
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        });

        // A new client and a new Retrofit instance are built on each call. The base URL comes from
        // the host string resource.
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CollectionApi collectionApi = retrofit.create(CollectionApi.class);
        Call<CollectionPojo> call = collectionApi.getCollectionsMonth(user.getId());
        call.enqueue(new Callback<CollectionPojo>() {
            @Override
            public void onResponse(Call<CollectionPojo> call, retrofit2.Response<CollectionPojo> response) {
                // A screen left before the reply has no context left to show it in.
                if (getContext() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Each item from the reply is copied into a new Collection and appended in the
                    // server's order.
                    List<Collection> collections = response.body().getCollections();
                    for (int i = 0; i < collections.size(); i++) {
                        mCollection.add(
                                new Collection(
                                        collections.get(i).getId(),
                                        collections.get(i).getDescription(),
                                        collections.get(i).getAmount(),
                                        collections.get(i).getIgv(),
                                        collections.get(i).getPayment_type(),
                                        collections.get(i).getClase(),
                                        collections.get(i).getCard(),
                                        collections.get(i).getClass_cycle(),
                                        collections.get(i).getState(),
                                        collections.get(i).isActive()
                                )
                        );
                    }
                    // A new adapter is set over the filled list rather than notifying an earlier
                    // one.
                    adapter = new ReportAdapter(getContext(), mCollection, selecteds);
                    rvReport.setAdapter(adapter);
                } else if (response.code() == 404) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response.errorBody().string());
                        String msg_server = jsonObject.getString("error");
                        Toast.makeText(getContext(), msg_server, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<CollectionPojo> call, Throwable t) {
                // Runs when no HTTP reply arrives or the reply cannot be converted. The screen may
                // already be gone, so a missing context skips the no-connection message.
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
