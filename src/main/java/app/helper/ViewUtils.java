/*
 * Static helpers for Android views: showing and hiding them, hiding the soft keyboard, faking bold
 * text and tearing down a view tree. The visibility helpers ignore null, only touch a view whose
 * state differs, and return the view so calls can be nested.
 */
package app.helper;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ViewUtils {

  public static void hideKeyboard(Context context, EditText... views) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    for (EditText view : views) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }

  public static View hideView(View view) {
    if (view != null && View.GONE != view.getVisibility()) {
      view.setVisibility(View.GONE);
      // invalidate after a real change requests a redraw; makeInvisible skips this step.
      view.invalidate();
    }
    return view;
  }

  public static View makeInvisible(View view) {
    if (view != null && View.INVISIBLE != view.getVisibility()) {
      view.setVisibility(View.INVISIBLE);
    }
    return view;
  }

  public static boolean isVisible(View view) {
    return view != null && View.VISIBLE == view.getVisibility();
  }

  // Recursively clears backgrounds, animations, adapters and images of a view tree.
  public static void recycleView(View view) {
    if (view == null) return;
    ViewBackgroundUtils.setBackground(view, null);
    view.clearAnimation();
    if (view instanceof ViewGroup) {
      ViewGroup vg = (ViewGroup) view;
      int childCount = vg.getChildCount();
      for (int i = 0; i < childCount; i++) {
        // Children are recycled before their parent is emptied, so every descendant is reached
        // while it is still attached.
        ViewUtils.recycleView(vg.getChildAt(i));
      }
      boolean isAdapterView = view instanceof AdapterView;
      // AdapterView throws if removeAllViews is called, so its children are released by detaching
      // the adapter instead.
      if (!isAdapterView) {
        vg.removeAllViews();
      }

      if (isAdapterView) {
        AdapterView<?> av = (AdapterView<?>) view;
        // ExpandableListView rejects setAdapter(ListAdapter) with an exception, so the cast
        // selects its ExpandableListAdapter overload.
        if (av instanceof ExpandableListView) {
          ((ExpandableListView) av).setAdapter((ExpandableListAdapter) null);
        } else {
          av.setAdapter(null);
        }
      }
    }
    if (view instanceof ImageView) {
      ((ImageView) view).setImageDrawable(null);
    }
  }

  public static void setFakeBold(TextView txt) {
    // OR-ing keeps the existing paint flags and only adds the fake bold one.
    txt.setPaintFlags(txt.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
  }

  public static View showView(View view) {
    if (view != null && View.VISIBLE != view.getVisibility()) {
      view.setVisibility(View.VISIBLE);
      view.invalidate();
    }
    return view;
  }
}
