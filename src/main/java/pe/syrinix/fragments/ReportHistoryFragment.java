/*
 * Lists the collection records of the signed-in user for a chosen month and year, picked from two
 * spinners. onCreateView builds the list and both spinners, preselects the current month and
 * fetches it. onResume connects the search button so that it fetches whatever period is selected.
 * Each fetch reads the stored user from CurabiturDbHelper for its id and token, calls
 * getCollectionsHistory through Retrofit, and on success sets a new ReportAdapter over the shared
 * mCollection list.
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

public class ReportHistoryFragment extends Fragment {

    private View view;
    private RecyclerView rvReport;
    private ReportAdapter adapter;
    private Spinner spMonth, spYear;
    private Button btnBuscar;
    /**
     * These lists back the two spinners. A spinner position indexes straight into its list, and
     * each Day's id is the value sent in the request.
     */
    private List<Day> monthList, yearList;

    private ArrayList<Collection> mCollection = new ArrayList<>();
    /**
     * Every adapter built here gets this list, and this class never clears it, so the same list
     * carries over from one search to the next.
     */
    private ArrayList<Collection> selecteds = new ArrayList<>();
    private CurabiturDbHelper db;

    public ReportHistoryFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_report_history, container, false);
        rvReport = view.findViewById(R.id.rvReport);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvReport.setLayoutManager(linearLayoutManager);
        rvReport.setItemAnimator(new DefaultItemAnimator());

        db = new CurabiturDbHelper(getContext());
        spMonth = view.findViewById(R.id.spMonth);
        spYear = view.findViewById(R.id.spYear);
        // The spinners are filled before setSelection is called, because a position only means
        // something once the adapter holds its items.
        loadMonths();
        loadYears();

        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Calendar.MONTH counts from 0, which matches each month's index in monthList, and the
        // request adds 1 to get the month number. In March, MONTH is 2, the spinner shows MARZO at
        // index 2, and month 3 is requested.
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        // spYear stays at position 0, which is the current year because loadYears lists years
        // newest first.
        spMonth.setSelection(currentMonth);

        btnBuscar = view.findViewById(R.id.btnBuscar);
        loadReports(currentMonth + 1, currentYear);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is set on every resume and replaces the previous one. btnBuscar is already
        // assigned, because onCreateView runs before onResume.
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Day month = monthList.get(spMonth.getSelectedItemPosition());
                Day year = yearList.get(spYear.getSelectedItemPosition());
                // A month Day's id is its number from 1 to 12 and a year Day's id is the full
                // year, the same kind of values onCreateView passes.
                loadReports(month.getId(), year.getId());
            }
        });
    }

    /**
     * mes is a month number from 1 to 12, sent as two digits by twoDigits, and anio
     * is the year. The token is read from the local user once per call and added to every request
     * by the interceptor.
     */
    private void loadReports(int mes, int anio) {
        // Cleared before the request is sent, and the adapter is told, so its rows go while the
        // request runs. The callback clears it again, appends to it and builds a fresh adapter
        // over it.
        mCollection.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // A new client and a new Retrofit instance are built for every search. The base URL comes
        // from the host string resource.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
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

        OkHttpClient client = httpClient.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CollectionApi collectionApi = retrofit.create(CollectionApi.class);
        Call<CollectionPojo> call = collectionApi.getCollectionsHistory(user.getId(), twoDigits(mes), anio);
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
                    // Each item from the reply is copied into a new Collection, keeping the
                    // server's order.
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
                    // A new adapter replaces the previous one instead of notifying it, so the list
                    // shows only this reply's rows.
                    adapter = new ReportAdapter(getContext(), mCollection, selecteds);
                    rvReport.setAdapter(adapter);
                } else if (response.code() == 404) {
                    JSONObject jsonObject = null;
                    try {
                        // If the body is not JSON or has no "error" key, the exception is only
                        // printed and no message is shown.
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
                // Runs when no HTTP reply arrives or the reply cannot be converted. It applies the
                // same guard for a screen that has been left before showing the no-connection
                // message.
                if (getContext() == null) {
                    return;
                }
                Toast.makeText(getContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each Day pairs a month number with its Spanish label, so the number is always the position
     * plus 1.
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
        ArrayAdapter<Day> objAdapter = new ArrayAdapter<Day>(getContext(), android.R.layout.simple_spinner_dropdown_item, monthList);
        spMonth.setAdapter(objAdapter);
    }

    /**
     * Lists the years from the current one down to 2017 inclusive, newest first. Each Day carries
     * the year as both its id and its label.
     */
    private void loadYears() {
        yearList = new ArrayList<>();
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        int currentYear = cal.get(Calendar.YEAR);
        for (int i = currentYear; i >= 2017; i--) {
            yearList.add(new Day(i, String.valueOf(i)));
        }
        ArrayAdapter<Day> objAdapter = new ArrayAdapter<Day>(getContext(), android.R.layout.simple_spinner_dropdown_item, yearList);
        spYear.setAdapter(objAdapter);
    }

    /**
     * Pads single digits with a leading zero, so 3 gives "03" and 11 stays "11". Both callers pass
     * a month from 1 to 12.
     */
    private String twoDigits(int n) {
        return (n <= 9) ? ("0" + n) : String.valueOf(n);
    }
}
