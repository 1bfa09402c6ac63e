/*
 * Static text helpers for keyword tests and for setting a TextView's text and visibility together.
 */
package app.support;

import android.widget.TextView;

import app.helper.ViewUtils;

public abstract class TextHelper {

    public TextHelper() {

    }


    public static boolean containsText(String keyword, String text) {
        if (text == null || text.trim().length() <= 0) {
            return false;
        }
        return text.contains(keyword);
    }



    /**
     * Leaves the view untouched when its text already equals label; "0" hides it and any other
     * label shows it before the text is set.
     */
    public static void bindText(TextView view, String label) {
        if (view == null) {
            return;
        }

        if (view.getText().toString().equals(label)) {
            return;
        }

        if ("0".equals(label)) {
            ViewUtils.makeInvisible(view);
        } else {
            ViewUtils.showView(view);
        }
        view.setText(String.valueOf(label));
    }


}
