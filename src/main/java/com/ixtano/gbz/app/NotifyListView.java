/*
 * Wraps one inflated notification-log page made of a description line, a delete button and an
 * expandable list of notification items grouped by the supplied group data. The owner must call
 * initView before initData or notifyListDataChange, because both rely on the description view and
 * the list bound there; getPaperView returns the root view to place on screen. Clicking a child
 * row flashes it and opens NotifyLogActivity for that item, and the delete button forwards to
 * whatever OnButtonClickListener has been registered. Protected members set the description format
 * and the intercepted flag passed to the log screen, and clear or release the adapter.
 */
package com.ixtano.gbz.app;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WPList_ListView;
import com.ixtano.gbz.control.WPList_NotifyAdapter;
import com.ixtano.gbz.service.notification.AppNotifyItem;
import com.ixtano.gbz.service.notification.NotifyInterceptManager;

import java.util.List;
import java.util.Map;

public class NotifyListView {

	public interface OnButtonClickListener {
		void OnClick(View v);
	}

	private OnButtonClickListener mOnButtonClickListener;

	public void setOnButtonClickListener(OnButtonClickListener onClickListener) {
		this.mOnButtonClickListener = onClickListener;
	}

	private ExpandableListView.OnChildClickListener monChildClickListener = new ExpandableListView.OnChildClickListener() {

		public boolean onChildClick(ExpandableListView parent,
				final View view, final int groupPosition, final int childPosition,
				long id) {

			// Each click gets its own animation, so an earlier row's listener still resets it.
			listAnimation = AnimationUtils.loadAnimation(mContext, R.anim.list_click);
			view.startAnimation(listAnimation);

			listAnimation.setAnimationListener(new Animation.AnimationListener() {

				public void onAnimationStart(Animation animation) {
					view.setBackgroundColor(mListClickedColor);
				}

				public void onAnimationRepeat(Animation animation) {

				}

				public void onAnimationEnd(Animation animation) {
					view.setBackgroundColor(mListNormalColor);
				}
			});
			// The row's tag holds its AppNotifyItem, which is sent to the log screen together with
			// the current intercepted flag.
			final AppNotifyItem item = (AppNotifyItem) view.getTag();
			final Intent intent = new Intent(mContext, NotifyLogActivity.class);
			intent.putExtra(NotifyLogActivity.APP_NOTIFY_ITEM, item);
			intent.putExtra(NotifyLogActivity.APP_INTERCEPTE_STATUS, isIntercepted());

			mContext.startActivity(intent);
			mListView.setSelectedChild(groupPosition, childPosition, true);

			return false;
		}
	};

	private View paperView;

	private LayoutInflater inflater;

	private boolean isIntercepted;

	private WPList_ListView mListView;

	protected WPList_NotifyAdapter mListAdapter;

	private Context mContext;

	private Animation listAnimation;

	private int mListClickedColor;

	private int mListNormalColor;

	private TextView descView;

	private int descViewStringId;

	public NotifyListView(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// The page is inflated without a parent, so the caller must attach getPaperView to a
		// container.
		paperView = inflater.inflate(R.layout.notify_app_list, null);
		//设置描述的默认字符串
		descViewStringId = R.string.notify_all_count;
	}

	/**
	 * Empties both the group and child data and refreshes the list; if no adapter exists yet, only
	 * the garbage-collection request runs.
	 */
	protected void clearNotifyAdapterData() {
		if (mListAdapter != null) {
			mListAdapter.setChild(null);
			mListAdapter.setGroup(null);
			mListAdapter.notifyDataSetChanged();
		}

			System.gc();

	}

	protected int getDescViewStringId() {
		return descViewStringId;
	}

	public View getPaperView() {
		return paperView;
	}

	public void initData(List<Map<String, Object>> groupData,
			List<List<AppNotifyItem>> childData, String desc, 
			NotifyInterceptManager manager) {

		descView.setText(desc);

		// The adapter is created on first use and reused afterwards, so later calls only swap its
		// data.
		if (mListAdapter == null) {
			mListAdapter = new WPList_NotifyAdapter(mContext, mListView);
			this.mListView.setAdapter(this.mListAdapter);
		}
		mListAdapter.setGroup(groupData);
		mListAdapter.setChild(childData);
		mListAdapter.notifyDataSetChanged();

		// The first group is always expanded after loading.
		mListView.expandGroup(0);
	}

	public void initView() {

		this.descView = (TextView) paperView.findViewById(R.id.notify_app_desc);

		Button deleteLog = (Button) paperView
				.findViewById(R.id.notify_app_delete);
		deleteLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicks are dropped when no listener is registered.
				if (mOnButtonClickListener != null) {
					mOnButtonClickListener.OnClick(v);
				}
			}
		});

		mListView = (WPList_ListView) paperView.findViewById(R.id.notify_app_list);
		mListClickedColor = mContext.getResources().getColor(R.color.list_item_clicked);
		mListNormalColor = mContext.getResources().getColor(R.color.list_item_normal);
		View mHeadListView = inflater.inflate(R.layout.notify_app_head_item,
				null, false);
		View mFootListView = inflater.inflate(R.layout.notify_app_foot_item,
				null, false);
		this.mListView.setPinnedHeaderView(mHeadListView);
		this.mListView.setPinnedFooterView(mFootListView);
		this.mListView.setOnChildClickListener(monChildClickListener);
	}

	protected boolean isIntercepted() {
		return isIntercepted;
	}

	protected void notifyListDataChange(Map<String, Integer> listNumber) {

		// A missing count defaults to 0. The format string receives the system count first and the
		// user count second, so {"user":3} gives the arguments (0, 3).
		Integer userLogNum = listNumber.get("user");
		userLogNum = userLogNum == null ? 0 : userLogNum.intValue();
		Integer systemLogNum = listNumber
				.get("system");
		systemLogNum = systemLogNum == null ? 0 : systemLogNum.intValue();

		String desc = String.format(mContext.getString(descViewStringId),
				systemLogNum, userLogNum);
		descView.setText(desc);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * Drops the references to the list, adapter and animation; initView and then initData must run
	 * again before the page is used further.
	 */
	protected void onDestroy() {
		this.mListView = null;
		this.mListAdapter = null;
		this.listAnimation = null;
	}

	/**
	 * Changes the format used by notifyListDataChange, which fills it with two numbers: the system
	 * count, then the user count.
	 */
	protected void setDescViewStringId(int descViewStringId) {
		this.descViewStringId = descViewStringId;
	}

	protected void setIntercepted(boolean isIntercepted) {
		this.isIntercepted = isIntercepted;
	}
}
