/*
 * Builds and submits a form for one education record. Type, state and country come from fixed
 * local lists, while careers and places are fetched from the server and can be extended through
 * small add dialogs that post a name and then reload that list. When the screen opens with an
 * index, it fills the fields and selects spinner items from the saved entry. Date fields open a
 * picker that writes dd/MM/yyyy text. Saving checks the fields, reads the chosen photo into memory
 * and sends an add or an edit, as multipart when a photo is attached. Each request builds its own
 * OkHttp client with a bearer token from the stored user, and photoURI is the state that carries
 * the photo choice from the camera callbacks to the save.
 */
package pe.syrinix.curabiturtutores;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import app.horses.camera.CallbackManager;
import app.horses.camera.CameraManager;
import app.horses.camera.view.CallbackView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pe.syrinix.apis.CareerApi;
import pe.syrinix.apis.EducationApi;
import pe.syrinix.apis.PlaceApi;
import pe.syrinix.database.CurabiturDbHelper;
import pe.syrinix.models.Career;
import pe.syrinix.models.Country;
import pe.syrinix.models.Education;
import pe.syrinix.models.Place;
import pe.syrinix.models.StateEducation;
import pe.syrinix.models.TypeEducation;
import pe.syrinix.models.User;
import pe.syrinix.pojos.ArrayCareerPojo;
import pe.syrinix.pojos.ArrayPlacePojo;
import pe.syrinix.pojos.ObjectCareerPojo;
import pe.syrinix.pojos.ObjectEducationPojo;
import pe.syrinix.pojos.ObjectPlacePojo;
import pe.syrinix.utils.Constants;
import pe.syrinix.utils.DatePickerFragment;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Screen for editing one existing education entry, picked by the int extra "EDUCATION" as an index
 * into Constants.EDUCATIONS, or for adding one when opened without it. It implements CallbackView
 * so the camera library can report the chosen photo through onSuccessCamera and onFailureCamera.
 */
public class EditEducationActivity extends AppCompatActivity implements CallbackView {

    private static final String TAG = EditEducationActivity.class.getSimpleName();
    private Toolbar toolbar;
    private Button btnSave, btnCamera;
    private Spinner spType, spState, spCountry, spCareer, spPlace;
    /**
     * Built once in onCreate. Each spinner adapter wraps the same list object, so a spinner
     * position is also an index into its list. For these three lists an item's id equals its
     * position, with 0 as the placeholder.
     */
    private ArrayList<TypeEducation> typeEducationList;
    private ArrayList<StateEducation> stateEducationList;
    private ArrayList<Country> countryList;
    /**
     * Replaced by every career() or places() reply, so both stay null until the first reply
     * arrives. Position 0 always holds a placeholder with id 0.
     */
    private ArrayList<Career> careerList;
    private ArrayList<Place> placeList;
    private EditText txtCycle, txtStart, txtEnd;
    private ImageView ivEducation;
    private ImageButton addCareer, addPlace;
    /**
     * Created in onCreate. uploadEducationAndData shows it and dismisses it in each of its
     * callbacks.
     */
    private ProgressDialog loading;
    /**
     * Receives every activity result from onActivityResult. setCallback(this) in onCreate
     * registers this activity for its success and failure calls.
     */
    private CallbackManager callbackManager = new CallbackManager();
    /**
     * Local database helper. Each request reads the signed-in user from it, both for the bearer
     * token and for the user id sent with a save.
     */
    private CurabiturDbHelper assistant;

    /**
     * Request code passed by dispatchTakePictureIntent when it starts the camera app.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Set by createImageFile and read by setPic, which decodes the photo from this path.
     */
    private String mCurrentPhotoPath;
    /**
     * Photo to upload on save. dispatchTakePictureIntent sets it to a FileProvider URI and
     * onSuccessCamera sets it to a file URI. It stays null until one of them runs, and a null
     * value makes the save send no file.
     */
    private Uri photoURI;
    static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_education);
        toolbar = findViewById(R.id.toolbar);
        spType = findViewById(R.id.spType);
        spState = findViewById(R.id.spState);
        spCountry = findViewById(R.id.spCountry);
        spCareer = findViewById(R.id.spCareer);
        spPlace = findViewById(R.id.spPlace);
        txtCycle = findViewById(R.id.txtCycle);
        txtStart = findViewById(R.id.txtStart);
        txtEnd = findViewById(R.id.txtEnd);
        btnSave = findViewById(R.id.btnSave);
        btnCamera = findViewById(R.id.btnCamera);
        ivEducation = findViewById(R.id.ivEducacion);
        addCareer = findViewById(R.id.addCareer);
        addPlace = findViewById(R.id.addPlace);
        assistant = new CurabiturDbHelper(getApplicationContext());
        setSupportActionBar(toolbar);
        // getSupportActionBar returns this toolbar only after setSupportActionBar has run, so
        // these two lines must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TypedValue typedValue = new TypedValue();

        // resolveRefs is true, so a reference to a colour resource is followed and data ends up
        // holding the final ARGB colour.
        getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
        final int color = typedValue.data;
        // setStatusBarColor exists only from Lollipop (API 21), so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
        // The three local builders must run before the bundle block below, which calls indexOf on
        // their lists. career() and places() only enqueue requests, and their callbacks cannot run
        // until onCreate returns, so careerList and placeList are still null at this point.
        stateEducation();
        typeEducation();
        countryEducation();
        career();
        places();
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The int extra is an index into the shared Constants.EDUCATIONS list, so that list
            // must still hold the entry when this screen opens. An index out of range throws.
            Education education = Constants.EDUCATIONS.get(bundle.getInt("EDUCATION"));
            // The probe objects carry only an id, so these lookups rely on how each model class
            // defines equals. The builders above have already set the same selections through
            // their own lookups.
            spType.setSelection(typeEducationList.indexOf(new TypeEducation(education.getType_education_id(), null)));
            spCountry.setSelection(countryList.indexOf(new Country(education.getCountry_id(), null)));
            spState.setSelection(stateEducationList.indexOf(new StateEducation(education.getState_education_id(), null)));
            txtCycle.setText(education.getCycle());
            txtStart.setText(education.getStart());
            txtEnd.setText(education.getEnd());
            // The photo URL is the host string followed by the entry's relative url_photo. Both
            // the memory cache and the HTTP cache are skipped, so the image is downloaded again
            // each time the screen opens.
            Picasso.get().load(Uri.parse(getString(R.string.host) + education.getUrl_photo())).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(ivEducation);
        }

        // Made non-cancelable so back cannot close it while a save is running. Only the save
        // callbacks remove it.
        loading = new ProgressDialog(this);
        loading.setMessage("Cargando...");
        loading.setCancelable(false);
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        callbackManager.setCallback(this);
    }

    @Override
    protected void onResume() {
        // Listeners are attached again on every onResume. setOnClickListener replaces the previous
        // listener, so coming back to the screen does not stack handlers.
        super.onResume();
        txtStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is attached only to txtStart, so this case is the one that matches.
                switch (view.getId()) {
                    case R.id.txtStart:
                        showDatePickerDialog(txtStart);
                        break;
                }
            }
        });
        txtEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.txtEnd:
                        showDatePickerDialog(txtEnd);
                        break;
                }
            }
        });
        addCareer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap. requestWindowFeature must be called before
                // setContentView, because Android throws once content has been added.
                final Dialog custom = new Dialog(EditEducationActivity.this);
                custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custom.setContentView(R.layout.dialog_add_career);
                // This local btnSave hides the activity's field of the same name, so inside the
                // dialog btnSave means the dialog's own button.
                final Button btnSave = custom.findViewById(R.id.btnGuardar);
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty text is rejected locally with a toast and the dialog stays open.
                        // Text made only of spaces passes this check.
                        final EditText txtCareer = custom.findViewById(R.id.txtCareer);
                        if (txtCareer.getText().toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_career), Toast.LENGTH_SHORT).show();
                        } else {
                            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                            //INTERCEPTOR
                            final User user = assistant.getUser();
                            // Every request through this client gets a JSON Content-Type header
                            // and a bearer token. header() replaces any value already set, and the
                            // method and body are copied from the original request.
                            httpClient.addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Interceptor.Chain chain) throws IOException {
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
                            // baseUrl comes from the host string resource, and Retrofit throws
                            // unless that URL ends with a slash.
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(getString(R.string.host))
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();
                            CareerApi api = retrofit.create(CareerApi.class);
                            // The typed name is sent as it is, with the literal 1 as the second
                            // argument.
                            Call<ObjectCareerPojo> call = api.addCareer(txtCareer.getText().toString(), 1);
                            // On Android, Retrofit delivers these callbacks on the main thread, so
                            // the dialog and toasts can be used directly.
                            call.enqueue(new retrofit2.Callback<ObjectCareerPojo>() {
                                @Override
                                public void onResponse(Call<ObjectCareerPojo> call, retrofit2.Response<ObjectCareerPojo> response) {
                                    if (response.isSuccessful()) {
                                        Career career = response.body().getCareer();
                                        Toast.makeText(getApplicationContext(), "Se agregó " + career.getCareer_name() + " correctamente", Toast.LENGTH_SHORT).show();
                                        custom.dismiss();
                                        // Reloading replaces careerList and the spinner adapter,
                                        // so the new career appears. In edit mode the reload
                                        // reselects the entry's saved career, not the one just
                                        // added.
                                        career();
                                    } else {
                                        // Only a 404 reply is read for an "error" field. Other
                                        // unsuccessful codes leave the dialog open with no
                                        // message.
                                        if (response.code() == 404) {
                                            try {
                                                JSONObject jsonObj = new JSONObject(response.errorBody().string());
                                                String msg = jsonObj.getString("error");
                                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ObjectCareerPojo> call, Throwable t) {
                                    // On a network failure the dialog stays open, so the user can
                                    // try again.
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                custom.show();
            }
        });
        addPlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the career dialog: a fresh dialog per tap, a local empty check, a
                // post with the literal 1 as the second argument, then places() reloads the
                // spinner.
                final Dialog custom = new Dialog(EditEducationActivity.this);
                custom.requestWindowFeature(Window.FEATURE_NO_TITLE);
                custom.setContentView(R.layout.dialog_add_place);
                final Button btnSave = custom.findViewById(R.id.btnGuardar);
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final EditText txtPlace = custom.findViewById(R.id.txtPlace);
                        if (txtPlace.getText().toString().isEmpty()) {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_place), Toast.LENGTH_SHORT).show();
                        } else {
                            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                            //INTERCEPTOR
                            final User user = assistant.getUser();
                            httpClient.addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Interceptor.Chain chain) throws IOException {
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
                            Retrofit retrofit = new Retrofit.Builder()
                                    .baseUrl(getString(R.string.host))
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build();
                            PlaceApi api = retrofit.create(PlaceApi.class);
                            Call<ObjectPlacePojo> call = api.addPlace(txtPlace.getText().toString(), 1);
                            call.enqueue(new retrofit2.Callback<ObjectPlacePojo>() {
                                @Override
                                public void onResponse(Call<ObjectPlacePojo> call, retrofit2.Response<ObjectPlacePojo> response) {
                                    if (response.isSuccessful()) {
                                        Place place = response.body().getPlace();
                                        Toast.makeText(getApplicationContext(), "Se agregó " + place.getPlace_name() + " correctamente", Toast.LENGTH_SHORT).show();
                                        custom.dismiss();
                                        // places() rebuilds placeList and its adapter, and in edit
                                        // mode it reselects the entry's saved place.
                                        places();
                                    } else {
                                        if (response.code() == 404) {
                                            try {
                                                JSONObject jsonObj = new JSONObject(response.errorBody().string());
                                                String msg = jsonObj.getString("error");
                                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ObjectPlacePojo> call, Throwable t) {
                                    // String.valueOf turns a missing message into the text "null",
                                    // so the log call always gets a string.
                                    Log.i("onFailure", String.valueOf(t.getMessage()));
                                    Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                custom.show();
            }
        });
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is read here. photoURI changes only when onSuccessCamera runs later.
                CameraManager.openCamera2(EditEducationActivity.this);
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: cycle, then start date, then end date, then that the career
                // and place spinners have items, and only the first failure is reported. The chosen
                // items are not checked, so a placeholder item with id 0 can be sent.
                if (txtCycle.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "No ingreso el cliclo", Toast.LENGTH_SHORT).show();
                } else if (txtStart.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "No ingreso fecha inicio", Toast.LENGTH_SHORT).show();
                } else if (txtEnd.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "No ingreso fecha  de fin", Toast.LENGTH_SHORT).show();
                } else if (spCareer.getSelectedItem() == null || spPlace.getSelectedItem() == null) {
                    // The careers or places have not loaded yet, or their request failed.
                    Toast.makeText(getApplicationContext(), "Debe seleccionar carrera y centro de estudios", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Null and Uri.EMPTY both send the save without a file. In edit mode
                        // photoURI starts null, so unless a new photo is chosen the request
                        // carries no file.
                        if (photoURI != null && !photoURI.equals(Uri.EMPTY)) {
                            // The content resolver opens both the file: URIs built by
                            // onSuccessCamera and the content: URIs from FileProvider. The whole
                            // photo is read into memory before the upload starts.
                            InputStream iStream = getContentResolver().openInputStream(photoURI);
                            byte[] inputData = getBytes(iStream);
                            // Closed here because getBytes reads to the end but leaves the stream
                            // open.
                            iStream.close();
                            uploadEducationAndData(inputData);
                        } else {
                            uploadEducationAndData(null);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // FileNotFoundException from openInputStream is also an IOException, so a
                        // missing photo file ends here and nothing is sent.
                        Toast.makeText(getApplicationContext(), "No se pudo leer la foto", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to the camera library's manager, whatever its request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // App-specific pictures folder on external storage. getExternalFilesDir can return null
        // when that storage is unavailable, and createTempFile then falls back to the system temp
        // folder.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile puts a random number between prefix and suffix, so two photos taken in
        // the same second still get separate files. The file is created empty here.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        // Stored for setPic, which decodes the photo from this path.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(TAG, "Error ocurred while creating image file" + ex.getMessage());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover this folder, or getUriForFile throws IllegalArgumentException. A content
                // URI is needed because handing a file: URI to another app throws from Android
                // 7.0. photoURI is set before the camera runs, so if the capture is cancelled, a
                // later save reads the empty file, which getBytes turns into an empty array.
                photoURI = FileProvider.getUriForFile(this,
                        "pe.syrinix.curabiturtutores",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera app writes the full-size photo to EXTRA_OUTPUT, and its result comes
                // back through onActivityResult.
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private void setPic() {
        // Get the dimensions of the View
        int targetW = ivEducation.getWidth();
        int targetH = ivEducation.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // bitmap, so the size is known without loading the pixels.
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        // Example: a 4000x3000 photo in a 400x300 view gives min(10, 10) = 10. The decoder rounds
        // inSampleSize down to a power of two, so the photo decodes at 1/8 size, 500x375. A photo
        // smaller than the view gives 0, which the decoder treats as 1.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        ivEducation.setImageBitmap(bitmap);
        btnSave.setEnabled(true);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. For example, a 2500-byte photo
     * is read as 1024, 1024 and 452 bytes. The stream is left open for the caller to close.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        // read may return fewer bytes than the buffer holds, so only len bytes are written on each
        // pass.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Sends the edit for the entry at the "EDUCATION" index, or the new entry without it. A null
     * imageBytes calls editEducation (addEducation) with no file; any non-null array, even an
     * empty one, calls editEducationAttach (addEducationAttach) with a multipart part.
     */
    private void uploadEducationAndData(final byte[] imageBytes) {
        // Shown before the client is built and dismissed in every callback below, so each outcome
        // of the request closes it.
        loading.show();
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        //INTERCEPTOR
        final User user = assistant.getUser();
        // Same header rules as the dialog requests: a JSON Content-Type, a bearer token from the
        // stored user, and the original method and body.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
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
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        EducationApi api = retrofit.create(EducationApi.class);

        if (imageBytes == null) {
            // The save button is refused until career() and places() have given their spinners
            // items. Spinner positions index straight into the fixed lists because each adapter was
            // built from the same list object.
            TypeEducation typeEducation = typeEducationList.get(spType.getSelectedItemPosition());
            StateEducation stateEducation = stateEducationList.get(spState.getSelectedItemPosition());
            Country country = countryList.get(spCountry.getSelectedItemPosition());
            // Career and place are taken from the adapter, not by position, because their lists
            // are replaced whenever a reload answers.
            Place place = (Place) spPlace.getSelectedItem();
            Career career = (Career) spCareer.getSelectedItem();
            int id_type = typeEducation.getId();
            int id_state = stateEducation.getId();
            int id_country = country.getId();
            int id_place = place.getId();
            int id_career = career.getId();

            // Without the "EDUCATION" extra the form is for a new entry, which is added instead.
            Bundle bundle = this.getIntent().getExtras();

            Call<ObjectEducationPojo> call;
            if (bundle == null) {
                // The photo argument is null on this branch, next to the dates and before the user
                // id.
                call = api.addEducation(id_type, id_career, id_state,
                        txtCycle.getText().toString(), id_country, id_place,
                        txtStart.getText().toString(), txtEnd.getText().toString(), null, user.getId());
            } else {
                // The index the screen opened with picks the entry, and that entry's server id
                // names the record to edit.
                Education education = Constants.EDUCATIONS.get(bundle.getInt("EDUCATION"));
                call = api.editEducation(education.getId(),
                        id_type, id_career, id_state,
                        txtCycle.getText().toString(), id_country, id_place,
                        txtStart.getText().toString(), txtEnd.getText().toString(), null, user.getId());
            }
            call.enqueue(new retrofit2.Callback<ObjectEducationPojo>() {
                @Override
                public void onResponse(Call<ObjectEducationPojo> call, retrofit2.Response<ObjectEducationPojo> response) {
                    // Dismissed first, so the spinner goes away whatever the reply is.
                    loading.dismiss();
                    if (response.isSuccessful()) {
                        Education education = response.body().getEducation();
                        // The screen stays open after a success, and adds and edits show the same
                        // message.
                        Toast.makeText(getApplicationContext(), "Se editó " + education.getCareer() + " como educación ", Toast.LENGTH_SHORT).show();
                    } else {
                        // A 404 shows the server's "error" text, and any other failing code shows
                        // the generic message.
                        if (response.code() == 404) {
                            try {
                                JSONObject jsonObj = new JSONObject(response.errorBody().string());
                                String msg = jsonObj.getString("error");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No se pudo guardar la educación", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ObjectEducationPojo> call, Throwable t) {
                    loading.dismiss();
                    Log.i("onFailure", String.valueOf(t.getMessage()));
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            RequestBody fileReqBody = RequestBody.create(MediaType.parse("image/jpeg"), imageBytes);
            MultipartBody.Part file = MultipartBody.Part.createFormData("url_photo", String.valueOf(photoURI), fileReqBody);
            // Fields are read as in the branch above. Only the call and its file part differ.
            TypeEducation typeEducation = typeEducationList.get(spType.getSelectedItemPosition());
            StateEducation stateEducation = stateEducationList.get(spState.getSelectedItemPosition());
            Country country = countryList.get(spCountry.getSelectedItemPosition());
            Place place = (Place) spPlace.getSelectedItem();
            Career career = (Career) spCareer.getSelectedItem();
            int id_type = typeEducation.getId();
            int id_state = stateEducation.getId();
            int id_country = country.getId();
            int id_place = place.getId();
            int id_career = career.getId();

            Bundle bundle = this.getIntent().getExtras();

            Call<ObjectEducationPojo> call;
            if (bundle == null) {
                call = api.addEducationAttach(id_type, id_career, id_state,
                        txtCycle.getText().toString(), id_country, id_place,
                        txtStart.getText().toString(), txtEnd.getText().toString(), file, user.getId());
            } else {
                Education education = Constants.EDUCATIONS.get(bundle.getInt("EDUCATION"));
                call = api.editEducationAttach(education.getId(),
                        id_type, id_career, id_state,
                        txtCycle.getText().toString(), id_country, id_place,
                        txtStart.getText().toString(), txtEnd.getText().toString(), file, user.getId());
            }
            call.enqueue(new retrofit2.Callback<ObjectEducationPojo>() {
                @Override
                public void onResponse(Call<ObjectEducationPojo> call, retrofit2.Response<ObjectEducationPojo> response) {
                    loading.dismiss();
                    if (response.isSuccessful()) {
                        Education education = response.body().getEducation();
                        Toast.makeText(getApplicationContext(), "Se editó " + education.getCareer() + " como educación ", Toast.LENGTH_SHORT).show();
                    } else {
                        if (response.code() == 404) {
                            try {
                                JSONObject jsonObj = new JSONObject(response.errorBody().string());
                                String msg = jsonObj.getString("error");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "No se pudo guardar la educación", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ObjectEducationPojo> call, Throwable t) {
                    loading.dismiss();
                    Log.i("onFailure", String.valueOf(t.getMessage()));
                    Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void typeEducation() {
        typeEducationList = new ArrayList<>();
        // Each id equals its list position, which lets the lookup below use the id as an index:
        // type id 2 gives get(2), UNIVERSITARIO. An id outside 0 to 3 throws.
        typeEducationList.add(new TypeEducation(0, "NIVEL EDUCATIVO"));
        typeEducationList.add(new TypeEducation(1, "POSGRADO"));
        typeEducationList.add(new TypeEducation(2, "UNIVERSITARIO"));
        typeEducationList.add(new TypeEducation(3, "INSTITUTO"));
        // The adapter wraps this same list and shows each item's toString text.
        ArrayAdapter<TypeEducation> arrayAdapterTypeEducation = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, typeEducationList);
        spType.setAdapter(arrayAdapterTypeEducation);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            TypeEducation type = typeEducationList.get(Constants.EDUCATIONS.get(bundle.getInt("EDUCATION")).getType_education_id());
            // getPosition searches with equals, so this new object finds the list item only if
            // TypeEducation.equals matches on the id and text it carries.
            int spinnerPosition = arrayAdapterTypeEducation.getPosition(new TypeEducation(type.getId(), type.getType()));
            spType.setSelection(spinnerPosition);
        }
    }

    private void stateEducation() {
        stateEducationList = new ArrayList<>();
        // Same scheme as typeEducation: the state id equals its position, so state id 3 selects
        // TITULADO.
        stateEducationList.add(new StateEducation(0, "ESTADO DE EDUCACIÓN"));
        stateEducationList.add(new StateEducation(1, "EN CURSO"));
        stateEducationList.add(new StateEducation(2, "GRADUADO"));
        stateEducationList.add(new StateEducation(3, "TITULADO"));
        ArrayAdapter<StateEducation> arrayAdapterStateEducation = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, stateEducationList);
        spState.setAdapter(arrayAdapterStateEducation);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            StateEducation state = stateEducationList.get(Constants.EDUCATIONS.get(bundle.getInt("EDUCATION")).getState_education_id());
            int spinnerPosition = arrayAdapterStateEducation.getPosition(new StateEducation(state.getId(), state.getState()));
            spState.setSelection(spinnerPosition);
        }
    }

    private void countryEducation() {
        countryList = new ArrayList<>();
        countryList.add(new Country(0, "SELECCIONE PAIS"));
        countryList.add(new Country(1, "PERÚ"));
        countryList.add(new Country(2, "OTRO"));
        ArrayAdapter<Country> arrayAdapterCountry = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, countryList);
        spCountry.setAdapter(arrayAdapterCountry);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            Education education = Constants.EDUCATIONS.get(bundle.getInt("EDUCATION"));
            // Country 0 is the placeholder. An entry whose country matches no item makes indexOf
            // return -1, and get(-1) throws.
            Country country = new Country(education.getCountry_id(), education.getCountry());
            // indexOf and get swap the probe for the list's own object, which getPosition then
            // finds through the same equality.
            int spinnerPosition = arrayAdapterCountry.getPosition(countryList.get(countryList.indexOf(country)));
            spCountry.setSelection(spinnerPosition);
        }
    }

    private void career() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        //INTERCEPTOR
        final User user = assistant.getUser();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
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
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        CareerApi api = retrofit.create(CareerApi.class);
        // The reply arrives later. careerList is only set inside these callbacks, and a reply with
        // no network never sets it.
        final Call<ArrayCareerPojo> call = api.career();
        call.enqueue(new retrofit2.Callback<ArrayCareerPojo>() {
            @Override
            public void onResponse(Call<ArrayCareerPojo> call, retrofit2.Response<ArrayCareerPojo> response) {
                // A fresh list is built for each reply, so a reload after adding a career starts
                // over from the placeholder with id 0.
                careerList = new ArrayList<>();
                careerList.add(new Career(0, "SELECCIONE CARRERA"));
                if (response.isSuccessful()) {
                    List<Career> careers = response.body().getCareer();
                    for (int i = 0; i < careers.size(); i++) {
                        // Only the id and name are copied into new Career objects.
                        careerList.add(new Career(careers.get(i).getId(), careers.get(i).getCareer_name()));
                    }
                    // Built with the application context and the item_spinner_dialog layout, with
                    // each career's toString text written into R.id.txt1.
                    ArrayAdapter<Career> arrayAdapterCareer = new ArrayAdapter<>(getApplicationContext(), R.layout.item_spinner_dialog, R.id.txt1, careerList);
                    spCareer.setAdapter(arrayAdapterCareer);
                    Bundle bundle = EditEducationActivity.this.getIntent().getExtras();
                    if (bundle != null) {
                        Education education = Constants.EDUCATIONS.get(bundle.getInt("EDUCATION"));
                        // In edit mode the saved career is found by equals on a probe holding its
                        // id and name. No match gives -1.
                        int spinnerPosition = arrayAdapterCareer.getPosition(new Career(education.getCareer_id(), education.getCareer()));
                        spCareer.setSelection(spinnerPosition);
                    }
                } else {
                    // On an unsuccessful reply the new list is built but not attached, so the
                    // spinner keeps its previous adapter. On first load there is none, so save
                    // stays refused.
                    if (response.code() == 404) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.errorBody().string());
                            String msg = jsonObj.getString("error");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayCareerPojo> call, Throwable t) {
                // A failure on first load leaves careerList null. The form cannot be saved until
                // another career() call succeeds, for example after adding a career.
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void places() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        //INTERCEPTOR
        final User user = assistant.getUser();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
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
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.host))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        PlaceApi api = retrofit.create(PlaceApi.class);
        final Call<ArrayPlacePojo> call = api.place();
        call.enqueue(new retrofit2.Callback<ArrayPlacePojo>() {
            @Override
            public void onResponse(Call<ArrayPlacePojo> call, retrofit2.Response<ArrayPlacePojo> response) {
                placeList = new ArrayList<>();
                // Position 0 always holds the placeholder with id 0, and like career() each reply
                // builds a new list.
                placeList.add(new Place(0, "CENTRO DE ESTUDIOS"));
                if (response.isSuccessful()) {
                    List<Place> places = response.body().getPlace();
                    for (int i = 0; i < places.size(); i++) {
                        placeList.add(new Place(places.get(i).getId(), places.get(i).getPlace_name()));
                    }
                    ArrayAdapter<Place> arrayAdapterPlace = new ArrayAdapter<>(getApplicationContext(), R.layout.item_spinner_dialog, R.id.txt1, placeList);
                    spPlace.setAdapter(arrayAdapterPlace);
                    Bundle bundle = EditEducationActivity.this.getIntent().getExtras();
                    if (bundle != null) {
                        Education education = Constants.EDUCATIONS.get(bundle.getInt("EDUCATION"));
                        // The saved place is found by equals on a probe holding its id and name.
                        // No match gives -1.
                        int spinnerPosition = arrayAdapterPlace.getPosition(new Place(education.getPlace_id(), education.getPlace()));
                        spPlace.setSelection(spinnerPosition);
                    }
                } else {
                    // As in career(), a failed reply builds placeList but leaves the spinner's
                    // adapter as it was.
                    if (response.code() == 404) {
                        try {
                            JSONObject jsonObj = new JSONObject(response.errorBody().string());
                            String msg = jsonObj.getString("error");
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayPlacePojo> call, Throwable t) {
                // A failure on first load leaves placeList null and the place spinner empty, so
                // save is refused.
                Log.i("onFailure", String.valueOf(t.getMessage()));
                Toast.makeText(getApplicationContext(), getString(R.string.msg_nointernet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDatePickerDialog(final EditText txtDate) {
        DatePickerFragment newFragment = DatePickerFragment.newInstance(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months are zero-based, hence month + 1. Day 5 with month 0 becomes
                // 05/01/ followed by the four-digit year.
                final String selectedDate = twoDigits(day) + "/" + twoDigits(month + 1) + "/" + year;
                txtDate.setText(selectedDate);
            }
        });
        // Each tap shows a new fragment, and the listener writes into whichever field opened it.
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    private String twoDigits(int n) {
        // Pads 0 to 9 with a leading zero: 7 gives 07, and 12 stays 12.
        return (n <= 9)
                ? ("0" + n) : String.valueOf(n);
    }

    @Override
    public void onSuccessCamera(String path) {
        Log.i(TAG, "successCamera: " + path);
        // The path becomes a file URI that the save step opens through the content resolver. It
        // replaces any earlier choice, including a FileProvider URI.
        photoURI = Uri.parse("file:///" + path);
        // The preview is loaded from the local file, so it no longer shows the server photo
        // Picasso loaded.
        ivEducation.setImageURI(photoURI);
    }

    @Override
    public void onFailureCamera(Throwable e) {
        // Only logs. photoURI keeps its earlier value, so a save still uses any photo chosen
        // before.
        Log.e(TAG, "onFailureCamera: ", e);
    }
}
