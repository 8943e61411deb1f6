/*
 * Shows one student's details and live bus tracking: a map with pickup, drop and school markers, a
 * route line and a moving bus marker, under a bottom sheet that holds three tab fragments.
 * onCreate reads the Student from the intent and derives the three map points, then builds the
 * views, subscribes to the bus's Firebase node and sets up the tabs; the map itself is filled in
 * later by onMapReady. Bus updates, cached or fetched routes and camera moves all draw on the
 * shared googleMap field, which stays null until onMapReady runs. Changing the profile photo runs
 * from a permission check through a picker, onActivityResult, onImagesChosen and a Firebase
 * upload, to an API call that saves the new URL.
 */
package com.project.verbosetech.bustracker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.adapter.ViewPagerAdapter;
import com.project.verbosetech.bustracker.fragment.BusTrackFragment;
import com.project.verbosetech.bustracker.fragment.CalenderFragment;
import com.project.verbosetech.bustracker.fragment.ContactsFragment;
import com.project.verbosetech.bustracker.helper.FirebaseUploader;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.GoogleMapsRoute;
import com.project.verbosetech.bustracker.model.LocationUpdateResponse;
import com.project.verbosetech.bustracker.model.SettingResponse;
import com.project.verbosetech.bustracker.model.Student;
import com.project.verbosetech.bustracker.network.ApiUtils;
import com.project.verbosetech.bustracker.network.BusService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentDetailActivity extends AppCompatActivity implements OnMapReadyCallback, ImagePickerCallback {
    /**
     * Intent extra key shared by newIntent, which writes the student, and onCreate, which reads it
     * back.
     */
    private static final String DATA_STUDENT = "student";
    /**
     * pickup, drop and school stay null when a coordinate is missing. onMapReady skips the marker
     * for any null point and draws the route only when all three are set.
     */
    private LatLng pickup;
    private LatLng drop;
    private LatLng school;
    /**
     * Null until onMapReady, so updateBus drops any bus position that arrives before the map is
     * ready.
     */
    private GoogleMap googleMap;
    private BottomSheetBehavior sheetBehavior;
    private ImageView student_image;
    private TextView name;
    private TextView class_sec;
    private TextView status;
    private ImageView statusIcon;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private View studentImageEdit;
    private ProgressBar studentImageEditProgress;
    private TextView view_in_map;
    /**
     * Request code that onRequestPermissionsResult matches before it reopens the picker.
     */
    private final int REQUEST_CODE_PERMISSION = 55;
    private CameraImagePicker cameraPicker;
    private ImagePicker imagePicker;
    /**
     * pickerPath holds the path returned by the camera picker. It is saved across recreation so
     * that onActivityResult can rebuild the camera picker for the captured file.
     */
    private String pickerPath, itemImageUrl;
    private File mediaFile;
    private Student student;
    private SharedPreferenceUtil sharedPreferenceUtil;
    /**
     * Cache of encoded route polylines keyed by the comma-joined coordinates of pickup, school and
     * drop. It is loaded from shared preferences and written back after each route is fetched.
     */
    private HashMap<String, String> polyLineMap;
    /**
     * Created on the first bus position that reaches a ready map, then only moved.
     */
    private Marker busMarker;
    /**
     * busReference and busListener are both set together in setData, so onDestroy can detach the
     * listener from the same node.
     */
    private DatabaseReference busReference;
    private ValueEventListener busListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_tracking_layout);

        // The activity needs this extra: nearly every later step reads student without a null
        // check.
        student = getIntent().getParcelableExtra(DATA_STUDENT);
        sharedPreferenceUtil = new SharedPreferenceUtil(this);
        polyLineMap = Helper.getPolyLineCache(sharedPreferenceUtil);

        // Both latitude and longitude must be present; if either is missing, pickup stays null and
        // no pickup marker or route is drawn.
        if (student.getPickup_location_lat() != null && student.getPickup_location_long() != null) {
            pickup = new LatLng(student.getPickup_location_lat(), student.getPickup_location_long());
        }
        if (student.getDrop_location_lat() != null && student.getDrop_location_long() != null) {
            drop = new LatLng(student.getDrop_location_lat(), student.getDrop_location_long());
        }

        // In single-school mode the school point comes from the cached settings; otherwise it
        // comes from the student's own school record.
        if (ApiUtils.isSingleSchool()) {
            SettingResponse data = Helper.getSettings(sharedPreferenceUtil);
            if (data != null && data.getLatitude() != null && data.getLongitude() != null) {
                school = new LatLng(data.getLatitude(), data.getLongitude());
            }
        } else {
            if (student.getSchool().getLatitude() != null && student.getSchool().getLongitude() != null) {
                school = new LatLng(student.getSchool().getLatitude(), student.getSchool().getLongitude());
            }
        }

        // Order matters: initUi finds the views and the bottom sheet that setData and
        // setupViewpager then write to and read.
        initUi();
        setData();
        setupViewpager();
    }

    private void setData() {
        name.setText(student.getName());
        class_sec.setText(student.getClasss());
        status.setText(student.getCurrent_location());
        statusIcon.setImageDrawable(ContextCompat.getDrawable(this, student.getCurrent_locationIconDrawable()));

        // Live tracking starts only when the student's route has a bus. The listener watches the
        // node buses/<bus id> and fires on every change to it.
        if (student.getRoute() != null && student.getRoute().getBus() != null) {
            busReference = FirebaseDatabase.getInstance().getReference().child("buses").child(student.getRoute().getBus().getId().toString());
            // addValueEventListener returns the same listener, which is kept so onDestroy can
            // remove it.
            busListener = busReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        LocationUpdateResponse data = dataSnapshot.getValue(LocationUpdateResponse.class);
                        // A snapshot is turned into a map update only if both lat and lang are
                        // present; other snapshots are skipped.
                        if (data != null && data.lat != null && data.lang != null) {
                            updateBus(new LatLng(data.lat, data.lang));
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
    }

    private void updateBus(LatLng latLng) {
        Log.e("BUS_LOC_IN", latLng.toString());
        // Positions that arrive before the map is ready are dropped; the next update after
        // onMapReady places the marker.
        if (googleMap != null) {
            // The first update creates the marker, titled with the bus number or "Bus" when none
            // is known. Later updates reuse the marker so only one bus pin exists.
            if (busMarker == null) {
                String busNumber = "Bus";
                if (student.getRoute() != null && student.getRoute().getBus() != null && student.getRoute().getBus().getBus_number() != null) {
                    busNumber = student.getRoute().getBus().getBus_number();
                }
                busMarker = googleMap.addMarker(new MarkerOptions().position(latLng)
                        .title(busNumber)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            } else {
                busMarker.setPosition(latLng);
            }
            // Each bus update recentres the camera at zoom 14, which replaces any earlier fit to
            // the route.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14f));
        }
    }

    private void setupViewpager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(BusTrackFragment.newInstance(student), "Tab 1");
        adapter.addFrag(ContactsFragment.newInstance(student), "Tab 2");
        adapter.addFrag(CalenderFragment.newInstance(student), "Tab 3");

        // With three pages, a limit of 3 keeps every tab fragment alive instead of rebuilding it
        // on swipe.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Page 0 is selected at start, so its icon starts in the orange variant and the others in
        // grey, matching case 0 below.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_query_builder_orange_24dp);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_local_phone_grey_24dp);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_date_range_grey_24dp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one tab shows its orange icon, the one for the selected page. For
                // example, selecting page 1 turns the phone icon orange and the other two grey.
                switch (position) {
                    case 0:
                        tabLayout.getTabAt(0).setIcon(R.drawable.ic_query_builder_orange_24dp);
                        tabLayout.getTabAt(1).setIcon(R.drawable.ic_local_phone_grey_24dp);
                        tabLayout.getTabAt(2).setIcon(R.drawable.ic_date_range_grey_24dp);
                        break;
                    case 1:
                        tabLayout.getTabAt(0).setIcon(R.drawable.ic_query_builder_grey_24dp);
                        tabLayout.getTabAt(1).setIcon(R.drawable.ic_local_phone_orange_24dp);
                        tabLayout.getTabAt(2).setIcon(R.drawable.ic_date_range_grey_24dp);
                        break;
                    case 2:
                        tabLayout.getTabAt(0).setIcon(R.drawable.ic_query_builder_grey_24dp);
                        tabLayout.getTabAt(1).setIcon(R.drawable.ic_local_phone_grey_24dp);
                        tabLayout.getTabAt(2).setIcon(R.drawable.ic_date_range_orange_24dp);
                        break;
                }
                // Switching tabs also expands the sheet so the selected fragment is visible.
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void initUi() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(student.getName());
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white_24dp);
        }
        student_image = findViewById(R.id.student_image);
        name = findViewById(R.id.student_name);
        class_sec = findViewById(R.id.class_section);
        status = findViewById(R.id.status);
        statusIcon = findViewById(R.id.statusIcon);
        tabLayout = findViewById(R.id.tab_host);
        viewPager = findViewById(R.id.viewpager);
        studentImageEdit = findViewById(R.id.studentImageEdit);
        studentImageEditProgress = findViewById(R.id.studentImageEditProgress);

        view_in_map = findViewById(R.id.view_in_map);

        // The bottom sheet's state drives the view_in_map label, the toggle click below and the
        // back handling in onBackPressed.
        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet));

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The label reads R.string.details only when the sheet is collapsed and
                // R.string.map in every other state, including dragging and settling.
                view_in_map.setText(getString(newState == BottomSheetBehavior.STATE_COLLAPSED ? R.string.details : R.string.map));
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        Glide.with(this)
                .load(student.getImage_url())
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate())
                .into(student_image);

        // From any state other than expanded, a tap expands the sheet; from expanded, it collapses
        // it.
        findViewById(R.id.view_in_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        studentImageEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
            }
        });

        // The map loads asynchronously; onMapReady is called later with the GoogleMap.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void pickImage() {
        // The chooser opens only when all three permissions are granted. Otherwise they are
        // requested, and onRequestPermissionsResult calls pickImage again once they are all
        // granted.
        if (checkStoragePermissions()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.get_image_title);
            builder.setPositiveButton(R.string.get_image_camera, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The picker is kept in a field so onActivityResult can pass it the result; a
                    // fresh one is made on each pick.
                    cameraPicker = new CameraImagePicker(StudentDetailActivity.this);
                    cameraPicker.shouldGenerateMetadata(true);
                    cameraPicker.shouldGenerateThumbnails(true);
                    cameraPicker.setImagePickerCallback(StudentDetailActivity.this);
                    // The returned path is stored and later saved in onSaveInstanceState, so the
                    // capture can still be found if the activity is recreated.
                    pickerPath = cameraPicker.pickImage();
                }
            });
            builder.setNegativeButton(R.string.get_image_gallery, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    imagePicker = new ImagePicker(StudentDetailActivity.this);
                    imagePicker.shouldGenerateMetadata(true);
                    imagePicker.shouldGenerateThumbnails(true);
                    imagePicker.setImagePickerCallback(StudentDetailActivity.this);
                    // The gallery picker returns no path, and onActivityResult can rebuild it from
                    // scratch.
                    imagePicker.pickImage();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    REQUEST_CODE_PERMISSION);
        }
    }

    private boolean checkStoragePermissions() {
        // True only when the read, write and camera permissions are all granted; one missing
        // permission makes it false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The picker dialog opens only once every one of the three permissions is granted; a
        // denial is not asked again.
        if (requestCode == REQUEST_CODE_PERMISSION && checkStoragePermissions()) {
            pickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed picks are ignored, leaving the edit button and the photo unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Picker.PICK_IMAGE_DEVICE) {
                // After recreation the gallery picker is rebuilt with only the callback set.
                // submit then delivers the chosen image to onImagesChosen.
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }
                imagePicker.submit(data);
            } else if (requestCode == Picker.PICK_IMAGE_CAMERA) {
                // cameraPicker is null when the activity was recreated while the camera was open.
                // It is rebuilt from pickerPath, which is restored in onRestoreInstanceState and
                // was returned by cameraPicker.pickImage, so the captured file can still be located.
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    cameraPicker.reinitialize(pickerPath);
                }
                cameraPicker.submit(data);
            }
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        // The edit button stays disabled while an upload and its update are in flight.
        studentImageEdit.setClickable(false);
        studentImageEditProgress.setVisibility(View.VISIBLE);
        // Only the first chosen image is used. Its original path is parsed as a URI to get the
        // file path.
        mediaFile = new File(Uri.parse(list.get(0).getOriginalPath()).getPath());
        // The local file is shown right away as a circular preview while the upload runs.
        Glide.with(this)
                .load(mediaFile)
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate())
                .into(student_image);

        // The upload name is "profile_image" followed by the student id. Its outcome is handled
        // here: failure or cancel re-enables the button, and success goes on to
        // updateStudentImage.
        FirebaseUploader firebaseUploader = new FirebaseUploader(new FirebaseUploader.UploadListener() {
            @Override
            public void onUploadSuccess(String url) {
                // On success the button stays disabled until the server update in
                // updateStudentImage finishes.
                updateStudentImage(url);
            }

            @Override
            public void onUploadFail(String error) {
                studentImageEdit.setClickable(true);
                studentImageEditProgress.setVisibility(View.INVISIBLE);
                Toast.makeText(StudentDetailActivity.this, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUploadProgress(int progress) {

            }

            @Override
            public void onUploadCancelled() {
                studentImageEdit.setClickable(true);
                studentImageEditProgress.setVisibility(View.INVISIBLE);
            }
        }, "profile_image" + student.getId());
        firebaseUploader.setReplace(true);
        firebaseUploader.uploadImage(this, mediaFile);
    }

    private void updateStudentImage(String url) {
        // Only the image_url field is sent, set to the uploaded file's URL.
        HashMap<String, String> fields = new HashMap<>();
        fields.put("image_url", url);
        // The API key is read from shared preferences under "api key", with null as the fallback.
        // The request is queued asynchronously.
        ApiUtils.getClient().create(BusService.class).updateStudent(sharedPreferenceUtil.getStringPreference("api key", null), student.getId(), fields).enqueue(new Callback<Student>() {
            @Override
            public void onResponse(Call<Student> call, Response<Student> response) {
                // Both outcomes re-enable the edit button and hide the progress bar. A
                // non-successful HTTP response does so without showing any message.
                if (studentImageEditProgress != null) {
                    studentImageEdit.setClickable(true);
                    studentImageEditProgress.setVisibility(View.INVISIBLE);
                    if (response.isSuccessful()) {
                        Toast.makeText(StudentDetailActivity.this, R.string.updated, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<Student> call, Throwable t) {
                if (studentImageEditProgress != null) {
                    studentImageEdit.setClickable(true);
                    studentImageEditProgress.setVisibility(View.INVISIBLE);
                    Toast.makeText(StudentDetailActivity.this, R.string.something_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onError(String s) {
        // Picker errors are shown as a long toast; the edit button state is not touched here.
        Toast.makeText(this, s, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // pickerPath is null if the camera was never used; onRestoreInstanceState only reads it
        // back when the key is present.
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("picker_path")) {
            pickerPath = savedInstanceState.getString("picker_path");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here on, updateBus can place and move the bus marker.
        this.googleMap = googleMap;
        try {
            // A style that fails to parse or cannot be found is only logged; the map is still used
            // with its default look.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_style));

            if (!success) {
                Log.e("googleMap", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("googleMap", "Can't find style. Error: ", e);
        }

        // Each present point gets a marker and a camera move. Because these run in order, the
        // camera ends on the last present point, for example the school when all three exist.
        if (pickup != null) {
            googleMap.addMarker(new MarkerOptions()
                    .position(pickup)
                    .title("Pickup")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(pickup, 14f));
        }

        if (drop != null) {
            googleMap.addMarker(new MarkerOptions()
                    .position(drop)
                    .title("Drop")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(drop, 14f));
        }

        if (school != null) {
            googleMap.addMarker(new MarkerOptions()
                    .position(school)
                    .title("School")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_school)));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(school, 14f));
        }

        // When all three points exist, the camera is refit to show all of them after a 600 ms
        // delay, replacing the single-point zoom above.
        if (pickup != null && drop != null && school != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ArrayList<LatLng> latlngList = new ArrayList<>();
                    latlngList.add(pickup);
                    latlngList.add(drop);
                    latlngList.add(school);
                    zoomLatLngs(latlngList);
                }
            }, 600);
        }

        if (pickup != null && drop != null && school != null) {
            // Cache key in pickup, school, drop order; for example pickup (1.5,2.5), school
            // (3.0,4.0) and drop (5.0,6.0) give "1.5,2.5,3.0,4.0,5.0,6.0".
            String keyToCheck = pickup.latitude + "," + pickup.longitude + "," +
                    school.latitude + "," + school.longitude + "," +
                    drop.latitude + "," + drop.longitude;
            String polyLineData = polyLineMap.get(keyToCheck);
            // On a cache hit the stored polyline is decoded and drawn with no network call.
            if (polyLineData != null) {
                plotPolyline(Helper.decodePoly(polyLineData));
            } else {
                // Route request with pickup, school and drop each sent as a "lat,long" string, in
                // the same order as the cache key.
                ApiUtils.getClient().create(BusService.class).getRoute(getString(R.string.directions_api_key),
                        pickup.latitude + "," + pickup.longitude,
                        school.latitude + "," + school.longitude,
                        drop.latitude + "," + drop.longitude).enqueue(new Callback<GoogleMapsRoute>() {
                    @Override
                    public void onResponse(Call<GoogleMapsRoute> call, Response<GoogleMapsRoute> response) {
                        // Only the first route's overview polyline is used. It is cached under the
                        // key, persisted, then decoded and drawn.
                        if (response.isSuccessful() && !response.body().getRoutes().isEmpty() && response.body().getRoutes().get(0).getOverview_polyline() != null) {
                            String polyLine = response.body().getRoutes().get(0).getOverview_polyline().getPoints();
                            polyLineMap.put(keyToCheck, polyLine);
                            Helper.setPolyLineCache(sharedPreferenceUtil, polyLineMap);
                            plotPolyline(Helper.decodePoly(polyLine));
                        }
                    }

                    // On failure nothing is drawn or cached, so the next time the map loads the
                    // route is requested again.
                    @Override
                    public void onFailure(Call<GoogleMapsRoute> call, Throwable t) {
                    }
                });
            }
        }


        // In demo mode a prompt is shown each time the map becomes ready.
        if (ApiUtils.isDemoMode()) {
            Helper.launchDemoPromt(StudentDetailActivity.this);
        }
    }

    /**
     * Builds the intent this activity expects, storing the student under the same key that
     * onCreate reads.
     */
    public static Intent newIntent(Context context, Student student) {
        Intent intent = new Intent(context, StudentDetailActivity.class);
        intent.putExtra(DATA_STUDENT, student);
        return intent;
    }

    /**
     * Fits the camera to all given points. If the bounds' diagonal is under 300 m, it centres on
     * them at zoom 17 instead; otherwise it fits the bounds with 20 px padding.
     */
    private void zoomLatLngs(ArrayList<LatLng> latlngList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : latlngList) {
            builder.include(latLng);
        }
        LatLngBounds bounds = builder.build();
        // Example: three points spanning 250 m diagonally give a centred zoom 17, while points
        // spanning 2 km are fitted to the bounds.
        if (areBoundsTooSmall(bounds, 300)) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 17));
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20));
        }
    }

    /**
     * Draws the decoded route in a fixed colour, then refits the camera to every point on the
     * route rather than just the three stops.
     */
    private void plotPolyline(ArrayList<LatLng> latlngList) {
        googleMap.addPolyline(new PolylineOptions()
                .addAll(latlngList)
                .color(Color.parseColor("#41d21a")));
        zoomLatLngs(latlngList);
    }

    /**
     * Measures the southwest-to-northeast diagonal of the bounds in metres with
     * Location.distanceBetween, which writes the distance into result[0]. The result is compared
     * against the threshold.
     */
    private boolean areBoundsTooSmall(LatLngBounds bounds, int minDistanceInMeter) {
        float[] result = new float[1];
        Location.distanceBetween(
                bounds.southwest.latitude, bounds.southwest.longitude,
                bounds.northeast.latitude, bounds.northeast.longitude,
                result);
        return result[0] < minDistanceInMeter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listener stops Firebase from calling updateBus after the activity is gone.
        // busListener is non-null only when setData found a bus.
        if (busListener != null) {
            busReference.removeEventListener(busListener);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow behaves exactly like the back button, including collapsing the
        // sheet first.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The first back press collapses an open or moving sheet; only a back press with the sheet
        // already collapsed leaves the screen.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }
}
