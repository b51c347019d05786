/*
 * A LinearLayout subclass that adds nothing, passing both the code and XML-inflation constructors
 * straight to its parent.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseTabViewContainer extends LinearLayout {
	public BaseTabViewContainer(Context context) {
		super(context);
	}

	public BaseTabViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
