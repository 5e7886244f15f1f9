/*
 * Runs a form in which the user picks a course, a class type, an amount and weekly time slots, and
 * sends them to the server as one new class. onCreate binds the views and starts courses(), which
 * fills the course spinner from a network call. onResume attaches every click and switch listener,
 * including one for a dialog that creates a new course and then calls courses() again. Each day
 * switch sets a 0/1 flag and shows a panel of three from/until rows whose fields are filled
 * through a time picker. On save the flags decide which rows are read into one pipe-separated
 * string, and the request goes out with the stored user's bearer token; success opens
 * HorariesActivity.
 */
package pe.syrinix.curabiturtutores;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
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
import pe.syrinix.models.Category;
import pe.syrinix.models.Clase;
import pe.syrinix.models.Course;
import pe.syrinix.models.User;
import pe.syrinix.pojos.ArrayCoursePojo;
import pe.syrinix.pojos.ObjectClasePojo;
import pe.syrinix.pojos.ObjectCoursePojo;
import pe.syrinix.utils.TimePickerFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Keeps all form state in fields: view references found in onCreate, the lists behind the
 * spinners, and the seven day flags that the switch listeners write and the save handler reads.
 * Spinner selections are turned back into ids by position, so each list field must stay in step
 * with the adapter last built from it. Each of the four network calls builds its own OkHttp client
 * and Retrofit instance against the host string resource.
 */
public class CreateScheduleActivity extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Amount typed by the user. Its text is sent as it stands; it is parsed as an int only for the
     * minimum check on save.
     */
    private EditText txtAmount;
    private Button btnSave, addCourse;
    /**
     * Local database helper built on the application context. getUser() supplies the token for
     * every Authorization header and the user id sent with a new class.
     */
    private CurabiturDbHelper assistant;
    /**
     * spCourse shows the server's courses through courseList. spTypeCourse's selected text is
     * compared with its prompt label on save and is then sent as the class type.
     */
    private Spinner spCourse, spTypeCourse;
    /**
     * courseList backs spCourse and is replaced by each successful courses() call. cList backs the
     * level spinner inside the add-course dialog and stays null until that dialog's list request
     * has succeeded at least once.
     */
    private ArrayList<Course> courseList, cList;
    /**
     * Rebuilt with fixed entries each time the add-course dialog opens, so its positions match the
     * category spinner in the dialog currently shown.
     */
    private ArrayList<Category> categoryList;

    /**
     * One switch per day of the week. Turning it on reveals the matching panel of time rows.
     */
    private Switch sLunes, sMartes, sMiercoles, sJueves, sViernes, sSabado, sDomingo;
    /**
     * Panels of three from/until rows per day. onCreate hides them all, and only the switch
     * listeners show them again.
     */
    private LinearLayout llLunes, llMartes, llMiercoles, llJueves, llViernes, llSabado, llDomingo;
    /**
     * Day flags: 1 while the day's switch is on, 0 otherwise. Only days at 1 have their rows read
     * on save, so times left in a panel that was switched off are ignored.
     */
    private int validaLunes = 0, validaMartes = 0, validaMiercoles = 0, validaJueves = 0, validaViernes = 0, validaSabado = 0, validaDomingo = 0;
    /**
     * From times, three per day, numbered to match the rows in each panel. They are filled through
     * showTimePickerDialog, so their text has the form HH:mm.
     */
    private EditText txtDesdeLunes1,txtDesdeLunes2, txtDesdeLunes3,
            txtDesdeMartes1,txtDesdeMartes2, txtDesdeMartes3,
            txtDesdeMiercoles1,txtDesdeMiercoles2,txtDesdeMiercoles3,
            txtDesdeJueves1,txtDesdeJueves2,txtDesdeJueves3,
            txtDesdeViernes1,txtDesdeViernes2,txtDesdeViernes3,
            txtDesdeSabado1,txtDesdeSabado2,txtDesdeSabado3,
            txtDesdeDomingo1,txtDesdeDomingo2,txtDesdeDomingo3;

    /**
     * Until times, each paired with the from field of the same day and number. A row is sent only
     * when both halves hold text.
     */
    private EditText txtHastaLunes1,txtHastaLunes2, txtHastaLunes3,
            txtHastaMartes1,txtHastaMartes2, txtHastaMartes3,
            txtHastaMiercoles1,txtHastaMiercoles2,txtHastaMiercoles3,
            txtHastaJueves1,txtHastaJueves2,txtHastaJueves3,
            txtHastaViernes1,txtHastaViernes2,txtHastaViernes3,
            txtHastaSabado1,txtHastaSabado2,txtHastaSabado3,
            txtHastaDomingo1,txtHastaDomingo2,txtHastaDomingo3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the layout that every findViewById below depends on, so it must come before any
        // lookup.
        setContentView(R.layout.activity_form_schedule);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() returns the toolbar only because setSupportActionBar ran just
        // before. The up arrow it enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int colorPrimaryDark;
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        // Reads the theme's colorPrimaryDark attribute. With resolveRefs true, a reference is
        // followed to its final value, so typedValue.data holds the color int itself.
        theme.resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        colorPrimaryDark = typedValue.data;

        // setStatusBarColor exists only from API 21 onward, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(colorPrimaryDark);
        }

        txtAmount = findViewById(R.id.txtAmount);
        btnSave = findViewById(R.id.btnSave);
        assistant = new CurabiturDbHelper(this.getApplicationContext());
        spCourse = findViewById(R.id.spCourse);
        spTypeCourse = findViewById(R.id.spTypeCourse);
        addCourse = findViewById(R.id.addCourse);

        // The seven panels are bound first, because the lines that follow hide each one as its
        // switch is found.
        llLunes = findViewById(R.id.llLunes);
        llMartes = findViewById(R.id.llMartes);
        llMiercoles = findViewById(R.id.llMiercoles);
        llJueves = findViewById(R.id.llJueves);
        llViernes = findViewById(R.id.llViernes);
        llSabado = findViewById(R.id.llSabado);
        llDomingo = findViewById(R.id.llDomingo);

        sLunes = findViewById(R.id.sLunes);
        // GONE removes the panel from layout entirely, so the form opens with only the switches
        // showing. The switch listeners set in onResume make a panel visible again.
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

        // The twenty-one from fields and twenty-one until fields are looked up here. onResume
        // attaches a listener to each of them, so all must exist in the layout.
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

        // Starts the course request only after spCourse is bound, since its callback sets that
        // spinner's adapter. The result arrives later, so spCourse can be empty while the user
        // fills in the rest of the form.
        courses();
    }

    @Override
    protected void onResume() {
        // Listeners are attached here rather than in onCreate. setOnClickListener and
        // setOnCheckedChangeListener replace any earlier listener, so running this on every resume
        // still leaves one listener per view.
        super.onResume();

        // Each time field opens the picker bound to that same field, so the chosen time lands in
        // the box that was tapped. The same pattern repeats for all forty-two from and until
        // fields.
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

        // Tuesday's rows follow the same pairing as Monday's: each field passes itself to
        // showTimePickerDialog.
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

        // The switch listeners keep panel visibility and the day flag together. On shows the panel
        // and sets 1; off hides it and sets 0. Times already typed stay in their fields while the
        // day is off, but the 0 flag keeps them out of the save.
        sLunes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true){
                    llLunes.setVisibility(View.VISIBLE);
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
                if (isChecked == true){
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
                if (isChecked == true){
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
                if (isChecked == true){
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
                if (isChecked == true){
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
                if (isChecked == true){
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
                if (isChecked == true){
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
            // Unchecking first is needed because setChecked with the state the button already has
            // fires no listener. Passing through false makes the final true reach the listener
            // that was just attached.
            if (day.isChecked()) {
                day.setChecked(false);
                day.setChecked(true);
            }
        }

        // Opens a dialog to create a course. Everything inside is built fresh on each click: the
        // category list, the dialog, the HTTP client and the level list request.
        addCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryList = new ArrayList<>();
                // A plain Dialog without a title bar showing dialog_add_course. Its spinners are
                // looked up in the dialog's own view, not in the activity's layout.
                final Dialog custom = new Dialog(CreateScheduleActivity.this);
                custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custom.setContentView(R.layout.dialog_add_course);
                final Spinner spC = custom.findViewById(R.id.spC);
                final Spinner spCategory = custom.findViewById(R.id.spCategory);


                // Fixed categories in display order, with the prompt at position 0. On save, the
                // id of the entry at the selected position is what gets sent.
                categoryList.add(new Category(1,"Seleccione Categoría"));
                categoryList.add(new Category(1,"Primaría"));
                categoryList.add(new Category(2,"Secundaría"));
                categoryList.add(new Category(3,"Universitario"));
                categoryList.add(new Category(4,"Titulación"));
                categoryList.add(new Category(5,"Cursos de Especialización"));

                // ArrayAdapter shows each item's toString() in the txt1 view of
                // item_spinner_dialog. The category spinner is filled before the dialog is shown,
                // so it always has items.
                ArrayAdapter<Category> adapterCategory = new ArrayAdapter<>(getApplicationContext(), R.layout.item_spinner_dialog, R.id.txt1, categoryList);
                spCategory.setAdapter(adapterCategory);

                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                // The user is read once when the dialog opens and captured by the interceptor, so
                // this list request carries the token stored at that moment.
                final User u = assistant.getUser();
                // Copies each outgoing request, sets the JSON content type and the bearer token,
                // and keeps the original method and body. header() replaces any existing value of
                // the same name rather than adding a second one.
                builder.addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder()
                                .header("Content-Type", "application/json")
                                .header("Authorization", "Bearer "+u.getToken())
                                .method(original.method(), original.body());

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }
                });

                OkHttpClient client = builder.build();

                // The base URL comes from the host string resource, and the Gson converter turns
                // response JSON into the pojo classes.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.host))
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();

                CourseApi api = retrofit.create(CourseApi.class);
                Call<ArrayCoursePojo> data = api.listCourses();

                // enqueue runs the call off the main thread. On Android, Retrofit delivers these
                // callbacks on the main thread, which is why the spinner can be touched directly
                // inside them.
                data.enqueue(new Callback<ArrayCoursePojo>() {
                    @Override
                    public void onResponse(Call<ArrayCoursePojo> call, Response<ArrayCoursePojo> response) {
                        if(response.isSuccessful()) {
                            response.body().getCourse();
                            // The level entries are fixed in code, with the prompt at position 0.
                            // cList is replaced on each successful response and the adapter is
                            // built from it right after, so positions in spC keep matching it.
                            cList = new ArrayList<>();
                            cList.add(new Course(1, "Seleccione Nivel"));
                            cList.add(new Course(1, "Primaría"));
                            cList.add(new Course(2, "Secundaria"));
                            cList.add(new Course(3, "Universitario"));
                            cList.add(new Course(4, "Titulación"));
                            cList.add(new Course(5, "Cursos de Especialización"));
                            ArrayAdapter<Course> adapterCourse = new ArrayAdapter<>(getApplicationContext(),R.layout.item_spinner_dialog,R.id.txt1,cList);
                            spC.setAdapter(adapterCourse);

                        }else {
                            // Only a 404 has its body read: the error body is parsed as JSON and
                            // its error string shown. Other failure codes show nothing, and a body
                            // that is not JSON or lacks that key only prints a stack trace.
                            if(response.code() == 404) {
                                try {
                                    // errorBody().string() consumes the body, so it is read once
                                    // into message and parsed from there.
                                    String message = response.errorBody().string();
                                    JSONObject object = new JSONObject(message);
                                    String error = object.getString("error");
                                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayCoursePojo> call, Throwable t) {
                        // Called for network or conversion failures. The dialog stays open, but
                        // the level spinner has no items, so the save check inside the dialog will
                        // refuse to send.
                        Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet),Toast.LENGTH_SHORT).show();
                    }
                });

                // The dialog's save button. The dialog stays open until a course is created, so
                // the user can retry after any error.
                Button addCou = custom.findViewById(R.id.btnGuardar);
                addCou.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The name field is looked up in the dialog's view on each click.
                        final EditText courseN = custom.findViewById(R.id.txtCurso);

                        // An empty name stops here with the msg_course toast and no request. The
                        // check compares with the empty string, so text made only of spaces
                        // passes.
                        if(!courseN.getText().toString().equals("")) {
                            OkHttpClient.Builder builder = new OkHttpClient.Builder();
                            // The user is read again on each click, so this request carries the
                            // token stored at click time rather than the one read when the dialog
                            // opened.
                            final User u = assistant.getUser();
                            builder.addInterceptor(new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    Request original = chain.request();

                                    Request.Builder requestBuilder = original.newBuilder()
                                            .header("Content-Type", "application/json")
                                            .header("Authorization", "Bearer "+u.getToken())
                                            .method(original.method(), original.body());

                                    Request request = requestBuilder.build();
                                    return chain.proceed(request);
                                }
                            });

                            OkHttpClient client = builder.build();

                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(getString(R.string.host))
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

                            CourseApi api = retrofit.create(CourseApi.class);
                            // Spinner positions index straight into cList and categoryList. The
                            // order of those lists must match the adapters built from them. cList
                            // exists only after the list request in this dialog has succeeded, and
                            // until then the level spinner has no item.
                            if (spC.getSelectedItem() == null) {
                                Toast.makeText(getApplicationContext(), "Debe seleccionar un nivel", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Course c = cList.get(spC.getSelectedItemPosition());
                            // spCategory is filled before the dialog is shown, so its selected
                            // position always indexes categoryList.
                            Category cat = categoryList.get(spCategory.getSelectedItemPosition());
                            int category = cat.getId();
                            int idCourse = c.getId();

                            // Sends the typed name, the level id, the category id and the constant
                            // 1, all as they stand.
                            Call<ObjectCoursePojo> data = api.addCourses(courseN.getText().toString(), idCourse, category, 1);

                            data.enqueue(new Callback<ObjectCoursePojo>() {
                                @Override
                                public void onResponse(Call<ObjectCoursePojo> call, Response<ObjectCoursePojo> response) {
                                    // On success the created course's name is shown, the dialog is
                                    // closed, and courses() reloads the main spinner. That reload
                                    // replaces courseList and the spinner's adapter together, so
                                    // the new course can be picked on the form.
                                    if(response.isSuccessful()) {
                                        final Course c = response.body().getCourse();
                                        Toast.makeText(getApplicationContext(), "Se agregó " + c.getCourse_name() + " correctamente", Toast.LENGTH_SHORT).show();
                                        custom.dismiss();
                                        courses();
                                    }else {
                                        if(response.code() == 404) {
                                            try {
                                                String message = response.errorBody().string();
                                                JSONObject object = new JSONObject(message);
                                                String error = object.getString("error");
                                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ObjectCoursePojo> call, Throwable t) {
                                    // String.valueOf turns a null message into the text null,
                                    // since Log.i does not accept a null message.
                                    Log.i("onFailure", String.valueOf(t.getMessage()));
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        else {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_course),Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The dialog is shown after its listeners are set and its list request has been
                // queued. The level spinner fills in whenever that request returns, which can be
                // after the dialog is already visible.
                custom.show();
            }
        });

        // Checks run in this order, and the first failure stops with a toast: class type, amount
        // present, amount at least 20, a course chosen. Only then is the schedule built and sent.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected label of spTypeCourse is both compared with the prompt and, once
                // past the checks, sent as the class type.
                String typeC = spTypeCourse.getSelectedItem().toString();
                // Collects one entry per complete row, each as day code, from time, until time and
                // a trailing pipe. If no day is on, or no row on an active day is complete, it
                // stays empty and is still sent as an empty string.
                String available = "";
                // The prompt is matched by exact text, so it must equal the first entry's label
                // exactly as the spinner returns it.
                if(typeC.equals("TIPO DE CLASE")){
                    Toast.makeText(getApplicationContext(), "Debe seleccionar un tipo de clase", Toast.LENGTH_SHORT).show();
                }else{
                    // An empty amount stops here before parsing, so parseInt never receives an
                    // empty string.
                    if(txtAmount.getText().toString().isEmpty()){
                        Toast.makeText(getApplicationContext(), "No ingreso el monto del curso", Toast.LENGTH_SHORT).show();
                    }else{
                        // The bound is inclusive: 19 is rejected and 20 passes. The parsed number
                        // serves only this check; the request carries the original text.
                        if(Integer.parseInt(txtAmount.getText().toString()) < 20){
                            Toast.makeText(getApplicationContext(), "El monto debe ser mayor a S/20 soles", Toast.LENGTH_SHORT).show();
                        }else if(spCourse.getSelectedItem() == null){
                            // The course list has not loaded, or its request failed or was empty.
                            Toast.makeText(getApplicationContext(), "Debe seleccionar un curso", Toast.LENGTH_SHORT).show();
                        }else{

                            // Day codes are Sunday 1, Monday 2, and so on up to Saturday 7. Days
                            // are appended Monday to Saturday with Sunday last. Example: Monday
                            // on, row 1 at 08:00 to 10:00 and row 2 with only 14:00 gives
                            // 2,08:00,10:00| and row 2 is left out.
                            if(validaLunes == 1){
                                if(!txtDesdeLunes1.getText().toString().isEmpty() && !txtHastaLunes1.getText().toString().isEmpty())
                                    available += "2,"+txtDesdeLunes1.getText().toString()+","+txtHastaLunes1.getText().toString()+"|";
                                if(!txtDesdeLunes2.getText().toString().isEmpty() && !txtHastaLunes2.getText().toString().isEmpty())
                                    available += "2," +txtDesdeLunes2.getText().toString()+","+txtHastaLunes2.getText().toString()+"|";
                                if(!txtDesdeLunes3.getText().toString().isEmpty() && !txtHastaLunes3.getText().toString().isEmpty())
                                    available += "2,"+txtDesdeLunes3.getText().toString()+","+txtHastaLunes3.getText().toString()+"|";
                            }

                            // Tuesday uses code 3 with the same rule: a row is appended only when
                            // both its fields hold text.
                            if(validaMartes == 1){
                                if(!txtDesdeMartes1.getText().toString().isEmpty() && !txtHastaMartes1.getText().toString().isEmpty())
                                    available += "3,"+txtDesdeMartes1.getText().toString()+","+txtHastaMartes1.getText().toString()+"|";
                                if(!txtDesdeMartes2.getText().toString().isEmpty() && !txtHastaMartes2.getText().toString().isEmpty())
                                    available += "3,"+txtDesdeMartes2.getText().toString()+","+txtHastaMartes2.getText().toString()+"|";
                                if(!txtDesdeMartes3.getText().toString().isEmpty() && !txtHastaMartes3.getText().toString().isEmpty())
                                    available += "3,"+txtDesdeMartes3.getText().toString()+","+txtHastaMartes3.getText().toString()+"|";
                            }

                            if(validaMiercoles == 1){
                                if(!txtDesdeMiercoles1.getText().toString().isEmpty() && !txtHastaMiercoles1.getText().toString().isEmpty())
                                    available += "4,"+txtDesdeMiercoles1.getText().toString()+","+txtHastaMiercoles1.getText().toString()+"|";
                                if(!txtDesdeMiercoles2.getText().toString().isEmpty() && !txtHastaMiercoles2.getText().toString().isEmpty())
                                    available += "4,"+txtDesdeMiercoles2.getText().toString()+","+txtHastaMiercoles2.getText().toString()+"|";
                                if(!txtDesdeMiercoles3.getText().toString().isEmpty() && !txtHastaMiercoles3.getText().toString().isEmpty())
                                    available += "4,"+txtDesdeMiercoles3.getText().toString()+","+txtHastaMiercoles3.getText().toString()+"|";
                            }

                            if(validaJueves == 1){
                                if(!txtDesdeJueves1.getText().toString().isEmpty() && !txtHastaJueves1.getText().toString().isEmpty())
                                    available += "5,"+txtDesdeJueves1.getText().toString()+","+txtHastaJueves1.getText().toString()+"|";
                                if(!txtDesdeJueves2.getText().toString().isEmpty() && !txtHastaJueves2.getText().toString().isEmpty())
                                    available += "5,"+txtDesdeJueves2.getText().toString()+","+txtHastaJueves2.getText().toString()+"|";
                                if(!txtDesdeJueves3.getText().toString().isEmpty() && !txtHastaJueves3.getText().toString().isEmpty())
                                    available += "5,"+txtDesdeJueves3.getText().toString()+","+txtHastaJueves3.getText().toString()+"|";
                            }

                            if(validaViernes == 1){
                                if(!txtDesdeViernes1.getText().toString().isEmpty() && !txtHastaViernes1.getText().toString().isEmpty())
                                    available += "6,"+txtDesdeViernes1.getText().toString()+","+txtHastaViernes1.getText().toString()+"|";
                                if(!txtDesdeViernes2.getText().toString().isEmpty() && !txtHastaViernes2.getText().toString().isEmpty())
                                    available += "6,"+txtDesdeViernes2.getText().toString()+","+txtHastaViernes2.getText().toString()+"|";
                                if(!txtDesdeViernes3.getText().toString().isEmpty() && !txtHastaViernes3.getText().toString().isEmpty())
                                    available += "6,"+txtDesdeViernes3.getText().toString()+","+txtHastaViernes3.getText().toString()+"|";
                            }

                            if(validaSabado == 1){
                                if(!txtDesdeSabado1.getText().toString().isEmpty() && !txtHastaSabado1.getText().toString().isEmpty())
                                    available += "7,"+txtDesdeSabado1.getText().toString()+","+txtHastaSabado1.getText().toString()+"|";
                                if(!txtDesdeSabado2.getText().toString().isEmpty() && !txtHastaSabado2.getText().toString().isEmpty())
                                    available += "7,"+txtDesdeSabado2.getText().toString()+","+txtHastaSabado2.getText().toString()+"|";
                                if(!txtDesdeSabado3.getText().toString().isEmpty() && !txtHastaSabado3.getText().toString().isEmpty())
                                    available += "7,"+txtDesdeSabado3.getText().toString()+","+txtHastaSabado3.getText().toString()+"|";
                            }

                            // Sunday is appended last, after Saturday, but uses code 1.
                            if(validaDomingo == 1){
                                if(!txtDesdeDomingo1.getText().toString().isEmpty() && !txtHastaDomingo1.getText().toString().isEmpty())
                                    available += "1,"+txtDesdeDomingo1.getText().toString()+","+txtHastaDomingo1.getText().toString()+"|";
                                if(!txtDesdeDomingo2.getText().toString().isEmpty() && !txtHastaDomingo2.getText().toString().isEmpty())
                                    available += "1,"+txtDesdeDomingo2.getText().toString()+","+txtHastaDomingo2.getText().toString()+"|";
                                if(!txtDesdeDomingo3.getText().toString().isEmpty() && !txtHastaDomingo3.getText().toString().isEmpty())
                                    available += "1,"+txtDesdeDomingo3.getText().toString()+","+txtHastaDomingo3.getText().toString()+"|";
                            }

                            // Read here so the token in the header and the user id in the body
                            // come from the same stored user.
                            final User u = assistant.getUser();
                            // courseList is set only after the request in courses() succeeds, and
                            // the check above waits for it. Spinner positions map one to one onto
                            // it because the adapter was built from that same list. The selected
                            // Course's id is what gets sent.
                            Course course = courseList.get(spCourse.getSelectedItemPosition()); 

                            int idCourse = course.getId();

                            // This request gets its own client, with the same header interceptor
                            // as the other three calls in this class.
                            OkHttpClient.Builder builder = new OkHttpClient.Builder();
                            builder.addInterceptor(new Interceptor() {
                                @Override
                                public okhttp3.Response intercept(Chain chain) throws IOException {
                                    Request original = chain.request();

                                    Request.Builder requestBuilder = original.newBuilder()
                                            .header("Content-Type", "application/json")
                                            .header("Authorization", "Bearer "+u.getToken())
                                            .method(original.method(), original.body());

                                    Request request = requestBuilder.build();
                                    return chain.proceed(request);
                                }
                            });

                            OkHttpClient client = builder.build();

                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(getString(R.string.host))
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();

                            CourseApi api = retrofit.create(CourseApi.class);
                            // Arguments in order: course id, slot string, amount text, the
                            // constant 1, the user id, two empty strings, the class type label and
                            // the constant 1, all passed as they stand.
                            Call<ObjectClasePojo> data = api.addCourse(idCourse,available,txtAmount.getText().toString(),1,u.getId(),"", "",typeC,1);
                            data.enqueue(new Callback<ObjectClasePojo>() {
                                @Override
                                public void onResponse(Call<ObjectClasePojo> call, Response<ObjectClasePojo> response) {
                                    if(response.isSuccessful()) {
                                        // The toast shows the course field of the class the server
                                        // returned, not the label chosen in the spinner.
                                        final Clase clase = response.body().getClase();
                                        Toast.makeText(getApplicationContext(),"Se agrego "+clase.getCourse()+" como curso ", Toast.LENGTH_SHORT).show();

                                        // Finishing after starting HorariesActivity keeps the
                                        // filled form off the back stack.
                                        Intent i = new Intent(getApplicationContext(), HorariesActivity.class);
                                        startActivity(i);
                                        finish();
                                    }else {
                                        // A 404 shows the server's error text. If that body cannot
                                        // be read or parsed, a generic failure toast appears
                                        // instead. Other failure codes show nothing.
                                        if(response.code() == 404) {
                                            try {
                                                String message = response.errorBody().string();
                                                JSONObject object = new JSONObject(message);
                                                String error = object.getString("error");
                                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(getApplicationContext(), "No se pudo agregar el curso", Toast.LENGTH_SHORT).show();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                Toast.makeText(getApplicationContext(), "No se pudo agregar el curso", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ObjectClasePojo> call, Throwable t) {
                                    // On failure the form stays filled in, so the user can press
                                    // save again without re-entering anything.
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet),Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Loads the course list for the main spinner. It runs from onCreate and again after the dialog
     * creates a course. Each success builds a new courseList and a new adapter, replacing both
     * together so positions stay aligned. A failure leaves the previous list and adapter in place.
     */
    private void courses() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The user is read at call time, so the header carries the token stored at that moment.
        final User u = assistant.getUser();
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                Request.Builder requestBuilder = original.newBuilder()
                        .header("Content-Type", "application/json")
                        .header("Authorization", "Bearer "+u.getToken())
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = builder.build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        CourseApi api = retrofit.create(CourseApi.class);
        // Same endpoint as the dialog's level request, but here the returned courses are what fill
        // the spinner.
        Call<ArrayCoursePojo> data = api.listCourses();

        data.enqueue(new Callback<ArrayCoursePojo>() {
            @Override
            public void onResponse(Call<ArrayCoursePojo> call, Response<ArrayCoursePojo> response) {
                if(response.isSuccessful()) {
                    List<Course> courseResponse = response.body().getCourse();
                    courseList = new ArrayList<>();
                    for (int i = 0; i < courseResponse.size(); i++){
                        // Each entry keeps the server id and gets a label made of course name and
                        // category name joined by a spaced dash, e.g. id 7 with Fisica and
                        // Universitario becomes (7, "Fisica - Universitario"). An empty response
                        // gives an empty spinner, and the save check then reports that no course
                        // is chosen.
                        courseList.add(new Course(courseResponse.get(i).getId(), courseResponse.get(i).getCourse_name()+" - "+courseResponse.get(i).getCategory_name()));
                    }
                    ArrayAdapter<Course> adapter = new ArrayAdapter<>(getApplicationContext(),R.layout.item_spinner_dialog,R.id.txt1,courseList);
                    // Setting a new adapter replaces the spinner's items in one step, so a course
                    // added through the dialog appears here after the reload.
                    spCourse.setAdapter(adapter);
                }else {
                    // Same 404 handling as the other calls: the server's error text is shown, and
                    // any other failure code is silent.
                    if(response.code() == 404) {
                        try {
                            String message = response.errorBody().string();
                            JSONObject object = new JSONObject(message);
                            String error = object.getString("error");
                            Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayCoursePojo> call, Throwable t) {
                // String.valueOf guards Log.i against a null message before the no-connection
                // toast is shown.
                Log.i("onFailure", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the time picker fragment and writes the chosen time into txt. The listener captures
     * the field, so this one method serves all forty-two time fields. The fragment is added under
     * the tag timePicker.
     */
    private void showTimePickerDialog(final EditText txt) {
        TimePickerFragment timePickerFragment = TimePickerFragment.newInstance(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Both parts are zero-padded into 24-hour text: 9 h 5 min becomes 09:05, and 14 h
                // 30 min stays 14:30. This text goes unchanged into the slot string on save.
                final String selectedTime = twoDigits(hourOfDay) + ":" + twoDigits(minute);
                txt.setText(selectedTime);
            }
        });

        timePickerFragment.show(getSupportFragmentManager(),"timePicker");
    }

    /**
     * Pads 0 to 9 with a leading zero, e.g. 7 gives 07. Values from 10 up are returned as they
     * are, e.g. 45 gives 45.
     */
    private String twoDigits(int n) {
        return (n<=9)?("0"+n):String.valueOf(n);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds menu_main's items to the toolbar. Returning true makes the menu show.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up starts HomeActivity and finishes this one, instead of returning to whatever
            // screen opened the form. Any unsaved input is lost.
            case android.R.id.home :
                Intent i = new Intent(getApplicationContext(),HomeActivity.class);
                startActivity(i);
                finish();
                return true;
        }
        // Any item other than up goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
