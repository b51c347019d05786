/*
 * A Gallery subclass with no behaviour of its own; its one constructor lets layout XML inflate it
 * with attributes.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 横向选择条：显示WPGallery_Adapter提供的选项，选中项由调用者通过OnItemSelectedListener保存。
 */
@SuppressWarnings("deprecation")
public class WPGallery extends Gallery {

	public WPGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
