/*
 * Abstract View.OnTouchListener base that adds no members, leaving onTouch to its subclasses.
 */
package com.dalmelio.mobile;

import android.view.View;

abstract class TouchListenerBase implements View.OnTouchListener {
}
