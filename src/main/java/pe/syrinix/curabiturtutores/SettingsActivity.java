package pe.syrinix.curabiturtutores;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.horses.camera.CallbackManager;
import app.horses.camera.CameraManager;
import app.horses.camera.view.CallbackView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pe.syrinix.adapters.EducationAdapter;
import pe.syrinix.adapters.ExperienceAdapter;
import pe.syrinix.apis.BankApi;
import pe.syrinix.apis.CareerApi;
import pe.syrinix.apis.EducationApi;
import pe.syrinix.apis.ExperienceApi;
import pe.syrinix.apis.PersonApi;
import pe.syrinix.apis.PlaceApi;
import pe.syrinix.apis.VerifyPersonApi;
import pe.syrinix.models.Bank;
import pe.syrinix.models.Career;
import pe.syrinix.models.Education;
import pe.syrinix.models.Experience;
import pe.syrinix.models.InformationBank;
import pe.syrinix.models.Model;
import pe.syrinix.models.Person;
import pe.syrinix.models.Place;
import pe.syrinix.pojos.ArrayBankPojo;
import pe.syrinix.pojos.ArrayCareerPojo;
import pe.syrinix.pojos.ArrayEducationPojo;
import pe.syrinix.pojos.ArrayExperiencePojo;
import pe.syrinix.pojos.ArrayPlacePojo;
import pe.syrinix.pojos.ObjectExperiencePojo;
import pe.syrinix.pojos.ObjectInformationBankPojo;
import pe.syrinix.pojos.PersonPojo;
import pe.syrinix.pojos.VerifyPersonPojo;
import pe.syrinix.utils.ApiCallback;
import pe.syrinix.utils.Constants;
import pe.syrinix.utils.RecyclerItemClickListener;

import retrofit2.Call;

/**
 * Where the tutor updates what the pending-requirements dialog asks for: the DNI check and the
 * title document (a photo each), the profile and its photo, education, work experience and the
 * bank account.
 */
public class SettingsActivity extends DrawerActivity implements CallbackView {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    /** What the photo being taken is for. */
    private static final int PHOTO_IDENTITY = 1, PHOTO_DOCUMENT = 2, PHOTO_PROFILE = 3;
    private int photoFor;
    private CallbackManager callbackManager = new CallbackManager();
    private int userId;

    private TextView tvIdentity, tvDocument;
    private CircleImageView civPhoto;
    private EditText txtFirstName, txtLastName, txtDocument, txtEmail, txtPhone, txtAddress, txtBirthday,
            txtSpecialties, txtGender, txtNumber, txtCci;
    private Person person;

    private EducationAdapter educationAdapter;
    private ExperienceAdapter experienceAdapter;
    private List<Experience> experiences = new ArrayList<>();
    private List<Education> selectedEducations = new ArrayList<>();
    private List<Experience> selectedExperiences = new ArrayList<>();
    private ActionMode mActionMode;
    private List<Career> careers = new ArrayList<>();
    private List<Place> places = new ArrayList<>();

    private Spinner spBank;
    private List<Bank> banks = new ArrayList<>();
    private InformationBank account;

    /** Contextual bar of the selected education and experience entries; closing it clears them. */
    private ActionMode.Callback deleteMode = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != R.id.action_delete) {
                return false;
            }
            deleteSelected();
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            selectedEducations.clear();
            selectedExperiences.clear();
            educationAdapter.notifyDataSetChanged();
            experienceAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // item_education's SimpleDraweeView needs Fresco before it is inflated.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(getApplicationContext());
        }
        if (!setupDrawer(R.layout.activity_settings)) {
            return;
        }
        userId = db.getUser().getId();
        callbackManager.setCallback(this);
        tvIdentity = findViewById(R.id.tvIdentity);
        tvDocument = findViewById(R.id.tvDocument);
        civPhoto = findViewById(R.id.civPhoto);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtDocument = findViewById(R.id.txtDocument);
        txtEmail = findViewById(R.id.txtEmail);
        txtPhone = findViewById(R.id.txtPhone);
        txtAddress = findViewById(R.id.txtAddress);
        txtBirthday = findViewById(R.id.txtBirthday);
        txtSpecialties = findViewById(R.id.txtSpecialties);
        txtGender = findViewById(R.id.txtGender);
        txtNumber = findViewById(R.id.txtNumber);
        txtCci = findViewById(R.id.txtCci);
        spBank = findViewById(R.id.spBank);

        takePhoto(R.id.btnIdentity, PHOTO_IDENTITY);
        takePhoto(R.id.btnDocument, PHOTO_DOCUMENT);
        takePhoto(R.id.btnPhoto, PHOTO_PROFILE);
        findViewById(R.id.btnSaveProfile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
        findViewById(R.id.btnSaveBank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBank();
            }
        });
        findViewById(R.id.btnAddEducation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), EditEducationActivity.class));
            }
        });
        findViewById(R.id.btnAddExperience).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                experienceForm(null);
            }
        });

        final RecyclerView rvEducation = findViewById(R.id.rvEducation);
        rvEducation.setLayoutManager(new LinearLayoutManager(this));
        rvEducation.setNestedScrollingEnabled(false);
        educationAdapter = new EducationAdapter(this, Constants.EDUCATIONS, selectedEducations);
        rvEducation.setAdapter(educationAdapter);
        rvEducation.addOnItemTouchListener(new RecyclerItemClickListener(this, rvEducation, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mActionMode != null) {
                    toggle(selectedEducations, Constants.EDUCATIONS.get(position));
                } else {
                    Intent edit = new Intent(getApplicationContext(), EditEducationActivity.class);
                    edit.putExtra("EDUCATION", position);
                    startActivity(edit);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                toggle(selectedEducations, Constants.EDUCATIONS.get(position));
            }
        }));

        final RecyclerView rvExperience = findViewById(R.id.rvExperience);
        rvExperience.setLayoutManager(new LinearLayoutManager(this));
        rvExperience.setNestedScrollingEnabled(false);
        experienceAdapter = new ExperienceAdapter(this, experiences, selectedExperiences);
        rvExperience.setAdapter(experienceAdapter);
        rvExperience.addOnItemTouchListener(new RecyclerItemClickListener(this, rvExperience, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mActionMode != null) {
                    toggle(selectedExperiences, experiences.get(position));
                } else {
                    experienceForm(experiences.get(position));
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                toggle(selectedExperiences, experiences.get(position));
            }
        }));

        loadChecks();
        loadProfile();
        loadEducation();
        loadExperience();
        loadCareersAndPlaces();
        loadBank();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the education form, which may have added or changed an entry.
        loadEducation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // ---- DNI check, title document and photos ----

    private void takePhoto(int button, final int purpose) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoFor = purpose;
                CameraManager.openCamera2(SettingsActivity.this);
            }
        });
    }

    private void loadChecks() {
        VerifyPersonApi api = api().create(VerifyPersonApi.class);
        api.verifyPerson(userId).enqueue(new CheckCallback(tvIdentity));
        api.verifyDocument(userId).enqueue(new CheckCallback(tvDocument));
    }

    /** Shows a check's state; once a photo was received, stores the check as done. */
    private class CheckCallback extends ApiCallback<VerifyPersonPojo> {
        private final TextView state;

        CheckCallback(TextView state) {
            super(SettingsActivity.this);
            this.state = state;
        }

        @Override
        public void onSuccess(VerifyPersonPojo body) {
            state.setText(body.getMessage());
            if (body.getState() == 1 && state == tvIdentity) {
                db.updateIdentity(1, userId);
            } else if (body.getState() == 1) {
                db.updateDocument(1, userId);
            }
        }
    }

    @Override
    public void onSuccessCamera(String pathFile) {
        byte[] bytes;
        try {
            bytes = readAll(new FileInputStream(pathFile));
        } catch (IOException e) {
            onFailureCamera(e);
            return;
        }
        MultipartBody.Part photo = MultipartBody.Part.createFormData("url_photo", new File(pathFile).getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), bytes));
        String document = txtDocument.getText().toString();
        if (photoFor == PHOTO_IDENTITY) {
            api().create(VerifyPersonApi.class).verify(userId, photo, document).enqueue(new CheckCallback(tvIdentity));
        } else if (photoFor == PHOTO_DOCUMENT) {
            api().create(VerifyPersonApi.class).verifyDoc(userId, photo, document).enqueue(new CheckCallback(tvDocument));
        } else {
            api().create(PersonApi.class).uploadPhoto(userId, photo).enqueue(new PersonCallback("Foto actualizada"));
        }
    }

    @Override
    public void onFailureCamera(Throwable e) {
        Log.e(TAG, "onFailureCamera: ", e);
        Toast.makeText(getApplicationContext(), "No se pudo tomar la foto", Toast.LENGTH_SHORT).show();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int len; (len = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    // ---- profile ----

    private void loadProfile() {
        txtEmail.setText(db.getUser().getEmail());
        api().create(PersonApi.class).my(userId).enqueue(new PersonCallback(null));
    }

    /** Shows the profile the server answered with and keeps it in the local store. */
    private class PersonCallback extends ApiCallback<PersonPojo> {
        private final String done;

        PersonCallback(String done) {
            super(SettingsActivity.this);
            this.done = done;
        }

        @Override
        public void onSuccess(PersonPojo body) {
            person = body.getPerson();
            txtFirstName.setText(person.getFirst_name());
            txtLastName.setText(person.getLast_name());
            txtDocument.setText(person.getDocument());
            txtPhone.setText(person.getPhone());
            txtAddress.setText(person.getUser_address());
            txtBirthday.setText(person.getBirthday());
            txtSpecialties.setText(person.getSpecialties());
            txtGender.setText(person.getGender());
            if (person.getUrl_photo() != null) {
                Picasso.get()
                        .load(getString(R.string.host) + "/" + person.getUrl_photo())
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(civPhoto);
            }
            if (done != null) {
                db.updatePerson(person);
                showHeader();
                Toast.makeText(getApplicationContext(), done, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveProfile() {
        if (person == null || text(txtFirstName).isEmpty() || text(txtLastName).isEmpty()) {
            Toast.makeText(getApplicationContext(), "Ingrese sus nombres y apellidos", Toast.LENGTH_SHORT).show();
            return;
        }
        int ubigeo = person.getUbigeo_id() == null ? 0 : Integer.parseInt(person.getUbigeo_id());
        api().create(PersonApi.class).actulizarInfo(userId, text(txtFirstName), text(txtLastName), text(txtDocument),
                text(txtEmail), text(txtPhone), text(txtAddress), text(txtBirthday), text(txtSpecialties),
                text(txtGender), ubigeo, userId).enqueue(new PersonCallback("Se actualizaron sus datos"));
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    // ---- education and experience ----

    private void loadEducation() {
        api().create(EducationApi.class).listEducation(userId).enqueue(new ApiCallback<ArrayEducationPojo>(this) {
            @Override
            public void onSuccess(ArrayEducationPojo body) {
                Constants.EDUCATIONS.clear();
                Constants.EDUCATIONS.addAll(body.getEducation());
                educationAdapter.notifyDataSetChanged();
            }
        });
    }

    private void loadExperience() {
        api().create(ExperienceApi.class).listExperience(userId).enqueue(new ApiCallback<ArrayExperiencePojo>(this) {
            @Override
            public void onSuccess(ArrayExperiencePojo body) {
                experiences.clear();
                experiences.addAll(body.getExperience());
                experienceAdapter.notifyDataSetChanged();
            }
        });
    }

    /** The careers and places that the experience form offers. */
    private void loadCareersAndPlaces() {
        api().create(CareerApi.class).career().enqueue(new ApiCallback<ArrayCareerPojo>(this) {
            @Override
            public void onSuccess(ArrayCareerPojo body) {
                careers.clear();
                careers.addAll(body.getCareer());
            }
        });
        api().create(PlaceApi.class).place().enqueue(new ApiCallback<ArrayPlacePojo>(this) {
            @Override
            public void onSuccess(ArrayPlacePojo body) {
                places.clear();
                places.addAll(body.getPlace());
            }
        });
    }

    /** Adds item to the selection, or takes it out, opening the contextual bar if needed. */
    private <T> void toggle(List<T> selecteds, T item) {
        if (mActionMode == null) {
            mActionMode = startActionMode(deleteMode);
        }
        if (!selecteds.remove(item)) {
            selecteds.add(item);
        }
        int count = selectedEducations.size() + selectedExperiences.size();
        if (count == 0) {
            mActionMode.finish();
        } else {
            mActionMode.setTitle(count + " seleccionado(s)");
            educationAdapter.notifyDataSetChanged();
            experienceAdapter.notifyDataSetChanged();
        }
    }

    /** "3,7," for entries 3 and 7, as the delete endpoints take them. */
    private static String ids(List<? extends Model> items) {
        StringBuilder ids = new StringBuilder();
        for (Model item : items) {
            ids.append(item.getId()).append(",");
        }
        return ids.toString();
    }

    private void deleteSelected() {
        if (!selectedEducations.isEmpty()) {
            api().create(EducationApi.class).delEducations(ids(selectedEducations), userId).enqueue(new ApiCallback<ArrayEducationPojo>(this) {
                @Override
                public void onSuccess(ArrayEducationPojo body) {
                    Toast.makeText(getApplicationContext(), "Se eliminaron (" + body.getEducation().size() + ") estudios", Toast.LENGTH_SHORT).show();
                    loadEducation();
                }
            });
        }
        if (!selectedExperiences.isEmpty()) {
            api().create(ExperienceApi.class).deleteExperience(ids(selectedExperiences), userId).enqueue(new ApiCallback<ArrayExperiencePojo>(this) {
                @Override
                public void onSuccess(ArrayExperiencePojo body) {
                    Toast.makeText(getApplicationContext(), "Se eliminaron (" + body.getExperience().size() + ") experiencias", Toast.LENGTH_SHORT).show();
                    loadExperience();
                }
            });
        }
    }

    /** The experience form in a dialog: empty for a new entry, filled for experience. */
    private void experienceForm(final Experience experience) {
        final Dialog custom = new Dialog(SettingsActivity.this);
        custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
        custom.setContentView(R.layout.dialog_experience);
        final Spinner spCareer = custom.findViewById(R.id.spCareer);
        final Spinner spPlace = custom.findViewById(R.id.spPlace);
        final EditText txtStart = custom.findViewById(R.id.txtStart);
        final EditText txtEnd = custom.findViewById(R.id.txtEnd);
        spCareer.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner, careers));
        spPlace.setAdapter(new ArrayAdapter<>(this, R.layout.item_spinner, places));
        if (experience != null) {
            spCareer.setSelection(careers.indexOf(new Career(experience.getCareer_id(), null)));
            spPlace.setSelection(places.indexOf(new Place(experience.getPlace_id(), null)));
            txtStart.setText(experience.getStart());
            txtEnd.setText(experience.getEnd());
        }
        custom.findViewById(R.id.btnGuardar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spCareer.getSelectedItem() == null || spPlace.getSelectedItem() == null || text(txtStart).isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Elija la carrera y el lugar, e ingrese la fecha de inicio", Toast.LENGTH_SHORT).show();
                    return;
                }
                int career = ((Career) spCareer.getSelectedItem()).getId();
                int place = ((Place) spPlace.getSelectedItem()).getId();
                String end = text(txtEnd).isEmpty() ? null : text(txtEnd);
                ExperienceApi api = api().create(ExperienceApi.class);
                Call<ObjectExperiencePojo> call = experience == null
                        ? api.addExperience(career, place, text(txtStart), end, userId)
                        : api.editExperience(experience.getId(), career, place, text(txtStart), end, userId);
                call.enqueue(new ApiCallback<ObjectExperiencePojo>(SettingsActivity.this) {
                    @Override
                    public void onSuccess(ObjectExperiencePojo body) {
                        Toast.makeText(getApplicationContext(), "Se guardó " + body.getExperience().getCareer() + " como experiencia", Toast.LENGTH_SHORT).show();
                        custom.dismiss();
                        loadExperience();
                    }
                });
            }
        });
        custom.show();
    }

    // ---- bank account ----

    private void loadBank() {
        api().create(BankApi.class).getBanks().enqueue(new ApiCallback<ArrayBankPojo>(this) {
            @Override
            public void onSuccess(ArrayBankPojo body) {
                banks.clear();
                banks.addAll(body.getBank());
                spBank.setAdapter(new ArrayAdapter<>(SettingsActivity.this, R.layout.item_spinner, banks));
                api().create(BankApi.class).listBank(userId).enqueue(new BankCallback(null));
            }
        });
    }

    /** Keeps and shows the account the server answered with. */
    private class BankCallback extends ApiCallback<ObjectInformationBankPojo> {
        private final String done;

        BankCallback(String done) {
            super(SettingsActivity.this);
            this.done = done;
        }

        @Override
        public void onSuccess(ObjectInformationBankPojo body) {
            account = body.getInformation_bank();
            txtNumber.setText(account.getNumber_bank());
            txtCci.setText(account.getCci_bank());
            spBank.setSelection(banks.indexOf(new Bank(account.getBank_id(), null)));
            if (done != null) {
                Toast.makeText(getApplicationContext(), done, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveBank() {
        if (spBank.getSelectedItem() == null || text(txtNumber).isEmpty() || text(txtCci).isEmpty()) {
            Toast.makeText(getApplicationContext(), "Elija el banco e ingrese el número de cuenta y el CCI", Toast.LENGTH_SHORT).show();
            return;
        }
        int bank = ((Bank) spBank.getSelectedItem()).getId();
        BankApi api = api().create(BankApi.class);
        Call<ObjectInformationBankPojo> call = account == null
                ? api.createbank(text(txtNumber), text(txtCci), bank, userId, 1)
                : api.updateBank(account.getId(), text(txtNumber), text(txtCci), bank, userId, 1);
        call.enqueue(new BankCallback("Se guardó su cuenta bancaria"));
    }
}
