/*
 * Builds and drives a settings screen that turns notification interception on or off and lets the
 * user pick, per app, whose notifications are intercepted. Apps are listed in an expandable list
 * where group 0 holds user apps and group 1 holds system apps. Calls must run in order: the
 * constructor inflates the root view, initView binds the switch, description and list, then
 * initData loads counts, state and rows. isEnable, interceptUser and interceptSys are shared by
 * the switch handler, the row binders and the click handlers, so a toggle or tick refreshes the
 * description text and the list.
 */
package com.ixtano.gbz.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.ChildWPSwitch;
import com.ixtano.gbz.control.WPList_ListView;
import com.ixtano.gbz.control.WPList_NotifyAdapter;
import com.ixtano.gbz.service.notification.AppNotifyItem;
import com.ixtano.gbz.service.notification.NotifyInterceptManager;

import java.util.List;
import java.util.Map;

public class NotifySettingView {
    /**
     * What of the Handler message that applies a switch tap.
     */
    private static final int INTERCEPT_RESULT = 0x01;
    protected WPList_NotifyAdapter mListAdapter;
    private PackageManager pm;
    private LayoutInflater inflater;
    //switch
    private ChildWPSwitch mSettingSwitch;
    //List
    private WPList_ListView mListView;
    //list item clicked listener
    private OnListSelectListener mOnListSelectListener;
    //list item animation facts
    private Animation listAnimation;
    /**
     * Row background colors read in initView: the clicked one during the click animation, the
     * normal one once it ends.
     */
    private int mListClickedColor;
    private int mListNormalColor;
    //Desc
    private TextView mSettingDesc;
    //Contexts
    private Context mContext;
    private NotifyInterceptManager mNotifyInterceptManager;
    //view
    private View paperView;
    /**
     * Mirrors the manager's intercept state; row and header binders read it to decide whether the
     * checkbox is usable.
     */
    private boolean isEnable;
    /**
     * Gates mCheckedChangeListener; initData sets it false only around its own setChecked call.
     */
    private boolean isCliable = true;
    /**
     * Count of intercepted user apps (group 0), shown in the description when interception is on.
     */
    private int interceptUser;
    /**
     * Count of intercepted system apps (group 1).
     */
    private int interceptSys;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * messages run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            boolean on;
            switch (msg.what) {
                case INTERCEPT_RESULT:
                    //If ROM is not rooted, show toast
                    if (!mNotifyInterceptManager.isRooted()) {
                        String string = mContext.getString(R.string.have_no_root_access);
                        Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The switch is not yet flipped, so the wanted state is the opposite of its
                    // current one: off gives on = true.
                    on = !mSettingSwitch.isChecked();
                    // isEnable, the text and the switch change only if the manager reports
                    // success; on failure the switch keeps its old state.
                    if (mNotifyInterceptManager.enableIntercept(on)) {
                        isEnable = on;
                        String string;
                        //Toggle switcher
                        if (on) {
                            // With 3 user and 5 system apps intercepted, the totals string is
                            // formatted with 3 then 5.
                            string = String.format(mContext.getString(R.string.notify_setting_total), interceptUser, interceptSys);
                        } else {
                            string = mContext.getString(R.string.notify_setting_desc);
                        }
                        mSettingDesc.setText(string);
                        mSettingSwitch.setChecked(on);
                        //Toogle child views
                        mListAdapter.notifyDataSetChanged();
                    }
                    //open or close ROM failed
                    else {
                        String string = mContext.getString(R.string.notify_intercept_open_fail);
                        Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };
    //Switch listener
    private View.OnClickListener mOnclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tap is applied 300 ms later through the handler rather than at once.
            mHandler.sendEmptyMessageDelayed(INTERCEPT_RESULT, 300);
        }
    };
    //Dispose list animation and clicked change
    private ExpandableListView.OnChildClickListener monChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, final View childItem, final int groupPosition, int childPosition, long id) {
            //Do animation
            // Each click gets its own Animation, so every clicked row gets its highlight and
            // reset colors.
            listAnimation = AnimationUtils.loadAnimation(mContext, R.anim.list_click);
            // The listener is attached right after startAnimation, before the next frame is drawn,
            // so onAnimationStart still fires and sets the clicked color.
            childItem.startAnimation(listAnimation);
            listAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    childItem.setBackgroundColor(mListClickedColor);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    childItem.setBackgroundColor(mListNormalColor);
                }
            });
            CheckBox appCheckBox = (CheckBox) childItem.findViewById(R.id.app_check);
            // The checkable marker is GONE only while interception is on (see getChildView), so
            // rows toggle only when it is enabled.
            boolean isCheckable = childItem.findViewById(R.id.app_checkable).getVisibility() == View.GONE;

            //Checked on only the checkable view is gone
            if (isCheckable && appCheckBox.isEnabled()) {
                AppNotifyItem item = (AppNotifyItem) childItem.getTag();
                // With no listener set, nothing changes: the checkbox, item and counts stay as
                // they are.
                if (mOnListSelectListener != null) {
                    boolean checked = !appCheckBox.isChecked();
                    appCheckBox.setChecked(checked);
                    // The item is updated before the status text, because
                    // notifyItemTextViewChanged reads item.isChecked.
                    item.setChecked(checked);
                    //Notify count change
                    notifyItemTextViewChanged(item, childItem);
                    notifyChildCount(groupPosition, checked);
                    mOnListSelectListener.onChildListSelect(appCheckBox, checked, groupPosition, item);
                }
            }
            // Returning false reports the click as not consumed.
            return false;
        }
    };

    //ListItem checkedChanged listener
    private CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            if (isCliable) {
                Message msg = new Message();
                msg.what = INTERCEPT_RESULT;
                // The new checked state rides along in msg.obj, though handleMessage reads the
                // switch instead.
                msg.obj = isChecked;
                mHandler.sendMessage(msg);
            }
        }
    };
    //WPList_Notify Adapter helper
    private WPList_NotifyAdapter.IWPList_NotifyAdapterGetViews mWPList_NotifyAdapterGetViews = new WPList_NotifyAdapter.IWPList_NotifyAdapterGetViews() {

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent, AppNotifyItem object, AbsListView.LayoutParams params) {
            // A fresh row is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.notify_app_list_item, null, false);
            Drawable icon = null;
            try {
                // Throws NameNotFoundException for a package that is not installed, which leaves
                // icon null.
                icon = pm.getApplicationIcon(object.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (icon == null) {
                // Fallback icon by item flag: the system icon only for the exact flag "system",
                // the user icon otherwise.
                if (object.getFlage().equals("system"))
                    icon = mContext.getResources().getDrawable(R.drawable.pm_icon_sys);
                else
                    icon = mContext.getResources().getDrawable(R.drawable.pm_icon_user);
            }
            ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);
            appIcon.setBackgroundDrawable(icon);
            TextView appName = (TextView) view.findViewById(R.id.app_name);
            appName.setText(object.getAppName());

            notifyItemTextViewChanged(object, view);

            CheckBox appCheckBox = (CheckBox) view.findViewById(R.id.app_check);
            //判断有无是否可被拦截的勾
            View checkable = view.findViewById(R.id.app_checkable);
            // Hiding the marker when interception is on is what makes the row clickable in
            // onChildClick.
            checkable.setVisibility(isEnable ? View.GONE : View.VISIBLE);
            //CheckBox是否已经被拦截
            appCheckBox.setChecked(object.isChecked());

            view.setLayoutParams(params);
            // onChildClick reads this tag back as the AppNotifyItem.
            view.setTag(object);
            return view;
        }

        @Override
        public View getGroupView(final int gPosition, boolean isExpanded, View convertView, ViewGroup parent, Map<String, Object> group, AbsListView.LayoutParams params) {
            View view = inflater.inflate(R.layout.notify_app_head_item, null, false);

            TextView headText = (TextView) view.findViewById(R.id.head_txt);
            headText.setText((String) group.get("group_title"));
            if (isExpanded) {
                ((ImageView) view.findViewById(R.id.list_header_img)).setImageResource(R.drawable.list_ico_down);
            } else {
                ((ImageView) view.findViewById(R.id.list_header_img)).setImageResource(R.drawable.list_ico_up);
            }
            CheckBox headCheckBox = (CheckBox) view.findViewById(R.id.app_check);
            //判断有无是否可被拦截的勾
            View checkable = view.findViewById(R.id.app_checkable);
            // Headers use INVISIBLE rather than GONE when interception is off, so the marker still
            // takes up space.
            checkable.setVisibility(isEnable ? View.GONE : View.INVISIBLE);
            //CheckBox是否已经被拦截
            headCheckBox.setChecked((Boolean) group.get("group_check"));
            // The group checkbox takes taps only while interception is on.
            headCheckBox.setClickable(isEnable);
            // The listener is attached after setChecked, so restoring the saved state while
            // binding does not change the counts or notify the listener.
            headCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    notifyGroupCount(gPosition, isChecked);
                    if (mOnListSelectListener != null) {
                        mOnListSelectListener.onGroupListSelect(v, isChecked, gPosition);
                    }
                }
            });
            view.setLayoutParams(params);
            view.setTag(group);
            return view;
        }
    };

    //Constructor
    public NotifySettingView(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        // The root view is inflated with no parent; callers place it by getPaperView.
        paperView = inflater.inflate(R.layout.notify_setting, null);
    }

    private void notifyDescTextViewChanged() {
        // Always shows the totals form; callers use it only after counts change, which can occur
        // only while interception is on.
        String string = String.format(mContext.getString(R.string.notify_setting_total), interceptUser, interceptSys);
        mSettingDesc.setText(string);
    }

    protected void clearSettinngAdapterData() {
        if (mListAdapter != null) {
            // Clearing both lists and refreshing empties the visible list; the adapter itself
            // stays for a later initData.
            mListAdapter.setChild(null);
            mListAdapter.setGroup(null);
            mListAdapter.notifyDataSetChanged();
        }
        System.gc();
    }

    //===========================================interface public ojbect start=============================================================
    public View getPaperView() {
        return paperView;
    }

    //Set data and NotifyIntercept object
    public void initData(List<Map<String, Object>> groups, List<List<AppNotifyItem>> childs, int interceptUser, int interceptSys, NotifyInterceptManager mNotifyInterceptManager) {
        // Counts come from the caller and are then kept up to date locally by the tick handlers.
        this.interceptUser = interceptUser;
        this.interceptSys = interceptSys;
        this.mNotifyInterceptManager = mNotifyInterceptManager;
        //Init data
        boolean enable = this.mNotifyInterceptManager.getInterceptState();
        String string;
        if (enable) {
            string = String.format(mContext.getString(R.string.notify_setting_total), this.interceptUser, this.interceptSys);
        } else {
            string = mContext.getString(R.string.notify_setting_desc);
        }
        mSettingDesc.setText(string);
        isEnable = enable;
        // isCliable is false only for this setChecked, so mCheckedChangeListener posts nothing for
        // this change.
        isCliable = false;
        mSettingSwitch.setChecked(enable);
        isCliable = true;

        // PackageManager is fetched once and kept until onDestroy clears it.
        if (pm == null) {
            pm = mContext.getPackageManager();
        }
        // The adapter is built once and reused, so a later initData only swaps in new groups and
        // children.
        if (mListAdapter == null) {
            mListAdapter = new WPList_NotifyAdapter(mContext, mListView, mWPList_NotifyAdapterGetViews);
            mListView.setAdapter(mListAdapter);
        }
        mListAdapter.setGroup(groups);
        mListAdapter.setChild(childs);
        // Rebinding rows reads isEnable, which is already set above, so checkbox visibility
        // matches the switch.
        mListAdapter.notifyDataSetChanged();
        //Expand group 0
        mListView.expandGroup(0);
    }


    public void initView() {
        // Colors are read once here for use by the click animation.
        mListClickedColor = mContext.getResources().getColor(R.color.list_item_clicked);
        mListNormalColor = mContext.getResources().getColor(R.color.list_item_normal);
        //Init setting desc view
        mSettingDesc = (TextView) paperView.findViewById(R.id.notify_setting_desc);
        //Init setting switch
        mSettingSwitch = (ChildWPSwitch) paperView.findViewById(R.id.notify_setting_switch);
        //Set check status
        mSettingSwitch.setToggle(false);
        // The switch reacts through a click listener, which delays the tap through mHandler.
        mSettingSwitch.setOnClickListener(mOnclicklistener);
        //Init listView
        mListView = (WPList_ListView) paperView.findViewById(R.id.wp_list);
        mListView.setOnChildClickListener(monChildClickListener);
        //Init list pinned header view
        View header = inflater.inflate(R.layout.notify_app_head_item, null, false);
        //Init list pinned footer view
        View footer = inflater.inflate(R.layout.notify_app_foot_item, null, false);
        // Header and footer come from their own inflations; the header reuses the group row
        // layout.
        mListView.setPinnedHeaderView(header);
        mListView.setPinnedFooterView(footer);
    }

    //Notify child count view
    protected void notifyChildCount(int groupPositioin, boolean checked) {
        // Group 0 changes the user count and group 1 the system count; any other position only
        // refreshes the text.
        switch (groupPositioin) {
            case 0:
                if (checked)
                    interceptUser += 1;
                else {
                    interceptUser -= 1;
                }
                break;
            case 1:
                if (checked) {
                    interceptSys += 1;
                } else {
                    interceptSys -= 1;
                }
                break;

            default:
                break;
        }
        // The description is redrawn after every tick so the totals match.
        notifyDescTextViewChanged();
    }

    //Notify group count view
    protected void notifyGroupCount(int groupPositioin, boolean checked) {
        switch (groupPositioin) {
            case 0:
                // Ticking a group counts every app in it: a user group of 8 apps sets
                // interceptUser to 8, unticking sets 0.
                interceptUser = checked ? mListAdapter.getChild().get(0).size() : 0;
                break;
            case 1:
                // Same rule for system apps, from child list index 1; needs mListAdapter, so
                // initData must have run.
                interceptSys = checked ? mListAdapter.getChild().get(1).size() : 0;
                break;
            default:
                break;
        }
        notifyDescTextViewChanged();
    }

    /**
     * Sets the row's status and detail text from the item's checked state; called when a row is
     * bound and after a tick.
     */
    public void notifyItemTextViewChanged(AppNotifyItem object, View v) {
        TextView countView = (TextView) v.findViewById(R.id.app_count);
        TextView timeView = (TextView) v.findViewById(R.id.app_time);
        boolean isChecked = object.isChecked();
        if (isChecked) {
            countView.setText(mContext.getString(R.string.notify_intercepted));
            timeView.setText(mContext.getString(R.string.notify_intercepted_desc));
        } else {
            countView.setText(mContext.getString(R.string.notify_intercept_not));
            // Unintercepted rows show an empty detail line.
            timeView.setText("");
        }
    }

    /**
     * A switch tap still waiting is dropped with these references. initView must run again before
     * initData, since initData uses mListView.
     */
    public void onDestroy() {
        // Without this, a tap still waiting would reach mListAdapter.notifyDataSetChanged after
        // mListAdapter is null.
        mHandler.removeMessages(INTERCEPT_RESULT);
        pm = null;
        mListView = null;
        mListAdapter = null;
        listAnimation = null;
    }

    //notify list select
    public void setOnListSelectListner(OnListSelectListener listener) {
        this.mOnListSelectListener = listener;
    }

    /**
     * Receives user ticks after the view has already updated its counts and the item's checked
     * state.
     */
    public interface OnListSelectListener {
        /**
         * Group checkbox Checked callback
         *
         * @param v
         * @param checked
         * @param groupPosition
         */
        public void onGroupListSelect(View v, boolean checked, int groupPosition);

        /**
         * ListItem checkbox Checked callback
         *
         * @param v
         * @param checked
         * @param groupPosition
         * @param object
         */
        public void onChildListSelect(View v, boolean checked, int groupPosition, AppNotifyItem object);
    }

}
