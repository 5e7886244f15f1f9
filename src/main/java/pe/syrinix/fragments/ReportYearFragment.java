/*
 * Shows the signed-in user's collections for one month chosen from a spinner, fetched from a
 * server. onCreateView fills the spinner with twelve months, selects the current one and loads its
 * report. The search button, wired in onResume, loads whichever month is selected. loadReports
 * builds a client that adds the stored user's bearer token and asks the server for that user id
 * and a two-digit month. On success it shows the rows through a new ReportAdapter, while a 404 or
 * a network failure shows a toast.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import pe.syrinix.models.Day;
import pe.syrinix.models.User;
import pe.syrinix.pojos.CollectionPojo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ReportYearFragment extends Fragment {

    private RecyclerView rvReport;
    private ReportAdapter adapter;
    private View view;
    private ArrayList<Collection> mCollection = new ArrayList<>();
    /**
     * Passed to every ReportAdapter built here as its second list; this class itself never adds to
     * it.
     */
    private ArrayList<Collection> selecteds = new ArrayList<>();
    private Spinner spMonth;
    private Button btnBuscar;
    /**
     * Holds twelve entries in calendar order, so position 0 has id 1 and each spinner position
     * plus one equals its id.
     */
    private List<Day> monthList;
    private CurabiturDbHelper db;

    public ReportYearFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_year, container, false);

        rvReport = view.findViewById(R.id.rvReport);
        LinearLayoutManager linear = new LinearLayoutManager(getContext());
        rvReport.setLayoutManager(linear);
        rvReport.setItemAnimator(new DefaultItemAnimator());

        // Must be set before loadReports, which reads the user from it.
        db = new CurabiturDbHelper(getContext());

        spMonth = view.findViewById(R.id.spMonth);
        btnBuscar = view.findViewById(R.id.btnBuscar);

        // Runs first so that the spinner already has its twelve items when the current month is
        // selected below.
        loadMonths();

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH counts from zero, so it is already the spinner position: in March it is
        // 2, which selects the third entry.
        int month = cal.get(Calendar.MONTH);
        spMonth.setSelection(month);

        // The server takes months counted from one, so March (position 2) is requested as 3 and
        // sent as "03".
        loadReports(month + 1);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setOnClickListener replaces any earlier listener, so setting it on every resume still
        // leaves exactly one.
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The month sent is the id of the list entry at the selected position, not the
                // position itself: position 10 gives id 11, sent as "11".
                Day day = monthList.get(spMonth.getSelectedItemPosition());
                loadReports(day.getId());
            }
        });
    }

    /**
     * month is 1 to 12 here and reaches the server through twoDigits. The client and Retrofit are
     * rebuilt on each call, so each search sends its own request and earlier ones are not
     * cancelled.
     */
    private void loadReports(int month) {
        // Cleared before each request so the rows shown belong only to the month requested. The
        // adapter is told, so its rows go while the request runs.
        mCollection.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        // This is read on each search, so the token sent is the one stored at that moment; the
        // interceptor below captures it.
        final User user = db.getUser();

        // Adds the JSON content type and the bearer token to every request through this client,
        // keeping the method and body unchanged.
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

        // The base URL comes from a string resource, and Gson maps the reply to a CollectionPojo.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CollectionApi api = retrofit.create(CollectionApi.class);
        // For example, month 4 for user id 7 calls getCollectionsYear(7, "04").
        Call<CollectionPojo> call = api.getCollectionsYear(user.getId(), twoDigits(month));
        // Retrofit on Android delivers these callbacks on the main thread, so the list and views
        // can be updated in them.
        call.enqueue(new Callback<CollectionPojo>() {
            @Override
            public void onResponse(Call<CollectionPojo> call, retrofit2.Response<CollectionPojo> response) {
                // A screen left before the reply has no context left to show it in.
                if (getContext() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    List<Collection> collections = response.body().getCollections();
                    // A reply to an earlier search may have filled the list already.
                    mCollection.clear();
                    for (int i = 0; i < collections.size(); i++) {
                        // Each item is copied into a new Collection built from its fields.
                        mCollection.add(new Collection(collections.get(i).getId(),collections.get(i).getDescription(),
                                collections.get(i).getAmount(),collections.get(i).getIgv(),
                                collections.get(i).getPayment_type(),collections.get(i).getClase(),
                                collections.get(i).getCard(),collections.get(i).getClass_cycle(),
                                collections.get(i).getState(),collections.get(i).isActive()));
                    }
                    // Each success builds a new adapter over the same list, replacing the old one.
                    adapter = new ReportAdapter(getContext(), mCollection, selecteds);
                    rvReport.setAdapter(adapter);

                } else if (response.code() == 404) {
                    try {
                        JSONObject jObjError = new JSONObject(response.errorBody().string());
                        String message=jObjError.getString("error");
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "No se pudo cargar el reporte", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "No se pudo cargar el reporte", Toast.LENGTH_SHORT).show();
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

    /**
     * Builds the spinner's choices; each Day pairs a month number, counted from one, with a label.
     */
    private void loadMonths() {
        monthList = new ArrayList<>();
        monthList.add(new Day(1, "ENERO"));
        monthList.add(new Day(2, "FEBRERO"));
        monthList.add(new Day(3, "MARZO"));
        monthList.add(new Day(4, "ABRIL"));
        monthList.add(new Day(5, "MAYO"));
        monthList.add(new Day(6, "JUNIO"));
        monthList.add(new Day(7, "JULIO"));
        monthList.add(new Day(8, "AGOSTO"));
        monthList.add(new Day(9, "SEPTIEMBRE"));
        monthList.add(new Day(10, "OCTUBRE"));
        monthList.add(new Day(11, "NOVIEMBRE"));
        monthList.add(new Day(12, "DICIEMBRE"));

        // ArrayAdapter shows each Day through its toString.
        ArrayAdapter<Day> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, monthList);
        spMonth.setAdapter(adapter);
    }

    /**
     * Pads numbers of 9 or below with one leading zero and leaves the rest as they are: 3 gives
     * "03" and 12 gives "12".
     */
    private String twoDigits(int day) {
        if (day <= 9) return "0" + day;
        else return String.valueOf(day);
    }
}
