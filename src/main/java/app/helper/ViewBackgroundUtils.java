/*
 * Sets a view's background through a nested static helper that calls View.setBackground directly;
 * passing null clears it, as recycleView does.
 */
package app.helper;

import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ViewBackgroundUtils {

  public static void setBackground(View view, Drawable drawable) {
    BackgroundSetter.setBackground(view, drawable);
  }

  abstract static class BackgroundSetter {

    public static void setBackground(View view, Drawable drawable) {
      view.setBackground(drawable);
    }
  }
}
