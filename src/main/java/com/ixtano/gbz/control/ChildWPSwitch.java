/*
 * Extends WPSwitch with a flag that can block toggling: after setToggle(false), toggle() does
 * nothing, and otherwise it defers to WPSwitch. The flag starts true.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.util.AttributeSet;

public class ChildWPSwitch extends WPSwitch {
	public ChildWPSwitch(Context context) {
		super(context);
	}
	public ChildWPSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChildWPSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setToggle(boolean toggle){
		this.isToggle=toggle;
	}
	private boolean isToggle=true;
	@Override
	public void toggle() {
		if(isToggle)
			super.toggle();
	}

}
