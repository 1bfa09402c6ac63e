/*
 * Gives subclasses a non-null Activity and a shortcut for finding its views by id.
 */
package app.support;

import android.app.Activity;
import android.view.View;

public abstract class BaseActivityHelper  {
	protected Activity activity;

	public BaseActivityHelper(Activity activity){
		this.activity = activity;
		if (activity == null){
			throw new NullPointerException(this.toString());
		}
	}

	protected View findView(int id) {
		return this.activity.findViewById(id);
	}




}
