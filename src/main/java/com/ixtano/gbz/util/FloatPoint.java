package com.ixtano.gbz.util;

import android.graphics.PointF;

/**
 * 浮点坐标点 (public x, y)
 */
public class FloatPoint extends PointF {

	public FloatPoint() {
		super();
	}

	public FloatPoint(float x, float y) {
		super(x, y);
	}

}
