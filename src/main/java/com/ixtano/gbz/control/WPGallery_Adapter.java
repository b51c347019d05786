/*
 * Supplies a practically endless list of items, each a freshly inflated layout with an image and a
 * label picked by position modulo the six entries. getCount reports Integer.MAX_VALUE and
 * startPosition is a multiple of the list length, so a widget starting there shows the first entry
 * and can scroll a long way in both directions.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtano.gbz.R;

public class WPGallery_Adapter extends BaseAdapter {
	
	private LayoutInflater mInflater= null;
	private Context context=null;
	
	public WPGallery_Adapter(Context context){
		this.context=context;
		mInflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Six entries give 1200, and 1200 % 6 = 0, so the first entry shows at this position.
		startPosition=nameList.length*200;
	}
	
	
	/**
	 * Must match imgList in length and order, since one position index picks from both arrays.
	 */
	private int[] nameList={
		R.string.clock_no,
		R.string.clock_hour,
		R.string.clock_3,
		R.string.clock_6,
		R.string.clock_12,
		R.string.clock_day,
	};
	
	private int[] imgList={
		R.drawable.clock_no_draw,
		R.drawable.clock_hour_draw,
		R.drawable.clock_3_draw,
		R.drawable.clock_6_draw,
		R.drawable.clock_12_draw,
		R.drawable.clock_day_draw,
	};
	
	private int select=0;
	public int startPosition;
	
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=mInflater.inflate(R.layout.gallry_item, null, false);
		view.setDrawingCacheEnabled(true);
		
		ImageView img=(ImageView)view.findViewById(R.id.img);
		// Indexes wrap: position 1205 gives 1205 % 6 = 5, the sixth image and label.
		img.setBackgroundResource(imgList[position%imgList.length]);
		TextView name = (TextView)view.findViewById(R.id.txt);
		name.setText(nameList[position%nameList.length]);
		
		// The id is the list index from 0 to 5, so the chosen entry can be read back from the
		// view.
		view.setId(position%imgList.length);
		return view;
	}
	
	public void notifyDataSetChanged(int select){
		this.select=select;
		super.notifyDataSetChanged();
	}

}
