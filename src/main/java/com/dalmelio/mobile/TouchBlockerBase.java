/*
 * Empty abstract base for view touch listeners; subclasses supply onTouch.
 */
package com.dalmelio.mobile;

import android.view.View;

abstract class TouchBlockerBase implements View.OnTouchListener {}
