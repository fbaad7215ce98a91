package com.skydoves.powerspinner.a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.skydoves.powerspinner.R;

/**
 * A view binding class for {@link R.layout#item_default_power_spinner_library}.
 */
public final class a_2 {
  private final AppCompatTextView b;

  public final AppCompatTextView a;

  private a_2(AppCompatTextView rootView, AppCompatTextView textView) {
    this.b = rootView;
    this.a = textView;
  }

  public AppCompatTextView a() {
    return b;
  }

  public static a_2 a(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attachToParent false so the returned view is its own root.
    // Attaching is a separate step after that.
    View root = inflater.inflate(R.layout.item_default_power_spinner_library, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return a(root);
  }

  public static a_2 a(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root is itself the text view, so fields a and b hold the same instance.
    AppCompatTextView textView = (AppCompatTextView) rootView;

    return new a_2((AppCompatTextView) rootView, textView);
  }
}
