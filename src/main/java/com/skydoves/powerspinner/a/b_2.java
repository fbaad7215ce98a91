package com.skydoves.powerspinner.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.skydoves.powerspinner.R;

/**
 * A view binding class for {@link R.layout#layout_body_power_spinner_library}.
 */
public final class b_2 {
  private final FrameLayout c;

  public final FrameLayout a;

  public final RecyclerView b;

  private b_2(FrameLayout rootView, FrameLayout bodyLayout, RecyclerView recyclerView) {
    this.c = rootView;
    this.a = bodyLayout;
    this.b = recyclerView;
  }

  public static b_2 a(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. The flag only decides the addView call below.
    View root = inflater.inflate(R.layout.layout_body_power_spinner_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return a(root);
  }

  public static b_2 a(View rootView) {
    int id;
    // A missing child breaks out of this labeled block to one shared error path, which names the
    // absent ID.
    missingId: {
      // The root is the body frame, so fields a and c refer to the same FrameLayout.
      FrameLayout bodyLayout = (FrameLayout) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      return new b_2((FrameLayout) rootView, bodyLayout, recyclerView);
    }
    // getResourceName gives the full "package:id/name" form, so the message shows which ID is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
