/*
 * Edits the weekly time slots and the amount of a course, picked by an index that the launching
 * intent passes into Constants.COURSES, and sends the result to a backend through Retrofit.
 * onCreate binds every view, hides the day panels, fills the course spinner and, when extras are
 * present, loads the saved schedule to prefill the form. onResume wires the listeners: each time
 * field opens a time picker, each day switch shows its panel and sets a valida flag, the add
 * button opens a dialog that creates a course under one picked from the server list, and the save
 * button packs the filled rows of switched-on days into one string for updateCourse. The valida
 * flags are the only link between the switches and the save. The list, add and load calls each
 * build their own OkHttp client whose interceptor adds a bearer token from the stored user, and
 * all replies arrive asynchronously and only touch views or show toasts.
 */
package pe.syrinix.curabiturtutores;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import pe.syrinix.apis.CourseApi;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.ClaseEdit;
import pe.syrinix.models.Course;
import pe.syrinix.models.Schedule;
import pe.syrinix.models.User;
import pe.syrinix.pojos.ArrayCoursePojo;
import pe.syrinix.pojos.ObjectClaseEditPojo;
import pe.syrinix.pojos.ObjectCoursePojo;
import pe.syrinix.utils.Constants;
import pe.syrinix.utils.TimePickerFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One activity holds the whole form. Views are looked up once in onCreate and listeners are
 * attached in onResume, which always runs after onCreate, so every field is bound before any
 * handler can fire.
 */
public class EditScheduleActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Main course spinner, filled by courses() from courseList. The save handler does not read its
     * selection; it takes the course from the intent extras instead.
     */
    private Spinner spCourse;
    /**
     * Opens the add-course dialog built in onResume.
     */
    private Button addCourse;
    /**
     * cList backs the spinner inside the add-course dialog and courseList backs spCourse. Each is
     * replaced by a new list on every successful listCourses reply, never appended to.
     */
    private ArrayList<Course> cList, courseList;
    /**
     * One panel per day holding that day's three from/to rows; hidden in onCreate and shown only
     * while the matching switch is on.
     */
    private LinearLayout llLunes, llMartes, llMiercoles, llJueves, llViernes,
            llSabado, llDomingo;
    /**
     * Day switches whose listeners set the panel visibility and the matching valida flag that
     * decides whether the save includes that day.
     */
    private Switch sLunes, sMartes, sMiercoles, sJueves, sViernes, sSabado, sDomingo;
    /**
     * First from-field of each day. Together with the first txtHasta field of the same day it
     * forms that day's first pair. All 42 time fields get a click listener in onResume that writes
     * an HH:mm time into them.
     */
    private EditText txtDesdeLunes1, txtDesdeMartes1, txtDesdeMiercoles1,
            txtDesdeJueves1, txtDesdeViernes1, txtDesdeSabado1, txtDesdeDomingo1;

    /**
     * Second from-field of each day, paired with the second txtHasta field.
     */
    private EditText txtDesdeLunes2, txtDesdeMartes2, txtDesdeMiercoles2,
            txtDesdeJueves2, txtDesdeViernes2, txtDesdeSabado2, txtDesdeDomingo2;

    /**
     * Third and last from-field of each day. A day can hold at most three pairs, both when loading
     * and when saving.
     */
    private EditText txtDesdeLunes3, txtDesdeMartes3, txtDesdeMiercoles3,
            txtDesdeJueves3, txtDesdeViernes3, txtDesdeSabado3, txtDesdeDomingo3;

    /**
     * First to-field of each day. The save only keeps a pair when both its from and to fields hold
     * text.
     */
    private EditText txtHastaLunes1, txtHastaMartes1, txtHastaMiercoles1,
            txtHastaJueves1, txtHastaViernes1, txtHastaSabado1, txtHastaDomingo1;

    /**
     * Second to-field of each day, paired with the second txtDesde field.
     */
    private EditText txtHastaLunes2, txtHastaMartes2, txtHastaMiercoles2,
            txtHastaJueves2, txtHastaViernes2, txtHastaSabado2, txtHastaDomingo2;

    /**
     * Third to-field of each day, paired with the third txtDesde field.
     */
    private EditText txtHastaLunes3, txtHastaMartes3, txtHastaMiercoles3,
            txtHastaJueves3, txtHastaViernes3, txtHastaSabado3, txtHastaDomingo3;
    /**
     * Amount text: prefilled from the loaded course value and sent unchanged as a string in
     * updateCourse.
     */
    private EditText txtAmount;
    /**
     * Triggers updateCourse with the current form contents; its listener is attached in onResume.
     */
    private Button btnSave;

    //validadores
    private int validaLunes = 0, validaMartes = 0, validaMiercoles = 0,
            validaJueves = 0, validaViernes = 0, validaSabado = 0, validaDomingo = 0;
    /**
     * Database helper that supplies the stored user. The token goes into the Authorization headers
     * and the id goes into the save.
     */
    private CurabiturDbHelper assistant;

    /**
     * Binds views, hides all day panels, starts the asynchronous course list and, if the intent
     * has extras, the schedule load. Nothing in the form is filled yet when this returns.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_schedule);

        toolbar = findViewById(R.id.toolbar);
        // This call must come before getSupportActionBar, which returns the bar built from this
        // toolbar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TypedValue typedValue = new TypedValue();
        // With resolveRefs set to true, a reference attribute is followed down to its final value,
        // so data holds the color itself and not a resource id.
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        final int color = typedValue.data;
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }

        txtAmount = findViewById(R.id.txtAmount);
        btnSave = findViewById(R.id.btnSave);
        // Built on the application context, so the helper does not hold a reference to this
        // activity.
        assistant = new CurabiturDbHelper(getApplicationContext());
        spCourse = findViewById(R.id.spCourse);
        addCourse = findViewById(R.id.addCourse);
        llLunes = findViewById(R.id.llLunes);
        llMartes = findViewById(R.id.llMartes);
        llMiercoles = findViewById(R.id.llMiercoles);
        llJueves = findViewById(R.id.llJueves);
        llViernes = findViewById(R.id.llViernes);
        llSabado = findViewById(R.id.llSabado);
        llDomingo = findViewById(R.id.llDomingo);
        sLunes = findViewById(R.id.sLunes);
        // Each panel starts hidden. The switch listeners set in onResume show a panel again when
        // its switch is, or is turned, on.
        llLunes.setVisibility(View.GONE);
        sMartes = findViewById(R.id.sMartes);
        llMartes.setVisibility(View.GONE);
        sMiercoles = findViewById(R.id.sMiercoles);
        llMiercoles.setVisibility(View.GONE);
        sJueves = findViewById(R.id.sJueves);
        llJueves.setVisibility(View.GONE);
        sViernes = findViewById(R.id.sViernes);
        llViernes.setVisibility(View.GONE);
        sSabado = findViewById(R.id.sSabado);
        llSabado.setVisibility(View.GONE);
        sDomingo = findViewById(R.id.sDomingo);
        llDomingo.setVisibility(View.GONE);
        txtDesdeLunes1 = findViewById(R.id.txtDesdeLunes1);
        txtDesdeMartes1 = findViewById(R.id.txtDesdeMartes1);
        txtDesdeMiercoles1 = findViewById(R.id.txtDesdeMiercoles1);
        txtDesdeJueves1 = findViewById(R.id.txtDesdeJueves1);
        txtDesdeViernes1 = findViewById(R.id.txtDesdeViernes1);
        txtDesdeSabado1 = findViewById(R.id.txtDesdeSabado1);
        txtDesdeDomingo1 = findViewById(R.id.txtDesdeDomingo1);
        txtDesdeLunes2 = findViewById(R.id.txtDesdeLunes2);
        txtDesdeMartes2 = findViewById(R.id.txtDesdeMartes2);
        txtDesdeMiercoles2 = findViewById(R.id.txtDesdeMiercoles2);
        txtDesdeJueves2 = findViewById(R.id.txtDesdeJueves2);
        txtDesdeViernes2 = findViewById(R.id.txtDesdeViernes2);
        txtDesdeSabado2 = findViewById(R.id.txtDesdeSabado2);
        txtDesdeDomingo2 = findViewById(R.id.txtDesdeDomingo2);
        txtDesdeLunes3 = findViewById(R.id.txtDesdeLunes3);
        txtDesdeMartes3 = findViewById(R.id.txtDesdeMartes3);
        txtDesdeMiercoles3 = findViewById(R.id.txtDesdeMiercoles3);
        txtDesdeJueves3 = findViewById(R.id.txtDesdeJueves3);
        txtDesdeViernes3 = findViewById(R.id.txtDesdeViernes3);
        txtDesdeSabado3 = findViewById(R.id.txtDesdeSabado3);
        txtDesdeDomingo3 = findViewById(R.id.txtDesdeDomingo3);
        txtHastaLunes1 = findViewById(R.id.txtHastaLunes1);
        txtHastaMartes1 = findViewById(R.id.txtHastaMartes1);
        txtHastaMiercoles1 = findViewById(R.id.txtHastaMiercoles1);
        txtHastaJueves1 = findViewById(R.id.txtHastaJueves1);
        txtHastaViernes1 = findViewById(R.id.txtHastaViernes1);
        txtHastaSabado1 = findViewById(R.id.txtHastaSabado1);
        txtHastaDomingo1 = findViewById(R.id.txtHastaDomingo1);
        txtHastaLunes2 = findViewById(R.id.txtHastaLunes2);
        txtHastaMartes2 = findViewById(R.id.txtHastaMartes2);
        txtHastaMiercoles2 = findViewById(R.id.txtHastaMiercoles2);
        txtHastaJueves2 = findViewById(R.id.txtHastaJueves2);
        txtHastaViernes2 = findViewById(R.id.txtHastaViernes2);
        txtHastaSabado2 = findViewById(R.id.txtHastaSabado2);
        txtHastaDomingo2 = findViewById(R.id.txtHastaDomingo2);
        txtHastaLunes3 = findViewById(R.id.txtHastaLunes3);
        txtHastaMartes3 = findViewById(R.id.txtHastaMartes3);
        txtHastaMiercoles3 = findViewById(R.id.txtHastaMiercoles3);
        txtHastaJueves3 = findViewById(R.id.txtHastaJueves3);
        txtHastaViernes3 = findViewById(R.id.txtHastaViernes3);
        txtHastaSabado3 = findViewById(R.id.txtHastaSabado3);
        txtHastaDomingo3 = findViewById(R.id.txtHastaDomingo3);

        // Asynchronous: spCourse stays empty until the listCourses reply arrives on the main
        // thread.
        courses();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // getInt returns 0 when the key is missing. The value is used as a position in
            // Constants.COURSES, not as an id.
            int itemId = bundle.getInt("COURSE");
            // The entry's getId value is the schedule id that getForId sends to getSchedule.
            int idColumna = Constants.COURSES.get(itemId).getId();
            getForId(idColumna);
        }
    }

    /**
     * Runs after onCreate and again on every return to the screen. setOnClickListener and
     * setOnCheckedChangeListener replace any earlier listener, so repeated resumes do not stack
     * handlers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each time field opens the same picker. The picked time overwrites whatever the field
        // holds, e.g. picking 8:05 writes "08:05".
        txtDesdeLunes1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeLunes1);
            }
        });

        txtHastaLunes1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaLunes1);
            }
        });

        txtDesdeLunes2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeLunes2);
            }
        });

        txtHastaLunes2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaLunes2);
            }
        });

        txtDesdeLunes3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeLunes3);
            }
        });

        txtHastaLunes3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaLunes3);
            }
        });

        txtDesdeMartes1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeMartes1);
            }
        });

        txtHastaMartes1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaMartes1);
            }
        });

        txtDesdeMartes2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeMartes2);
            }
        });

        txtHastaMartes2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaMartes2);
            }
        });

        txtDesdeMartes3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeMartes3);
            }
        });

        txtHastaMartes3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaMartes3);
            }
        });

        txtDesdeMiercoles1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeMiercoles1);
            }
        });

        txtHastaMiercoles1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaMiercoles1);
            }
        });

        txtDesdeMiercoles2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeMiercoles2);
            }
        });

        txtHastaMiercoles2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaMiercoles2);
            }
        });

        txtDesdeMiercoles3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeMiercoles3);
            }
        });

        txtHastaMiercoles3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaMiercoles3);
            }
        });

        txtDesdeJueves1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeJueves1);
            }
        });

        txtHastaJueves1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaJueves1);
            }
        });

        txtDesdeJueves2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeJueves2);
            }
        });

        txtHastaJueves2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaJueves2);
            }
        });

        txtDesdeJueves3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeJueves3);
            }
        });

        txtHastaJueves3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaJueves3);
            }
        });

        txtDesdeViernes1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeViernes1);
            }
        });

        txtHastaViernes1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaViernes1);
            }
        });

        txtDesdeViernes2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeViernes2);
            }
        });

        txtHastaViernes2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaViernes2);
            }
        });

        txtDesdeViernes3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeViernes3);
            }
        });

        txtHastaViernes3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaViernes3);
            }
        });

        txtDesdeSabado1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeSabado1);
            }
        });

        txtHastaSabado1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaSabado1);
            }
        });

        txtDesdeSabado2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeSabado2);
            }
        });

        txtHastaSabado2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaSabado2);
            }
        });

        txtDesdeSabado3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeSabado3);
            }
        });

        txtHastaSabado3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaSabado3);
            }
        });

        txtDesdeDomingo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeDomingo1);
            }
        });

        txtHastaDomingo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaDomingo1);
            }
        });

        txtDesdeDomingo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeDomingo2);
            }
        });

        txtHastaDomingo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaDomingo2);
            }
        });

        txtDesdeDomingo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtDesdeDomingo3);
            }
        });

        txtHastaDomingo3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(txtHastaDomingo3);
            }
        });

        // Each switch listener does the same two things: it shows or hides that day's panel, and
        // it sets the day's valida flag to 1 or 0, which the save handler reads.
        sLunes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    llLunes.setVisibility(View.VISIBLE);
                    // This flag, not the panel visibility, is what lets the Lunes rows into the
                    // saved string.
                    validaLunes = 1;
                } else {
                    llLunes.setVisibility(View.GONE);
                    validaLunes = 0;
                }
            }
        });

        sMartes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    llMartes.setVisibility(View.VISIBLE);
                    validaMartes = 1;
                } else {
                    llMartes.setVisibility(View.GONE);
                    validaMartes = 0;
                }
            }
        });

        sMiercoles.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    llMiercoles.setVisibility(View.VISIBLE);
                    validaMiercoles = 1;
                } else {
                    llMiercoles.setVisibility(View.GONE);
                    validaMiercoles = 0;
                }
            }
        });

        sJueves.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    llJueves.setVisibility(View.VISIBLE);
                    validaJueves = 1;
                } else {
                    llJueves.setVisibility(View.GONE);
                    validaJueves = 0;
                }
            }
        });

        sViernes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    llViernes.setVisibility(View.VISIBLE);
                    validaViernes = 1;
                } else {
                    llViernes.setVisibility(View.GONE);
                    validaViernes = 0;
                }
            }
        });

        sSabado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    llSabado.setVisibility(View.VISIBLE);
                    validaSabado = 1;
                } else {
                    llSabado.setVisibility(View.GONE);
                    validaSabado = 0;
                }
            }
        });

        sDomingo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    llDomingo.setVisibility(View.VISIBLE);
                    validaDomingo = 1;
                } else {
                    llDomingo.setVisibility(View.GONE);
                    validaDomingo = 0;
                }
            }
        });

        // A recreated screen restores checked switches before the listeners above are set, so
        // each one is set again to show its panel and let its rows into the save.
        for (Switch day : new Switch[]{sLunes, sMartes, sMiercoles, sJueves, sViernes, sSabado, sDomingo}) {
            // Only switches that are already on are toggled. Switches that are off keep their
            // hidden panel and zero flag from onCreate.
            if (day.isChecked()) {
                // setChecked calls the listener only when the state really changes, so turning the
                // switch off and then on fires it twice and leaves the panel visible with the flag
                // at 1.
                day.setChecked(false);
                day.setChecked(true);
            }
        }

        // Each click builds a fresh dialog and fetches the course list again, so the dialog
        // spinner always reflects the latest server reply.
        addCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog custom = new Dialog(EditScheduleActivity.this);
                custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back presses and outside touches do not close the dialog. This handler dismisses
                // it only after addCourses succeeds.
                custom.setCancelable(false);
                custom.setContentView(R.layout.dialog_add_course);
                final Spinner spC = custom.findViewById(R.id.spC);

                //get data Spinner
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // The stored user is read once, when the dialog opens. The interceptor captures it
                // and reads its token on each request sent through this client.
                final User u = assistant.getUser();
                Interceptor interceptor = new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        // header() replaces any existing value of the same name. Method and body
                        // are copied over, so only these two headers change on the request.
                        Request request = original.newBuilder()
                                .header("Content-Type", "application/json")
                                .header("Authorization", "Bearer "+u.getToken())
                                .method(original.method(), original.body())
                                .build();
                        return chain.proceed(request);
                    }
                };
                builder.addInterceptor(interceptor);
                OkHttpClient client = builder.build();
                // The base URL comes from the host string resource, and Gson converts the JSON
                // replies into the pojo classes.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.host))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();
                CourseApi api = retrofit.create(CourseApi.class);
                // Loads the parent-course choices for the dialog spinner. Until this reply
                // arrives, spC has no adapter and no selection.
                api.listCourses().enqueue(new Callback<ArrayCoursePojo>() {
                    @Override
                    public void onResponse(Call<ArrayCoursePojo> call, Response<ArrayCoursePojo> response) {
                        if (response.isSuccessful()){
                            // Only the id and name of each server course are copied into new
                            // Course objects for the spinner.
                            List<Course> list = response.body().getCourse();
                            cList = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                cList.add(new Course(list.get(i).getId(), list.get(i).getCourse_name()));
                            }
                            // ArrayAdapter shows each item's toString() in the txt1 view of the
                            // row layout and keeps cList as its backing list, so positions match
                            // cList indexes.
                            ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.item_spinner_dialog, R.id.txt1, cList);
                            spC.setAdapter(aa);
                        } else if (response.code() == 404) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                String errorResponse = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), errorResponse, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Toast.makeText(getApplicationContext(), "No se pudieron cargar los cursos", Toast.LENGTH_SHORT).show();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                Toast.makeText(getApplicationContext(), "No se pudieron cargar los cursos", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No se pudieron cargar los cursos", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayCoursePojo> call, Throwable t) {
                        Log.i("onFailure", String.valueOf(t.getMessage()));
                        Toast.makeText(getApplicationContext(),getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
                    }
                });

                // Saves the typed course name as a child of the course picked in spC.
                Button btnGuardar = custom.findViewById(R.id.btnGuardar);
                btnGuardar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText txtCurso = custom.findViewById(R.id.txtCurso);

                        // Only an exactly empty name is rejected; a name made only of spaces
                        // passes this check.
                        if (txtCurso.getText().toString().equals("")){
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_course), Toast.LENGTH_SHORT).show();
                        } else {
                            // A second client is built for this call with the user read at click
                            // time, separate from the one used for the list.
                            OkHttpClient.Builder builder = new OkHttpClient.Builder();
                            final User user = assistant.getUser();
                            Interceptor interceptor = new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    Request original = chain.request();
                                    Request request = original.newBuilder()
                                            .header("Content-Type", "application/json")
                                            .header("Authorization", "Bearer "+user.getToken())
                                            .method(original.method(), original.body())
                                            .build();
                                    return chain.proceed(request);
                                }
                            };
                            builder.addInterceptor(interceptor);
                            OkHttpClient client = builder.build();
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(getString(R.string.host))
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

                            CourseApi api = retrofit.create(CourseApi.class);
                            int position = spC.getSelectedItemPosition();
                            // The spinner's adapter wraps cList itself, so the selected position
                            // indexes the same list the adapter shows. cList is filled only when
                            // the listCourses reply above succeeds, and until then the spinner has
                            // no item.
                            if (spC.getSelectedItem() == null) {
                                Toast.makeText(getApplicationContext(), "Debe seleccionar un curso", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Course cSelected = cList.get(position);
                            int parent_id = cSelected.getId();
                            // Sends the typed name, the parent course id and the two literal
                            // arguments exactly as written.
                            Call<ObjectCoursePojo> call = api.addCourses(txtCurso.getText().toString(), parent_id, 0, 1);
                            call.enqueue(new Callback<ObjectCoursePojo>() {
                                @Override
                                public void onResponse(Call<ObjectCoursePojo> call, Response<ObjectCoursePojo> response) {
                                    if (response.isSuccessful()){
                                        Course course = response.body().getCourse();
                                        Toast.makeText(getApplicationContext(), "Se agregó "+ course.getCourse_name()+" correctamente", Toast.LENGTH_SHORT).show();
                                        // On success the dialog closes and courses() reloads
                                        // spCourse, so the new course can appear in the main
                                        // spinner.
                                        custom.dismiss();
                                        courses();
                                    } else if (response.code() == 404) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                            String errorResponse = jsonObject.getString("error");
                                            Toast.makeText(getApplicationContext(), errorResponse, Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ObjectCoursePojo> call, Throwable t) {
                                    Log.i("onFailure", String.valueOf(t.getMessage()));
                                    Toast.makeText(getApplicationContext(),getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });

                custom.show();
            }
        });


        // Builds the schedule string from the form and sends it with the amount to updateCourse.
        // Nothing is cleared afterwards, so saving twice sends the same data again.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This Retrofit is built without the interceptor client, so no Authorization or
                // Content-Type header is added to this call.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.host))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                CourseApi api = retrofit.create(CourseApi.class);
                Bundle bundle = getIntent().getExtras();
                // Reads the same COURSE position as onCreate and maps it through Constants.COURSES
                // to the column id and course name sent below.
                int itemId = bundle.getInt("COURSE");
                int idColumna = Constants.COURSES.get(itemId).getId();
                // The user id comes from the stored user at click time.
                int user_id = assistant.getUser().getId();
                // Each filled row of a day whose switch is on is sent as "day,from,to|", with the
                // day codes of CreateScheduleActivity: Sunday 1, Monday 2 to Saturday 7.
                int[] valida = {validaDomingo, validaLunes, validaMartes, validaMiercoles, validaJueves, validaViernes, validaSabado};
                // Row order matches valida: index 0 is the Domingo fields and index 6 the Sabado
                // fields. Each inner array alternates from, to, from, to, from, to for pairs 1 to
                // 3.
                EditText[][] rows = {
                        {txtDesdeDomingo1, txtHastaDomingo1, txtDesdeDomingo2, txtHastaDomingo2, txtDesdeDomingo3, txtHastaDomingo3},
                        {txtDesdeLunes1, txtHastaLunes1, txtDesdeLunes2, txtHastaLunes2, txtDesdeLunes3, txtHastaLunes3},
                        {txtDesdeMartes1, txtHastaMartes1, txtDesdeMartes2, txtHastaMartes2, txtDesdeMartes3, txtHastaMartes3},
                        {txtDesdeMiercoles1, txtHastaMiercoles1, txtDesdeMiercoles2, txtHastaMiercoles2, txtDesdeMiercoles3, txtHastaMiercoles3},
                        {txtDesdeJueves1, txtHastaJueves1, txtDesdeJueves2, txtHastaJueves2, txtDesdeJueves3, txtHastaJueves3},
                        {txtDesdeViernes1, txtHastaViernes1, txtDesdeViernes2, txtHastaViernes2, txtDesdeViernes3, txtHastaViernes3},
                        {txtDesdeSabado1, txtHastaSabado1, txtDesdeSabado2, txtHastaSabado2, txtDesdeSabado3, txtHastaSabado3}};
                // Starts empty. If no switch is on, or no pair is complete, an empty string is
                // sent.
                String available = "";
                // The outer index plus one is the day code written into the string, so index 1
                // (the Lunes row) is written as 2.
                for (int day = 0; day < rows.length; day++) {
                    // The valida test in the loop condition stops before the first pair when a day
                    // is off. row steps by 2, so it always points at a from-field and row + 1 at
                    // its to-field.
                    for (int row = 0; valida[day] == 1 && row < rows[day].length; row += 2) {
                        String from = rows[day][row].getText().toString();
                        String to = rows[day][row + 1].getText().toString();
                        // A pair with only one side filled is skipped without warning. Gaps are
                        // allowed, e.g. pair 1 empty and pair 2 filled.
                        if (!from.isEmpty() && !to.isEmpty()) {
                            // Example: Lunes on with 08:00–10:00 and 14:00–16:00 gives
                            // "2,08:00,10:00|2,14:00,16:00|". Every entry ends with its own "|",
                            // including the last.
                            available += (day + 1) + "," + from + "," + to + "|";
                        }
                    }
                }
                // The course name is taken from the Constants.COURSES entry, not from spCourse.
                // The two empty strings are passed exactly as written.
                Call<ObjectCoursePojo> call = api.updateCourse(idColumna, Constants.COURSES.get(itemId).getCourse().getCourse_name(),
                        txtAmount.getText().toString(), user_id, available, "", "");

                call.enqueue(new Callback<ObjectCoursePojo>() {
                    @Override
                    public void onResponse(Call<ObjectCoursePojo> call, Response<ObjectCoursePojo> response) {
                        // On success a toast with the returned course name is shown and the
                        // activity stays open.
                        if (response.isSuccessful()){
                            Course course = response.body().getCourse();
                            Toast.makeText(getApplicationContext(), "Se editó a "+ course.getCourse_name()+" como curso ", Toast.LENGTH_SHORT).show();
                        } else if (response.code() == 404) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.errorBody().string());
                                String errorResponse = jsonObject.getString("error");
                                Toast.makeText(getApplicationContext(), errorResponse, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ObjectCoursePojo> call, Throwable t) {
                        Log.i("onFailure", String.valueOf(t.getMessage()));
                        Toast.makeText(getApplicationContext(),getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    //metodos propios del activity
    private void courses(){
        // courses() loads the course list into spCourse. It runs once from onCreate and again
        // after a course is added in the dialog. Each call builds a new client whose interceptor
        // reads the stored user's token per request.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final User u = assistant.getUser();
        Interceptor interceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer "+u.getToken())
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        };
        builder.addInterceptor(interceptor);
        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        CourseApi api = retrofit.create(CourseApi.class);
        // The reply is handled on the main thread, where the spinner can be updated directly.
        api.listCourses().enqueue(new Callback<ArrayCoursePojo>() {
            @Override
            public void onResponse(Call<ArrayCoursePojo> call, Response<ArrayCoursePojo> response) {
                if (response.isSuccessful()){
                    List<Course> list = response.body().getCourse();
                    // A new list and a new adapter replace the old ones on each success, so
                    // repeated calls never duplicate entries.
                    courseList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        courseList.add(new Course(list.get(i).getId(), list.get(i).getCourse_name()));
                    }
                    ArrayAdapter aa = new ArrayAdapter(getApplicationContext(), R.layout.item_spinner_dialog, R.id.txt1, courseList);
                    spCourse.setAdapter(aa);
                } else if (response.code() == 404) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.errorBody().string());
                        String errorResponse = jsonObject.getString("error");
                        Toast.makeText(getApplicationContext(), errorResponse, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayCoursePojo> call, Throwable t) {
                Log.i("onFailure", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(),getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * getForId fetches the schedule stored under this id and writes its amount and its day-1
     * entries into the form. It runs only from onCreate, while all time fields are still empty, so
     * entries fill the pairs in order.
     */
    private void getForId(int id){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final User u = assistant.getUser();
        Interceptor interceptor = new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request request = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer "+u.getToken())
                        .method(original.method(), original.body())
                        .build();
                return chain.proceed(request);
            }
        };
        builder.addInterceptor(interceptor);
        OkHttpClient client = builder.build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        CourseApi api = retrofit.create(CourseApi.class);
        // getSchedule is sent with the bearer token from the user read at the start of this
        // method.
        api.getSchedule(id).enqueue(new Callback<ObjectClaseEditPojo>() {
            @Override
            public void onResponse(Call<ObjectClaseEditPojo> call, Response<ObjectClaseEditPojo> response) {
                // An error reply has no body, and the form keeps its empty fields.
                if (!response.isSuccessful()) {
                    return;
                }
                // getClase holds the course value and the list of schedule entries.
                ClaseEdit clase = response.body().getClase();
                // The amount field is overwritten with the stored course value.
                txtAmount.setText(clase.getCourse_value());
                List<Schedule> list = clase.getSchedule();
                for (int i = 0; i < list.size(); i++) {
                    Schedule elem = list.get(i);
                    // Only entries whose day id equals 1 are written, into the Lunes fields.
                    // Filling them does not turn on sLunes, so the panel stays hidden and its flag
                    // stays 0 until the user switches it on.
                    if (elem.getDay_id().equals(1)){ //LUNES
                        // Each Monday entry goes into the next empty from/to pair.
                        if (txtDesdeLunes1.getText().toString().equals("")){
                            txtDesdeLunes1.setText(elem.getStart());
                            txtHastaLunes1.setText(elem.getEnd());
                        } else if (txtDesdeLunes2.getText().toString().equals("")){
                            txtDesdeLunes2.setText(elem.getStart());
                            txtHastaLunes2.setText(elem.getEnd());
                        } else if (txtDesdeLunes3.getText().toString().equals("")){
                            txtDesdeLunes3.setText(elem.getStart());
                            txtHastaLunes3.setText(elem.getEnd());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ObjectClaseEditPojo> call, Throwable t) {
                // On a network failure the form keeps whatever it had, and only the no-internet
                // toast is shown.
                Log.i("onFailure", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(),getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * showTimePickerDialog shows a TimePickerFragment whose callback writes the chosen time into
     * the given field. The field is captured by the listener, so each picker writes only to the
     * field that opened it.
     */
    private void showTimePickerDialog(final EditText tv){
        TimePickerFragment newFragment = TimePickerFragment.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Example: hour 9 and minute 5 give "09:05", and hour 14 and minute 30 give
                // "14:30".
                final String selectedTime = twoDigits(hourOfDay) + ":" + twoDigits(minute);
                tv.setText(selectedTime);
            }
        });
        // Each call adds a new fragment under the same "timePicker" tag.
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    /**
     * Pads to two digits for the 0–23 hours and 0–59 minutes a TimePicker reports: 7 becomes "07",
     * while 10 and above are returned as they are.
     */
    private String twoDigits(int n) {
        return (n<=9) ? ("0"+n) : String.valueOf(n);
    }
}
