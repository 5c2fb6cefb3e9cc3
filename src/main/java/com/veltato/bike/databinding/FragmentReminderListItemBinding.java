/*
 * Binds the reminder list item layout by inflating fragment_reminder_list_item or taking an
 * existing view. It finds seven required children and keeps them in public final fields beside the
 * ConstraintLayout root. inflate always delegates to bind, so lookup and validation happen in one
 * place, and a binding exists only once every child has been found.
 */
package com.veltato.bike.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.veltato.bike.R;

public final class FragmentReminderListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout lnAnchor;

  @NonNull
  public final ImageView reminderArrowIcon;

  @NonNull
  public final TextView reminderDescription;

  @NonNull
  public final TextView reminderDueDescription;

  @NonNull
  public final ImageView reminderIcon;

  @NonNull
  public final ImageView reminderStatusIcon;

  @NonNull
  public final TextView reminderTitle;

  private FragmentReminderListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout lnAnchor, @NonNull ImageView reminderArrowIcon,
      @NonNull TextView reminderDescription, @NonNull TextView reminderDueDescription,
      @NonNull ImageView reminderIcon, @NonNull ImageView reminderStatusIcon,
      @NonNull TextView reminderTitle) {
    this.rootView = rootView;
    this.lnAnchor = lnAnchor;
    this.reminderArrowIcon = reminderArrowIcon;
    this.reminderDescription = reminderDescription;
    this.reminderDueDescription = reminderDueDescription;
    this.reminderIcon = reminderIcon;
    this.reminderStatusIcon = reminderStatusIcon;
    this.reminderTitle = reminderTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReminderListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout parameters from a container and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentReminderListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent supplies its layout parameters to the new root, while false makes inflate
    // return that root rather than the parent, and bind needs the root.
    View root = inflater.inflate(R.layout.fragment_reminder_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReminderListItemBinding bind(@NonNull View rootView) {
    // Look up each required child in turn; the first missing one is reported by its id.
    int id;
    // The labeled block lets any failed lookup jump past the return, with id still holding the id
    // that was being searched.
    missingId: {
      id = R.id.lnAnchor;
      // findChildViewById searches the views under rootView and returns null when none carries the
      // id.
      LinearLayout lnAnchor = ViewBindings.findChildViewById(rootView, id);
      if (lnAnchor == null) {
        break missingId;
      }

      id = R.id.reminderArrowIcon;
      ImageView reminderArrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (reminderArrowIcon == null) {
        break missingId;
      }

      id = R.id.reminderDescription;
      TextView reminderDescription = ViewBindings.findChildViewById(rootView, id);
      if (reminderDescription == null) {
        break missingId;
      }

      id = R.id.reminderDueDescription;
      TextView reminderDueDescription = ViewBindings.findChildViewById(rootView, id);
      if (reminderDueDescription == null) {
        break missingId;
      }

      id = R.id.reminderIcon;
      ImageView reminderIcon = ViewBindings.findChildViewById(rootView, id);
      if (reminderIcon == null) {
        break missingId;
      }

      id = R.id.reminderStatusIcon;
      ImageView reminderStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (reminderStatusIcon == null) {
        break missingId;
      }

      id = R.id.reminderTitle;
      TextView reminderTitle = ViewBindings.findChildViewById(rootView, id);
      if (reminderTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new FragmentReminderListItemBinding((ConstraintLayout) rootView, lnAnchor,
          reminderArrowIcon, reminderDescription, reminderDueDescription, reminderIcon,
          reminderStatusIcon, reminderTitle);
    }
    // This point is reached only through a break. For example, if reminderIcon is absent, the
    // lookups stop there, reminderStatusIcon and reminderTitle are never searched, and the message
    // carries the full resource name of reminderIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
