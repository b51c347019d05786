/*
 * An ExpandableListView that paints a pinned header for the current top group over its first row,
 * plus a pinned footer naming the next group below the visible rows. Both views are set from
 * outside, measured in onMeasure, positioned in onLayout and onScroll, and drawn in dispatchDraw
 * after the list. They are not real children, so they receive touches only through the hand-made
 * hit tests in onTouchEvent. On each scroll the adapter, which must implement
 * PinnedExpandableListViewAdapter, picks the header state and fills in the titles. A tap on either
 * view reaches onClick, which scrolls to the group index kept in that view's tag.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.util.PublicConstant;

public  class WPList_ListView extends ExpandableListView implements AbsListView.OnScrollListener,
     View.OnClickListener, ExpandableListView.OnGroupExpandListener
{
	/**
	 * The state code tells configureHeaderView whether to hide the header, pin it at the top or
	 * slide it up; configurePinnedHeader fills the header and footer for that position.
	 */
	public interface PinnedExpandableListViewAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		public int getPinnedHeaderState(int groupPosition, int childPosition, boolean isExpanded);

		public void configurePinnedHeader(View header, View footer, int groupPosition,int childPosition,
				int alpha, int lastVisibleGroup);
	}

	private static final int MAX_ALPHA = 255;

	private PinnedExpandableListViewAdapter mAdapter;
	private View mHeaderView;
	private View mFooterView = null;
	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private int mFooterWidth;
	private int mFooterHeight;
	/**
	 * Defaults of 85 and 40 apply unless the two-argument constructor reads other values from XML
	 * attributes.
	 */
	private int mChildHeight = 85;
	private int mGroupHeight = 40;

	/**
	 * Both flags drive drawing in dispatchDraw as well as touch handling in onTouchEvent.
	 */
	private boolean mHeaderVisible;
	protected boolean isFootVisible = false;

	/**
	 * Init sets this to the view itself, so taps on the header or footer go to onClick unless
	 * replaced.
	 */
	private OnClickListener mPinnedHeaderClickLisenter;

	private int mOldState = -1;
	/**
	 * Maximum movement in pixels on each axis between down and up for a touch to count as a tap.
	 */
	private static final float FINGER_WIDTH = 20;
	private float mDownX;
	private float mDownY;

	Context mContext;

	public WPList_ListView(Context context) { 
		super(context);
		Init(context);
	}

	public WPList_ListView(Context context, 
			AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
		Init(context);
	}

	/**
	 * Only this constructor reads gbz_group_height and gbz_child_height. Heights must be final
	 * before the adapter is built, because the adapter copies them.
	 */
	public WPList_ListView(Context context, AttributeSet attrs) 
	{ 
		super(context, attrs); 
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GBZList);
        this.setGroupHeight(array.getInt(R.styleable.GBZList_gbz_group_height, 40));
        this.setChildHeight(array.getInt(R.styleable.GBZList_gbz_child_height, 85));
        array.recycle();
        Init(context);
    } 

	public void Init(Context context)
	{
		mContext = context;
		// The view registers itself as scroll listener; calling setOnScrollListener elsewhere
		// would replace onScroll and stop the header and footer updates.
		setOnScrollListener(this);
		this.setOnPinnedHeaderClickLisenter(this);
		this.setOnGroupExpandListener(this);
	}

	public void configureHeaderView(int groupPosition, int childPosition, int lastVisibleGroup) {
		if (mHeaderView == null || mAdapter == null) {
			return;
		}

		// Alpha stays 255 except in the pushed-up case.
		int alpha = MAX_ALPHA;
		switch (mAdapter.getPinnedHeaderState(groupPosition, childPosition, isGroupExpanded(groupPosition))) {
		// Gone still configures the header so its text is ready, but stops drawing it.
		case PinnedExpandableListViewAdapter.PINNED_HEADER_GONE: {
			mAdapter.configurePinnedHeader(mHeaderView, mFooterView, groupPosition, childPosition, alpha, lastVisibleGroup);
			mHeaderVisible = false;
			break;
		}

		case PinnedExpandableListViewAdapter.PINNED_HEADER_VISIBLE: {
			mAdapter.configurePinnedHeader(mHeaderView, mFooterView, groupPosition, childPosition, alpha, lastVisibleGroup);

			// Re-laid only when it has moved, which resets a header left offset by an earlier
			// push-up.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mHeaderVisible = true;
			break;
		}

		case PinnedExpandableListViewAdapter.PINNED_HEADER_PUSHED_UP: {
			View firstView = getChildAt(0);
			// With no first row, nothing changes and mHeaderVisible keeps its previous value.
			if (firstView != null) {
				int bottom = firstView.getBottom();
				int headerHeight = mHeaderView.getHeight();
				int y;
				// Example: first row bottom 30 and header height 50 give y = -20 and alpha = 255 *
				// 30 / 50 = 153, so the header is laid out from -20 to 30 and slides off as the
				// row leaves. When the bottom is at or below the header height, the header stays
				// at 0.
				if (bottom < headerHeight) {
					y = (bottom - headerHeight);
					alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
				} else {
					y = 0;
				}
				mAdapter.configurePinnedHeader(mHeaderView, mFooterView, groupPosition, childPosition, alpha, lastVisibleGroup);
				if (mHeaderView.getTop() != y) {
					mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);


				}
				mHeaderVisible = true;
			}
			break;
		}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the list so header and footer cover the rows beneath them; drawChild is used
		// although neither view is attached.
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
		
		if(isFootVisible && mFooterView != null)
		{
			drawChild(canvas, mFooterView, getDrawingTime());
		}
	}

	public int getChildHeight() {
		return mChildHeight;
	}

	public int getGroupHeight() {
		return mGroupHeight;
	}

	@Override
	public void onClick(View v) {
		int itemPos = getFirstVisiblePosition();

		int groupPos = ExpandableListView.getPackedPositionGroup(getExpandableListPosition(itemPos));
		
		// The tag holds the group index set by configurePinnedHeader. It is turned into a flat
		// position so the selection puts that group's header row at the top.
		this.setSelection(this
				.getFlatListPosition(ExpandableListView
						.getPackedPositionForGroup(Integer.parseInt(v
								.getTag().toString()))));
		findViewById(groupPos);
	}

	@Override
	public void onGroupExpand(int groupPosition)
	{
		// The expanded group is scrolled to the top only on SDK levels below 8.
		if(PublicConstant.SDK_Level<8)
		{
			this.setSelection(this.getFlatListPosition(ExpandableListView
					.getPackedPositionForGroup(groupPosition)));
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the static flag WP_Table_View.isTouch_table is set, the list never takes a gesture
		// over from its children.
		if(WP_Table_View.isTouch_table)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The state is computed only to store it in mOldState. The header is always reset to the
		// top here and moved again by the next configureHeaderView, and exceptions from position
		// lookups are printed and ignored.
		try
		{
			int viewPos = getFirstVisiblePosition();

			long expandablePos = getExpandableListPosition(viewPos); 
			int groupPos = ExpandableListView.getPackedPositionGroup(expandablePos);
			int childPos = ExpandableListView.getPackedPositionChild(expandablePos);
			int state = (mAdapter != null) ?
					mAdapter.getPinnedHeaderState(groupPos, childPos,
							groupPos != -1 ? isGroupExpanded(groupPos) : false) : -1;
					if (mHeaderView != null && mAdapter != null) {
						mOldState = state;
						mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
					}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) 
		{
			// Measured with the list's own specs because neither view is in the hierarchy; the
			// sizes feed layout and hit tests.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
		
		if(mFooterView != null)
		{
			measureChild(mFooterView, widthMeasureSpec, heightMeasureSpec);
			mFooterWidth = mFooterView.getMeasuredWidth();
			mFooterHeight = mFooterView.getMeasuredHeight();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
		// With an empty list, the header and footer states are left unchanged.
		if (totalItemCount > 0)
		{	
			long firstPos = getExpandableListPosition(firstVisibleItem);
			int groupPos = ExpandableListView.getPackedPositionGroup(firstPos);
			int childPos = ExpandableListView.getPackedPositionChild(firstPos);
			
			
			long lastPos = getExpandableListPosition(getLastVisiblePosition());
			int type = getPackedPositionType(lastPos);   
			int lastVisibleGroup = ExpandableListView.getPackedPositionGroup(lastPos);
			
			// The footer shows while groups remain below the last visible row, and it is placed in
			// a strip of mFooterHeight at the bottom.
			if(getExpandableListAdapter().getGroupCount()-1 > lastVisibleGroup)
    		{
				isFootVisible  = true;
				
				mFooterView.layout(0, getHeight()-mFooterHeight, mFooterWidth, getHeight());
    		}
			else if(type == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
			{
				try
				{
					// If the last visible row is a group header, the footer hides once that
					// header's top reaches the strip. With list height 800 and footer 40 it hides
					// at top 760 but not at 770, where it keeps its earlier state.
					View lastRow = getChildAt(visibleItemCount - 1);
					if(lastRow.getTop() <= getHeight() - mFooterHeight)
					{
						isFootVisible = false;
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}else
			{
				// The last visible row is a child of the last group, so no later group exists to
				// name.
				isFootVisible = false;
			}

			Log.d("my", "realposition:"+getFlatListPosition(ExpandableListView
					.getPackedPositionForGroup(groupPos)));
			
			
			
			// The header follows the first visible row's group and child index; childPos is -1 on
			// a header row.
			configureHeaderView(groupPos, childPos, lastVisibleGroup);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case OnScrollListener.SCROLL_STATE_FLING:

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		/**头部**/
		
		if(mHeaderVisible)
		{
			switch (ev.getAction()) 
			{ 
			case MotionEvent.ACTION_DOWN: 
				mDownX = ev.getX(); 
				mDownY = ev.getY(); 
				// A down inside the header's rectangle is consumed so the rows underneath do not
				// receive it.
				if (mDownX <= mHeaderViewWidth && mDownY <= mHeaderViewHeight) { 
					return true; 
				} 
				break; 
			case MotionEvent.ACTION_UP: 
				float x = ev.getX(); 
				float y = ev.getY(); 
				float offsetX = Math.abs(x - mDownX); 
				float offsetY = Math.abs(y - mDownY); 
				// An up counts as a tap only if it ends inside the header and moved at most
				// FINGER_WIDTH on each axis from the down point.
				if (x <= mHeaderViewWidth && y <= mHeaderViewHeight && offsetX <= FINGER_WIDTH 
						&& offsetY <= FINGER_WIDTH) { 
					if (mPinnedHeaderClickLisenter != null) { 
						mPinnedHeaderClickLisenter.onClick(mHeaderView); 
					} 
					return true; 
				} 
				break; 

			}
		}
		
		if(isFootVisible)
		{
			switch (ev.getAction()) 
			{ 
			// The footer area is the strip from getHeight() - mFooterHeight down to the bottom, as
			// wide as the footer.
			case MotionEvent.ACTION_DOWN: 
				mDownX = ev.getX(); 
				mDownY = ev.getY(); 
				// Both the down and the up test use the footer's size.
				if (mDownX <= mFooterWidth && mDownY >= getHeight()-mFooterHeight) { 
					return true; 
				} 
				break; 
			case MotionEvent.ACTION_UP: 
				float x = ev.getX(); 
				float y = ev.getY(); 
				float offsetX = Math.abs(x - mDownX); 
				float offsetY = Math.abs(y - mDownY); 
				if (x <= mFooterWidth && y >= getHeight()-mFooterHeight && offsetX <= FINGER_WIDTH 
						&& offsetY <= FINGER_WIDTH) 
				{ 
					if (mPinnedHeaderClickLisenter != null) { 
						mPinnedHeaderClickLisenter.onClick(mFooterView); 
					} 
					return true; 
				} 
				break; 

			}
		}

		// Touches outside the pinned views, or any touch while neither is shown, get normal list
		// handling.
		return super.onTouchEvent(ev); 
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Cast without a check, so the adapter must implement PinnedExpandableListViewAdapter or a
		// ClassCastException is thrown.
		mAdapter = (PinnedExpandableListViewAdapter) adapter;
	}

	public void setChildHeight(int childHeight) {
		this.mChildHeight = childHeight;
	}

	public void setGroupHeight(int groupHeight) {
		this.mGroupHeight = groupHeight;
	}

	public void setOnPinnedHeaderClickLisenter(OnClickListener pinnedHeaderClickLisenter) {
		mPinnedHeaderClickLisenter = pinnedHeaderClickLisenter;
	}

	public void setPinnedFooterView(View view) {
		mFooterView = view;

		if (mFooterView != null) {
			// Full width with wrapped height, so onMeasure gives the footer the list's width;
			// requestLayout triggers that measure, and fading edges are turned off.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mFooterView.setLayoutParams(lp);
			setFadingEdgeLength(0);
			requestLayout();
		}
	}

	/**
	 * Same setup as the footer. The header only appears after a scroll calls configureHeaderView
	 * and sets mHeaderVisible.
	 */
	public void setPinnedHeaderView(View view) {
		mHeaderView = view;

		if (mHeaderView != null) {
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mHeaderView.setLayoutParams(lp);
			setFadingEdgeLength(0);
			requestLayout();
		}
	}
}
