/*
 * View binding for the vehicle detail form. inflate builds the layout and hands its root to bind,
 * which looks up nineteen views by id in a fixed order. Each of the seven included text fields is
 * bound through IncludeTextFieldBinding.bind, and everything is stored in final fields. A missing
 * direct view stops the lookup and is reported by its resource name; a fault inside an included
 * field is thrown by the nested bind instead.
 */
package com.veltato.bike.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltato.bike.R;

/**
 * The seven form fields are includes of one text-field layout, so each is a nested
 * IncludeTextFieldBinding.
 */
public final class FragmentVehicleDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Typed as plain View, so a view of any class with this id is accepted.
   */
  @NonNull
  public final View vehicleDetailBoxSeparator;

  @NonNull
  public final Button vehicleDetailDeleteButton;

  /**
   * Each included field is held as its own binding, not as a view; callers reach the include's
   * views through that nested binding.
   */
  @NonNull
  public final IncludeTextFieldBinding vehicleDetailFieldEngine;

  @NonNull
  public final IncludeTextFieldBinding vehicleDetailFieldLastServiceCheckDate;

  @NonNull
  public final IncludeTextFieldBinding vehicleDetailFieldModel;

  @NonNull
  public final IncludeTextFieldBinding vehicleDetailFieldName;

  @NonNull
  public final IncludeTextFieldBinding vehicleDetailFieldTotalMileage;

  @NonNull
  public final IncludeTextFieldBinding vehicleDetailFieldVin;

  @NonNull
  public final IncludeTextFieldBinding vehicleDetailFieldYear;

  @NonNull
  public final Button vehicleDetailGoToService;

  /**
   * Held directly, unlike the form fields, since it is a plain TextView in this layout.
   */
  @NonNull
  public final TextView vehicleDetailKmToNextService;

  @NonNull
  public final TextView vehicleDetailKmToNextServiceLabel;

  @NonNull
  public final ImageView vehicleDetailPhoto;

  @NonNull
  public final TextView vehicleDetailPhotoPlaceholder;

  @NonNull
  public final Button vehicleDetailPhotoUpdateButton;

  @NonNull
  public final Button vehicleDetailSaveButton;

  @NonNull
  public final LinearLayout vehicleDetailServiceBoxLayout;

  @NonNull
  public final TextView vehicleDetailVehicleModelName;

  /**
   * Private: only bind creates instances, and only after every lookup has succeeded.
   */
  private FragmentVehicleDetailBinding(@NonNull ScrollView rootView,
      @NonNull View vehicleDetailBoxSeparator, @NonNull Button vehicleDetailDeleteButton,
      @NonNull IncludeTextFieldBinding vehicleDetailFieldEngine,
      @NonNull IncludeTextFieldBinding vehicleDetailFieldLastServiceCheckDate,
      @NonNull IncludeTextFieldBinding vehicleDetailFieldModel,
      @NonNull IncludeTextFieldBinding vehicleDetailFieldName,
      @NonNull IncludeTextFieldBinding vehicleDetailFieldTotalMileage,
      @NonNull IncludeTextFieldBinding vehicleDetailFieldVin,
      @NonNull IncludeTextFieldBinding vehicleDetailFieldYear,
      @NonNull Button vehicleDetailGoToService, @NonNull TextView vehicleDetailKmToNextService,
      @NonNull TextView vehicleDetailKmToNextServiceLabel, @NonNull ImageView vehicleDetailPhoto,
      @NonNull TextView vehicleDetailPhotoPlaceholder,
      @NonNull Button vehicleDetailPhotoUpdateButton, @NonNull Button vehicleDetailSaveButton,
      @NonNull LinearLayout vehicleDetailServiceBoxLayout,
      @NonNull TextView vehicleDetailVehicleModelName) {
    // Fields are assigned once and are final, so a binding keeps pointing at the views of the root
    // it was built from.
    this.rootView = rootView;
    this.vehicleDetailBoxSeparator = vehicleDetailBoxSeparator;
    this.vehicleDetailDeleteButton = vehicleDetailDeleteButton;
    this.vehicleDetailFieldEngine = vehicleDetailFieldEngine;
    this.vehicleDetailFieldLastServiceCheckDate = vehicleDetailFieldLastServiceCheckDate;
    this.vehicleDetailFieldModel = vehicleDetailFieldModel;
    this.vehicleDetailFieldName = vehicleDetailFieldName;
    this.vehicleDetailFieldTotalMileage = vehicleDetailFieldTotalMileage;
    this.vehicleDetailFieldVin = vehicleDetailFieldVin;
    this.vehicleDetailFieldYear = vehicleDetailFieldYear;
    this.vehicleDetailGoToService = vehicleDetailGoToService;
    this.vehicleDetailKmToNextService = vehicleDetailKmToNextService;
    this.vehicleDetailKmToNextServiceLabel = vehicleDetailKmToNextServiceLabel;
    this.vehicleDetailPhoto = vehicleDetailPhoto;
    this.vehicleDetailPhotoPlaceholder = vehicleDetailPhotoPlaceholder;
    this.vehicleDetailPhotoUpdateButton = vehicleDetailPhotoUpdateButton;
    this.vehicleDetailSaveButton = vehicleDetailSaveButton;
    this.vehicleDetailServiceBoxLayout = vehicleDetailServiceBoxLayout;
    this.vehicleDetailVehicleModelName = vehicleDetailVehicleModelName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVehicleDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached, without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVehicleDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_vehicle_detail, parent, false);
    // attachToParent true requires a non-null parent, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind performs every lookup at once, so an inflated layout lacking a required view fails here
    // instead of later on first use.
    return bind(root);
  }

  @NonNull
  public static FragmentVehicleDetailBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // One id variable tracks the current lookup, so the code after the block can name whichever
    // view was missing.
    missingId: {
      // The separator is looked up first, so with every view missing the error names
      // vehicleDetailBoxSeparator.
      id = R.id.vehicleDetailBoxSeparator;
      View vehicleDetailBoxSeparator = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailBoxSeparator == null) {
        break missingId;
      }

      id = R.id.vehicleDetailDeleteButton;
      Button vehicleDetailDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailDeleteButton == null) {
        break missingId;
      }

      id = R.id.vehicleDetailFieldEngine;
      // The id on an include tag replaces the id of the included layout's root, so this lookup
      // returns the included root, which is then bound below.
      View vehicleDetailFieldEngine = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailFieldEngine == null) {
        break missingId;
      }
      // A missing child of the included layout is reported by the nested bind, with its own id.
      IncludeTextFieldBinding binding_vehicleDetailFieldEngine = IncludeTextFieldBinding.bind(vehicleDetailFieldEngine);

      id = R.id.vehicleDetailFieldLastServiceCheckDate;
      // Any earlier nested bind has already run, so a broken child in the Engine field throws from
      // there even when this field is absent too.
      View vehicleDetailFieldLastServiceCheckDate = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailFieldLastServiceCheckDate == null) {
        break missingId;
      }
      // A missing child of the included layout is reported by the nested bind, with its own id.
      IncludeTextFieldBinding binding_vehicleDetailFieldLastServiceCheckDate = IncludeTextFieldBinding.bind(vehicleDetailFieldLastServiceCheckDate);

      id = R.id.vehicleDetailFieldModel;
      View vehicleDetailFieldModel = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailFieldModel == null) {
        break missingId;
      }
      // A missing child of the included layout is reported by the nested bind, with its own id.
      IncludeTextFieldBinding binding_vehicleDetailFieldModel = IncludeTextFieldBinding.bind(vehicleDetailFieldModel);

      // A nested failure does not pass through the outer id, so the outer message is used only
      // when an include root itself is absent.
      id = R.id.vehicleDetailFieldName;
      View vehicleDetailFieldName = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailFieldName == null) {
        break missingId;
      }
      // A missing child of the included layout is reported by the nested bind, with its own id.
      IncludeTextFieldBinding binding_vehicleDetailFieldName = IncludeTextFieldBinding.bind(vehicleDetailFieldName);

      // The mileage field is looked up like the others; bind checks only that views exist and have
      // the right types, not what the field holds.
      id = R.id.vehicleDetailFieldTotalMileage;
      View vehicleDetailFieldTotalMileage = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailFieldTotalMileage == null) {
        break missingId;
      }
      // A missing child of the included layout is reported by the nested bind, with its own id.
      IncludeTextFieldBinding binding_vehicleDetailFieldTotalMileage = IncludeTextFieldBinding.bind(vehicleDetailFieldTotalMileage);

      id = R.id.vehicleDetailFieldVin;
      // Lookups search only below rootView; a view with this id outside that tree is not found.
      View vehicleDetailFieldVin = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailFieldVin == null) {
        break missingId;
      }
      // A missing child of the included layout is reported by the nested bind, with its own id.
      IncludeTextFieldBinding binding_vehicleDetailFieldVin = IncludeTextFieldBinding.bind(vehicleDetailFieldVin);

      id = R.id.vehicleDetailFieldYear;
      View vehicleDetailFieldYear = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailFieldYear == null) {
        break missingId;
      }
      // A missing child of the included layout is reported by the nested bind, with its own id.
      IncludeTextFieldBinding binding_vehicleDetailFieldYear = IncludeTextFieldBinding.bind(vehicleDetailFieldYear);

      id = R.id.vehicleDetailGoToService;
      // The includes are done; from here each missing view breaks out with its own id.
      Button vehicleDetailGoToService = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailGoToService == null) {
        break missingId;
      }

      id = R.id.vehicleDetailKmToNextService;
      TextView vehicleDetailKmToNextService = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailKmToNextService == null) {
        break missingId;
      }

      id = R.id.vehicleDetailKmToNextServiceLabel;
      TextView vehicleDetailKmToNextServiceLabel = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailKmToNextServiceLabel == null) {
        break missingId;
      }

      id = R.id.vehicleDetailPhoto;
      // The lookup result is assigned to an ImageView, so a view with this id of another type
      // throws ClassCastException instead of breaking out.
      ImageView vehicleDetailPhoto = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailPhoto == null) {
        break missingId;
      }

      id = R.id.vehicleDetailPhotoPlaceholder;
      TextView vehicleDetailPhotoPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailPhotoPlaceholder == null) {
        break missingId;
      }

      id = R.id.vehicleDetailPhotoUpdateButton;
      Button vehicleDetailPhotoUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailPhotoUpdateButton == null) {
        break missingId;
      }

      id = R.id.vehicleDetailSaveButton;
      Button vehicleDetailSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailSaveButton == null) {
        break missingId;
      }

      id = R.id.vehicleDetailServiceBoxLayout;
      LinearLayout vehicleDetailServiceBoxLayout = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailServiceBoxLayout == null) {
        break missingId;
      }

      // Last lookup; once it passes, every field of the new binding is non-null.
      id = R.id.vehicleDetailVehicleModelName;
      TextView vehicleDetailVehicleModelName = ViewBindings.findChildViewById(rootView, id);
      if (vehicleDetailVehicleModelName == null) {
        break missingId;
      }

      // The constructor receives the nested bindings, not the include roots, and the root cast
      // assumes a ScrollView top view; another type throws ClassCastException.
      return new FragmentVehicleDetailBinding((ScrollView) rootView, vehicleDetailBoxSeparator,
          vehicleDetailDeleteButton, binding_vehicleDetailFieldEngine,
          binding_vehicleDetailFieldLastServiceCheckDate, binding_vehicleDetailFieldModel,
          binding_vehicleDetailFieldName, binding_vehicleDetailFieldTotalMileage,
          binding_vehicleDetailFieldVin, binding_vehicleDetailFieldYear, vehicleDetailGoToService,
          vehicleDetailKmToNextService, vehicleDetailKmToNextServiceLabel, vehicleDetailPhoto,
          vehicleDetailPhotoPlaceholder, vehicleDetailPhotoUpdateButton, vehicleDetailSaveButton,
          vehicleDetailServiceBoxLayout, vehicleDetailVehicleModelName);
    }
    // id still holds the lookup that failed. For example, if only the save button is missing, all
    // earlier lookups pass, id is R.id.vehicleDetailSaveButton, and the message ends with its
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
