/*
 * A plain View whose drawing adds nothing to the default, so it shows only its background.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class WP_Coordinate_View extends View {
    
    public WP_Coordinate_View(Context context) {
        super(context);
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
