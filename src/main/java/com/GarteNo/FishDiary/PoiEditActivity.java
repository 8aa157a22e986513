/*
 * Creates or edits a point of interest through a data-bound form and the PoiRepository service.
 * getLayoutId returns -1, so setContentView builds the binding and an empty view model instead of
 * inflating a plain layout. onCreate then fills the model from saved state, or from the server
 * when an id extra is given; otherwise it starts the location permission request. onPoiUpdate
 * checks name, description and location, then sends an update or a create depending on whether the
 * model already has an id. On success it finishes with the returned id, and every failure path
 * offers a retry dialog.
 */
package com.GarteNo.FishDiary;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.GarteNo.FishDiary.binding.ActivityPoiEditBinding;
import com.GarteNo.FishDiary.data.poi.PoiRepository;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordDataModel;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordViewModel;
import com.google.firebase.crash.FirebaseCrash;
import com.kb.android.toolkit.LocationActivity;
import com.kb.android.toolkit.StandardActivity;

import java.io.IOException;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.providers.LocationManagerProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PoiEditActivity extends StandardActivity {

    /**
     * Assigned in setContentView. onCreate uses it right after super.onCreate, so the base class
     * must have set the content view by then. The form is read and changed only through this
     * binding.
     */
    private ActivityPoiEditBinding binding;

    @Override
    public final String getActivityName() {
        return "POI - create";
    }

    @Override
    public final int getLayoutId() {
        // -1 is not a layout resource; setContentView treats it as the signal to inflate through
        // data binding.
        return -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the id extra, so a recreated screen keeps the user's
        // edits and does not fetch the POI again.
        if (savedInstanceState != null && savedInstanceState.containsKey("stateForRecord")) {
            binding.setViewModel((PoiRecordViewModel) savedInstanceState
                    .getSerializable("stateForRecord"));
        } else if (getIntent().hasExtra("id")) {
            binding.setLoading(true);
            // The form stays in loading state until the reply arrives. Retrofit runs the callback
            // on the main thread, so it can update the binding directly.
            PoiRepository.getService().get(getIntent().getLongExtra("id", -1)).enqueue(
                    new Callback<PoiRecordDataModel>() {
                        @Override
                        public final void onResponse(Call<PoiRecordDataModel> call,
                                Response<PoiRecordDataModel> response) {

                            // A body without _uid counts as a failed load. The user sees an error
                            // toast and the screen closes, rather than showing an empty form as if
                            // it were an edit.
                            if (!response.isSuccessful() || response.body() == null
                                    || response.body()._uid == null) {
                                Toast.makeText(PoiEditActivity.this, R.string
                                                .error_loading_data,
                                        Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                binding.setViewModel(new PoiRecordViewModel(response.body()));
                                binding.setLoading(false);
                            }
                        }

                        @Override
                        public final void onFailure(Call<PoiRecordDataModel> call, Throwable t) {
                            Toast.makeText(PoiEditActivity.this, R.string
                                            .error_loading_data,
                                    Toast.LENGTH_LONG).show();
                            finish();
                        }
                    });
        } else {
            // A new POI starts with no coordinates. The result of this request comes back through
            // onRequestPermissionsResult.
            PoiEditPermissions.requestLocationPermission(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Must use the same key that onCreate reads back. A POI still loading is not kept, so the
        // restored screen loads it again.
        if (!getIntent().hasExtra("id") || binding.viewModel._uid != 0) {
            outState.putSerializable("stateForRecord", binding.viewModel);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setContentView(int resourceId) {
        // Only -1 is intercepted; any real layout id takes the normal path. The form starts with
        // an empty model, no loading state and empty error texts.
        if (resourceId == -1) {
            binding = DataBindingUtil
                    .setContentView(this, R.layout.activity_poi_edit);
            binding.setViewModel(new PoiRecordViewModel());
            binding.setLoading(false);
            binding.setNameError("");
            binding.setDescriptionError("");
        } else {
            super.setContentView(resourceId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10502 is the request code onPoiLocationSelect uses for the location picker. A pick that
        // returns no data leaves the model unchanged.
        if (requestCode == 10502) {
            if (data != null && data.hasExtra("location_position")) {
                double[] location_position =
                        data.getDoubleArrayExtra("location_position");
                // The array is read as latitude at index 0 and longitude at index 1, and the
                // property notification makes the bound views refresh.
                binding.viewModel.location_latitude.set(location_position[0]);
                binding.viewModel.location_longitude.set(location_position[1]);
                binding.viewModel.notifyPropertyChanged(9);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on after the base handling so PoiEditPermissions can react to the result of its
        // own request.
        PoiEditPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public final void startLocationUpdates() {
        SmartLocation.LocationControl locationControl =
                SmartLocation.with(getApplicationContext())
                        .location(new LocationManagerProvider());
        // oneFix limits the request to a single location update.
        locationControl.oneFix();
        locationControl.start(
                new OnLocationUpdatedListener() {
                    @Override
                    public final void onLocationUpdated(Location location) {
                        // A fix never overwrites coordinates that are already set, such as ones
                        // chosen in the picker before the fix arrived.
                        if (!binding.viewModel.hasLocation()) {
                            binding.viewModel.location_latitude.set(location.getLatitude());
                            binding.viewModel.location_longitude.set(location.getLongitude());
                            binding.viewModel.notifyPropertyChanged(9);
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back always opens this dialog and never finishes directly. Save runs the same checks and
        // upload as the save button, No closes without saving, and Cancel or tapping outside only
        // dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.question_save)
                .setMessage(
                        String.format(
                                "%1$s. %2$s",
                                getString(R.string.text_unsaved_changes),
                                getString(R.string.question_save)))
                .setPositiveButton(R.string.text_save, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        onPoiUpdate(null);
                    }
                })
                .setNegativeButton(R.string.text_no, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNeutralButton(
                        R.string.text_cancel,
                        null)
                .setCancelable(true)
                .show();
    }

    public void onPoiUpdate(View view) {
        // Every check runs even after one fails, so all missing fields are flagged in one pass. A
        // null error clears any message shown earlier.
        boolean isValid = true;
        // An empty name or description is rejected, but text made only of spaces passes.
        if (binding.viewModel.name.getValue().length() == 0) {
            binding.setNameError(getString(R.string.text_required_field));
            isValid = false;
        } else {
            binding.setNameError(null);
        }
        if (binding.viewModel.description.getValue().length() == 0) {
            binding.setDescriptionError(getString(R.string.text_required_field));
            isValid = false;
        } else {
            binding.setDescriptionError(null);
        }

        // check for location
        if (!binding.viewModel.hasLocation()) {
            View snackView = binding.coordinatorLayout;
            Snackbar
                    .make(snackView, R.string.text_map_empty_location, Snackbar.LENGTH_LONG)
                    .setAction(R.string.text_map_set_location, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPoiLocationSelect(null);
                        }
                    }).show();
            isValid = false;
        }

        if (isValid) {
            // Every failure path below turns loading off again; on success the activity finishes
            // instead.
            binding.setLoading(true);
            Callback<PoiRecordDataModel> callback =
                    new Callback<PoiRecordDataModel>() {
                        @Override
                        public final void onResponse(Call<PoiRecordDataModel> call,
                                Response<PoiRecordDataModel> response) {
                            // A non-success HTTP status is logged to Firebase Crash and, unless
                            // the activity is finishing, the user is asked whether to retry. Retry
                            // runs the whole check and upload again, No closes without saving, and
                            // Cancel keeps the form open.
                            if (!response.isSuccessful()) {
                                try {
                                    String debugString =
                                            "1" +
                                                    String.valueOf(response.message()) +
                                                    String.valueOf(response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                FirebaseCrash.log("POI creation fails");
                                binding.setLoading(false);
                                // isFinishing stops a dialog from being shown for an activity that
                                // is already closing.
                                if (!isFinishing()) {
                                    AlertDialog.Builder builder =
                                            new AlertDialog.Builder(PoiEditActivity.this);
                                    Dialog dialog = builder
                                            .setTitle(android.R.string.dialog_alert_title)
                                            .setMessage(
                                                    String.format(
                                                            "%1$s. %2$s?",
                                                            getString(R.string.text_save_failed),
                                                            getString(R.string.text_retry)))
                                            .setPositiveButton(
                                                    R.string.text_retry,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public final void onClick(
                                                                DialogInterface dialog, int which) {
                                                            onPoiUpdate(null);
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    R.string.text_no,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public final void onClick(
                                                                DialogInterface dialog, int id) {
                                                            finish();
                                                        }
                                                    })
                                            .setNeutralButton(
                                                    R.string.text_cancel,
                                                    null).setCancelable(true).create();
                                    dialog.show();
                                }
                            } else if (response.body() == null || response.body()._uid == null ||
                                    response.body()._uid == 0) {
                                FirebaseCrash.log("POI creation fails");
                                binding.setLoading(false);
                                if (!isFinishing()) {
                                    AlertDialog.Builder builder =
                                            new AlertDialog.Builder(PoiEditActivity.this);
                                    Dialog dialog = builder
                                            .setTitle(android.R.string.dialog_alert_title)
                                            .setMessage(
                                                    String.format(
                                                            "%1$s. %2$s?",
                                                            getString(R.string.text_save_failed),
                                                            getString(R.string.text_retry)))
                                            .setPositiveButton(
                                                    R.string.text_retry,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public final void onClick(
                                                                DialogInterface dialog, int which) {
                                                            onPoiUpdate(null);
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    R.string.text_no,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public final void onClick(
                                                                DialogInterface dialog, int id) {
                                                            finish();
                                                        }
                                                    })
                                            .setNeutralButton(
                                                    R.string.text_cancel,
                                                    null).setCancelable(true).create();
                                    dialog.show();
                                }
                            } else {
                                // The caller receives result code 200 and an id extra holding the
                                // id the server returned.
                                Intent resultIntent =
                                        new Intent().putExtra("id", response.body()._uid);
                                setResult(200, resultIntent);
                                finish();
                            }
                        }

                        @Override
                        public final void onFailure(Call<PoiRecordDataModel> call, Throwable t) {
                            // Network and conversion errors arrive here and get the same retry
                            // dialog as the other failure paths.
                            FirebaseCrash.log("POI creation fails");
                            binding.setLoading(false);
                            if (!isFinishing()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        PoiEditActivity.this);
                                Dialog dialog = builder
                                        .setTitle(android.R.string.dialog_alert_title)
                                        .setMessage(
                                                String.format(
                                                        "%1$s. %2$s?",
                                                        getString(R.string.text_save_failed),
                                                        getString(R.string.text_retry)))
                                        .setPositiveButton(
                                                R.string.text_retry,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public final void onClick(
                                                            DialogInterface dialog, int which) {
                                                        onPoiUpdate(null);
                                                    }
                                                })
                                        .setNegativeButton(
                                                R.string.text_no,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public final void onClick(
                                                            DialogInterface dialog, int id) {
                                                        finish();
                                                    }
                                                })
                                        .setNeutralButton(
                                                R.string.text_cancel,
                                                null).setCancelable(true).create();
                                dialog.show();
                            }
                        }
                    };
            // A null or 0 id means the POI has no server id yet, so it is created; otherwise it is
            // updated. Both requests share the callback above.
            if (binding.viewModel._uid != null && binding.viewModel._uid != 0) {
                PoiRepository
                        .getService()
                        .update(new PoiRecordDataModel(binding.viewModel))
                        .enqueue(callback);
            } else {
                PoiRepository
                        .getService()
                        .create(new
                                PoiRecordDataModel(binding.viewModel))
                        .enqueue(callback);
            }
        }
    }

    public void onPoiLocationSelect(View button) {
        // Without current coordinates the picker opens with no starting point; otherwise it opens
        // at the POI's latitude and longitude.
        Intent intent = LocationActivity.createIntent(getPackageName(), false);
        if (binding.viewModel.hasLocation()) {
            intent =
                    LocationActivity.createIntent(
                            getPackageName(),
                            binding.viewModel.location_latitude.get(),
                            binding.viewModel.location_longitude.get());
        }
        // If no installed activity can handle the picker intent, resolveActivity returns null and
        // the tap does nothing. Otherwise the intent goes to the resolved component with request
        // code 10502, which onActivityResult checks.
        final ComponentName componentName = intent.resolveActivity(getPackageManager());
        if (componentName != null) {
            startActivityForResult(
                    new Intent(intent).setComponent(componentName),
                    10502);
        }
    }
}
