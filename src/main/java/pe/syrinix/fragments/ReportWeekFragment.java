/*
 * Shows the signed-in user's collections for the week, fetched from a server when the view is
 * built. onCreateView sets up the list and the local database helper, then calls loadReports.
 * loadReports reads the stored user, builds an HTTP client that adds that user's bearer token to
 * each request, and asks the server for the week's collections by user id. The reply arrives
 * asynchronously: on success the rows are copied into mCollection and handed to a new
 * ReportAdapter, while a 404 or a network failure shows a short toast. Tapping any row opens the
 * history screen.
 */
package pe.syrinix.fragments;

import android.content.Intent;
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
import pe.syrinix.curabiturtutores.HistoryActivity;
import pe.syrinix.curabiturtutores.R;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.Collection;
import pe.syrinix.models.User;
import pe.syrinix.pojos.CollectionPojo;
import pe.syrinix.utils.RecyclerItemClickListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReportWeekFragment extends Fragment {

    private RecyclerView rvReport;
    private View view;
    /**
     * Rows shown by the adapter; only loadReports fills it, and it empties the list before each
     * request.
     */
    private ArrayList<Collection> mCollection = new ArrayList<>();
    /**
     * Passed to every ReportAdapter built here as its second list; this class itself never adds to
     * it.
     */
    private ArrayList<Collection> selecteds = new ArrayList<>();
    private ReportAdapter adapter;
    private CurabiturDbHelper db;
    /**
     * Kept so that onResume can remove the previous listener before adding a new one.
     */
    private RecyclerItemClickListener itemClickListener;

    public ReportWeekFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_week, container, false);

        rvReport = view.findViewById(R.id.rvReport);
        LinearLayoutManager linear = new LinearLayoutManager(getContext());
        rvReport.setLayoutManager(linear);
        rvReport.setItemAnimator(new DefaultItemAnimator());

        // Must be set before loadReports, which reads the user from it.
        db = new CurabiturDbHelper(getContext());

        // The request is sent once per view creation; coming back to the screen through onResume
        // does not reload it.
        loadReports();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drop the listener added on a previous resume so a click opens only one screen
        if (itemClickListener != null) {
            rvReport.removeOnItemTouchListener(itemClickListener);
        }
        itemClickListener = new RecyclerItemClickListener(getContext(), rvReport, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is not used, so every row opens the same HistoryActivity with no
                // extras.
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        rvReport.addOnItemTouchListener(itemClickListener);
    }

    /**
     * Sends one asynchronous request for the week's collections and fills the list when it
     * answers. The client and the Retrofit instance are built anew on each call.
     */
    private void loadReports() {
        mCollection.clear();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // The interceptor below captures this user, so every request from this client carries the
        // token stored at this moment.
        final User user = db.getUser();

        // Runs on every request through this client: it copies the request, sets the JSON content
        // type and the bearer token, and keeps the method and body unchanged.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer " + user.getToken())
                        .method(original.method(), original.body());
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        OkHttpClient client = httpClient.build();

        // The base URL comes from a string resource, and Gson maps the JSON reply to a
        // CollectionPojo.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CollectionApi api = retrofit.create(CollectionApi.class);
        Call<CollectionPojo> call = api.getCollectionsWeek(user.getId());
        // enqueue returns at once. On Android, Retrofit calls onResponse and onFailure on the main
        // thread, so they can touch the views.
        call.enqueue(new Callback<CollectionPojo>() {
            @Override
            public void onResponse(Call<CollectionPojo> call, retrofit2.Response<CollectionPojo> response) {
                // A screen left before the reply has no context left to show it in.
                if (getContext() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Each item is copied field by field into a new Collection, so a reply with 3
                    // items adds 3 rows.
                    List<Collection> collections = response.body().getCollections();
                    for (int i = 0; i < collections.size(); i++) {
                        mCollection.add(new Collection(collections.get(i).getId(),collections.get(i).getDescription(),
                                collections.get(i).getAmount(),collections.get(i).getIgv(),
                                collections.get(i).getPayment_type(),collections.get(i).getClase(),
                                collections.get(i).getCard(),collections.get(i).getClass_cycle(),
                                collections.get(i).getState(),collections.get(i).isActive()));
                    }
                    // Each success builds a new adapter over the same mCollection list.
                    adapter = new ReportAdapter(getContext(), mCollection, selecteds);
                    rvReport.setAdapter(adapter);

                } else if (response.code() == 404) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message=jObjError.getString("error");
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<CollectionPojo> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
