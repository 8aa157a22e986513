/*
 * Shows one point of interest, fetched from a remote service by the "id" intent extra, with its
 * location on an embedded map. The options menu lets the user comment on, report, delete or edit
 * the record. All state lives in the data-binding object: its viewModel holds the record, and its
 * loading flag blocks actions that need loaded data. The layout id -1 makes setContentView inflate
 * through data binding, and onCreate uses binding right after super.onCreate, so binding must
 * exist by then. Each network call sets loading and, on reply, either installs a new view model
 * and refreshes the menu, or logs and shows an error or finishes.
 */
package com.GarteNo.FishDiary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableList;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.GarteNo.FishDiary.actions.FishDiaryActions;
import com.GarteNo.FishDiary.binding.ActivityPoiViewBinding;
import com.GarteNo.FishDiary.data.poi.PoiRepository;
import com.GarteNo.FishDiary.data.poi.models.PoiCommentDataModel;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordDataModel;
import com.GarteNo.FishDiary.data.poi.models.PoiRecordViewModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.crash.FirebaseCrash;
import com.kb.android.toolkit.StandardActivity;
import com.kb.android.toolkit.location.MapIntentLauncher;

import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"UtilityClass", "PublicClass", "FieldNotUsedInToString", "EqualsAndHashcode",
        "NonFinalFieldReferenceInEquals", "PublicInnerClass", "ClassWithTooManyMethods",
        "NonFinalFieldReferencedInHashCode"})
public class PoiViewActivity extends StandardActivity implements OnMapReadyCallback {
    ActivityPoiViewBinding binding;

    // Binds a list view to observable rows. Each row map supplies values under the keys icon, hint
    // and text, which SimpleAdapter puts into the view ids R.id.icon, R.id.hint and R.id.text of
    // collection_detail_item, in that order.
    public static void setListAdapter(@NonNull final ListView listView, @NonNull final ObservableList<Map<String, ?>> adapter) {
        final String[] from = {"icon", "hint", "text"};
        final int[] to = {R.id.icon, R.id.hint, R.id.text};

        listView.setAdapter(new SimpleAdapter(listView.getContext(), adapter,
                R.layout.collection_detail_item, from, to));
    }

    // Reports the current POI by _uid. loading stays true until the reply arrives. Only an HTTP
    // success whose body is true counts; anything else goes to showAbuseError.
    static void sendAbuse(final PoiViewActivity activity) {
        activity.binding.setLoading(true);
        // The view model's _uid is read when the call is made and names the record being reported.
        PoiRepository.getService().abuse(activity.binding.viewModel._uid).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(@NonNull final Call<Boolean> call, @NonNull final Response<Boolean> response) {
                if (response.isSuccessful() && Boolean.TRUE.equals(response.body())) {
                    activity.binding.setLoading(false);
                    Toast.makeText(activity, R.string.text_abuse_success, Toast.LENGTH_SHORT).show();
                } else {
                    showAbuseError(activity);
                }
            }

            @Override
            public void onFailure(final Call<Boolean> call, final Throwable t) {
                showAbuseError(activity);
            }
        });
    }

    // Logs the failed report with the record's _uid and clears loading. It then offers a retry
    // that calls sendAbuse again, which sets loading back to true. The dialog is skipped when the
    // activity is finishing.
    static void showAbuseError(final PoiViewActivity activity) {
        FirebaseCrash.log(String.format(Locale.getDefault(), "fail to abuse POI (%d)", activity.binding.viewModel._uid));
        activity.binding.setLoading(false);
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity).setTitle(R.string.text_abuse_sending)
                    .setMessage(R.string.text_abuse_error)
                    .setPositiveButton(activity.getString(R.string.text_retry), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            sendAbuse(activity);
                        }
                    }).setNegativeButton(activity.getString(android.R.string.cancel), null).create().show();
        }
    }

    @Override
    @NonNull
    public final String getActivityName() {
        return "POI - view";
    }

    @Override
    @LayoutRes
    public final int getLayoutId() {
        // Marker value handled in setContentView below. It is not a real layout resource, so it
        // must not reach super.setContentView.
        return -1;
    }

    @Override
    public void setContentView(final int layoutResId) {
        if (layoutResId == -1) {
            binding = DataBindingUtil.setContentView(this, R.layout.activity_poi_view);

            // A blank view model with loading set to true lets the layout render before the record
            // arrives; onMapReady and onPoiNavigate check loading and ignore this blank model.
            PoiRecordViewModel viewModel = new PoiRecordViewModel();
            binding.setViewModel(viewModel);
            binding.setLoading(true);
        } else {
            super.setContentView(layoutResId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.poi, menu);

        return true;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map view gets no saved state and is resumed at once. A map is requested now and
        // again after the record loads, because onMapReady places the marker only when loading is
        // false.
        if (binding.mapView != null) {
            binding.mapView.onCreate(null);
            binding.mapView.onResume();
            binding.mapView.getMapAsync(this);
        }

        // A missing extra yields -1, which is still sent to the service as the id.
        final Long id = getIntent().getLongExtra("id", -1);
        PoiRepository.getService().get(id).enqueue(new Callback<PoiRecordDataModel>() {
            @Override
            public void onResponse(@NonNull final Call<PoiRecordDataModel> call,
                                   @NonNull final Response<PoiRecordDataModel> response) {
                // A successful response still counts as a failure when it has no record or no _uid.
                if (response.isSuccessful() && response.body() != null && response.body()._uid != null) {
                    PoiRecordViewModel model = new PoiRecordViewModel(response.body());
                    binding.setViewModel(model);
                    binding.setLoading(false);

                    // Makes onPrepareOptionsMenu run again so menu visibility follows the loaded
                    // record's owner and comments.
                    invalidateOptionsMenu();

                    // Second map request. A callback that came while loading was still true drew
                    // nothing; this one finds loading false and adds the marker.
                    binding.mapView.getMapAsync(PoiViewActivity.this);
                } else {
                    FirebaseCrash.log(String.format(Locale.getDefault(), "fail to get POI information (%d)", id));
                    // Both the bad-reply and network-failure paths log the id and close the screen
                    // rather than keep showing the blank model.
                    finish();
                }
            }

            @Override
            public void onFailure(@NonNull final Call<PoiRecordDataModel> call, @NonNull final Throwable t) {
                FirebaseCrash.log(String.format(Locale.getDefault(), "fail to get POI information (%d)", id));
                finish();
            }
        });
    }

    @SuppressWarnings("UnnecessaryInheritDoc")
    @Override
    public final void onMapReady(final GoogleMap gMap) {
        MapsInitializer.initialize(this);
        UiSettings mapsSettings = gMap.getUiSettings();
        // Hides the map toolbar.
        mapsSettings.setMapToolbarEnabled(false);

        // While loading, the blank model has no real coordinates, so the camera stays where it is
        // and no marker is added.
        if (!binding.loading) {
            PoiRecordViewModel viewModel = binding.viewModel;
            if (gMap != null) {
                LatLng coordinates = new LatLng(viewModel.location_latitude.get(),
                        viewModel.location_longitude.get());

                gMap.moveCamera(CameraUpdateFactory.newLatLng(coordinates));
                MarkerOptions options = new MarkerOptions().position(coordinates);
                options.title(viewModel.name.getValue());
                // The marker icon is chosen by PoiRepository from the record's type value.
                options.icon(PoiRepository.getMarkerIcon(this, viewModel.type.getValue()));
                gMap.addMarker(options);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean res = true;

        if (item.getItemId() == R.id.poi_menu_comment) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The comment dialog's view is inflated without a parent; its rating bar and text
            // field are read only when Save is pressed.
            final View layout = inflater.inflate(R.layout.comment_dialog, null);
            final RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.dialog_rating);
            final EditText editText = (EditText) layout.findViewById(R.id.dialog_text);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_comment_create).setView(layout)
                    .setPositiveButton(getString(R.string.text_save), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            PoiCommentDataModel model = new PoiCommentDataModel();
                            // The comment is linked to the shown record through its _uid.
                            model._pid = binding.viewModel._uid;
                            // The rating bar's float is rounded to the nearest whole value, so 3.5
                            // becomes 4 and 2.4 becomes 2.
                            model.rating = Math.round(ratingBar.getRating());
                            model.text = editText.getText().toString();

                            binding.setLoading(true);
                            PoiRepository.getService().create(model).enqueue(new Callback<PoiRecordDataModel>() {
                                @Override
                                public void onResponse(@NonNull final Call<PoiRecordDataModel> call,
                                                       @NonNull final Response<PoiRecordDataModel> response) {
                                    if (!response.isSuccessful()) {
                                        inlineCommentFailure();
                                    } else if (response.body() == null || response.body()._uid == null ||
                                            response.body()._uid == 0) {
                                        inlineCommentFailure();
                                    } else {
                                        // The reply carries the whole updated record, which
                                        // replaces the view model. The menu is then refreshed, so
                                        // the comment item can be hidden.
                                        PoiRecordViewModel model = new PoiRecordViewModel(response.body());
                                        binding.setViewModel(model);
                                        binding.setLoading(false);

                                        invalidateOptionsMenu();
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull final Call<PoiRecordDataModel> call,
                                                      @NonNull final Throwable t) {
                                    inlineCommentFailure();
                                }

                                // Shared by every failure path. It clears loading so the screen is
                                // usable again, logs, and shows a long toast; the entered rating
                                // and text are not kept.
                                private void inlineCommentFailure() {
                                    binding.setLoading(false);
                                    FirebaseCrash.log("POI comment creation fails");
                                    Toast.makeText(PoiViewActivity.this, R.string.error_comment_not_created,
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }).setNegativeButton(getString(android.R.string.cancel), null).create().show();
        } else if (item.getItemId() == R.id.poi_menu_abuse) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_abuse_sending)
                    .setMessage(String.format("%s?", getString(R.string.text_abuse)))
                    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            sendAbuse(PoiViewActivity.this);
                        }
                    }).setNegativeButton(getString(android.R.string.no), null).create().show();
        } else if (item.getItemId() == R.id.poi_menu_delete) {
            confirmDelete();
        } else if (item.getItemId() == R.id.poi_menu_update) {
            // Closes this view, then starts the edit flow for the same _uid, passing a null view
            // to onClick.
            finish();
            Long poiId = binding.viewModel._uid;
            new com.GarteNo.FishDiary.actions.PoiEditListener(this, poiId).onClick(null);
        } else {
            // Items not handled here go to the superclass, and its answer is returned.
            res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // When the record's _pid equals the current user, edit and delete are shown, and comment
        // and report are hidden. Other users lose only the comment item, once they already have a
        // comment on the record. Items not touched here keep the visibility given by the menu
        // resource.
        if (binding.viewModel._pid.equals(PoiRepository.getUser())) {
            menu.findItem(R.id.poi_menu_update).setVisible(true);
            menu.findItem(R.id.poi_menu_delete).setVisible(true);

            menu.findItem(R.id.poi_menu_comment).setVisible(false);
            menu.findItem(R.id.poi_menu_abuse).setVisible(false);
        } else if (binding.viewModel.hasCommentForUser(PoiRepository.getUser())) {
            menu.findItem(R.id.poi_menu_comment).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    // Asks for confirmation, then deletes the record by _uid. Success closes the screen. A failed
    // reply or a network error logs, clears loading and offers a retry that reopens this same
    // confirmation.
    final void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.question_delete_comment).setMessage(R.string.question_delete)
                .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        binding.setLoading(true);
                        PoiRepository.getService().delete(binding.viewModel._uid)
                                .enqueue(new Callback<Boolean>() {
                                    @Override
                                    public void onResponse(@NonNull final Call<Boolean> call,
                                                           @NonNull final Response<Boolean> response) {
                                        // Only an HTTP success whose body is true counts as
                                        // deleted; a false or empty body takes the error path.
                                        if (response.isSuccessful() && Boolean.TRUE.equals(response.body())) {
                                            finish();
                                        } else {
                                            FirebaseCrash.log(String.format(Locale.getDefault(), "fail to delete POI " +
                                                    "(%d)", binding.viewModel._uid));
                                            binding.setLoading(false);
                                            if (!isFinishing()) {
                                                new AlertDialog.Builder(PoiViewActivity.this).setTitle(R.string
                                                        .event_deleting).setMessage(R.string.error_delete)
                                                        .setPositiveButton(getString(R.string.text_retry),
                                                                new DialogInterface
                                                                        .OnClickListener() {
                                                                    public void onClick(final DialogInterface dialog,
                                                                                        final int which) {
                                                                        confirmDelete();
                                                                    }
                                                                }).setNegativeButton(getString(android.R.string.cancel),
                                                        null).create().show();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(final Call<Boolean> call, final Throwable t) {
                                        FirebaseCrash.log(String.format(Locale.getDefault(), "fail to delete POI " +
                                                "(%d)", binding.viewModel._uid));
                                        binding.setLoading(false);
                                        // Same handling as a failed reply: log, clear loading and,
                                        // unless finishing, offer a retry.
                                        if (!isFinishing()) {
                                            new AlertDialog.Builder(PoiViewActivity.this).setTitle(R.string.event_deleting)
                                                    .setMessage(R.string.error_delete)
                                                    .setPositiveButton(getString(R.string.text_retry), new DialogInterface
                                                            .OnClickListener() {
                                                        public void onClick(final DialogInterface dialog,
                                                                            final int which) {
                                                            confirmDelete();
                                                        }
                                                    }).setNegativeButton(getString(android.R.string.cancel), null).create().show();
                                        }
                                    }
                                });
                    }
                }).setNegativeButton(getString(android.R.string.no), null).create().show();
    }

    // Opens an external map at the record's coordinates. Taps are ignored while loading, since the
    // blank model has no real location.
    public void onPoiNavigate(final View view) {
        if (!binding.loading) {
            MapIntentLauncher.openMap(this, binding.viewModel.location_latitude.get(),
                    binding.viewModel.location_longitude.get());
        }
    }
}
