package com.veltato.bike.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltato.bike.R;

/**
 * A labelled form field of the vehicle detail screen, included once per field; the label gets its
 * text and icon in code.
 */
public final class IncludeTextFieldBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView textFieldLabel;

  @NonNull
  public final EditText textFieldValue;

  private IncludeTextFieldBinding(@NonNull LinearLayout rootView, @NonNull TextView textFieldLabel,
      @NonNull EditText textFieldValue) {
    this.rootView = rootView;
    this.textFieldLabel = textFieldLabel;
    this.textFieldValue = textFieldValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeTextFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeTextFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below.
    View root = inflater.inflate(R.layout.include_text_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeTextFieldBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.textFieldLabel;
      TextView textFieldLabel = ViewBindings.findChildViewById(rootView, id);
      if (textFieldLabel == null) {
        break missingId;
      }

      id = R.id.textFieldValue;
      EditText textFieldValue = ViewBindings.findChildViewById(rootView, id);
      if (textFieldValue == null) {
        break missingId;
      }

      return new IncludeTextFieldBinding((LinearLayout) rootView, textFieldLabel, textFieldValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
