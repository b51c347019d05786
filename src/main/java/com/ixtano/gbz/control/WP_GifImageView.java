/*
 * An ImageView that treats its XML drawable as a frame animation and restarts it from the first
 * frame on every measure pass.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WP_GifImageView extends ImageView {
	private AnimationDrawable anim;

	public WP_GifImageView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public WP_GifImageView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		if (getDrawable() != null)
			anim = (AnimationDrawable) getDrawable();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (anim != null) {
			// Stopping first matters because start does nothing on an animation that is already
			// running.
			anim.stop();
			anim.start();
		}
	}
}
