/*
 * Feeds a WPList_ListView with group titles and, for each group, a list of AppInfoItem children,
 * and tells that view how to fill its pinned header and footer. Group and child views come either
 * from an IWPList_AdapterGetViews callback or from default layouts inflated here. Those default
 * layouts use the heights the list view held when the adapter was built. On each scroll the view
 * asks getPinnedHeaderState and then calls configurePinnedHeader, which writes group titles into
 * the header and footer and group indexes into their tags. The view later parses those tags to
 * jump to a group. Groups and children are set independently and line up by index.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.data.AppInfoItem;

import java.util.List;

public class WPList_ListAdapter extends BaseExpandableListAdapter implements
        WPList_ListView.PinnedExpandableListViewAdapter
{
    LayoutInflater mInflater;
    private List<String> group = null;
    /**
     * child.get(i) holds the children of group.get(i).
     */
    private List<List<AppInfoItem>> child = null;
    private Context mContext = null;
    /**
     * -1 means use the built-in layouts list_head_item and pm_list_child_item.
     */
    private int groupViewId = -1;
    private int childViewId = -1;
    /**
     * Copied once in each constructor from the list view, so later setGroupHeight or
     * setChildHeight calls on the view do not reach this adapter.
     */
    private int mGroupHeight = 0;
    private int mChildHeight = 0;
    private WPList_ListView mPinnedExpandableListView = null;
    private IWPList_AdapterGetViews mIWPList_AdapterGetViews = null;
    
	/**
	 * Lets a caller build every group and child view itself. It receives the whole data lists and
	 * a FILL_PARENT by WRAP_CONTENT params object to apply if it wants.
	 */
	public interface IWPList_AdapterGetViews
	{
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,  ViewGroup parent, List<String> groups, AbsListView.LayoutParams params);
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,  ViewGroup parent, List<List<AppInfoItem>> childs, AbsListView.LayoutParams params);
	}
	
    public WPList_ListAdapter(Context context, WPList_ListView pinnedExpandableListView)
    {
    	mPinnedExpandableListView = pinnedExpandableListView;
    	mGroupHeight = mPinnedExpandableListView.getGroupHeight();
    	mChildHeight = mPinnedExpandableListView.getChildHeight();
        Init(context);
    }
    
    public WPList_ListAdapter(Context context, WPList_ListView pinnedExpandableListView,int groupResource, int itemResource)
    {
    	mPinnedExpandableListView = pinnedExpandableListView;
    	mGroupHeight = mPinnedExpandableListView.getGroupHeight();
    	mChildHeight = mPinnedExpandableListView.getChildHeight();
    	groupViewId = groupResource;
    	childViewId = itemResource;
        Init(context);
    }
    
    public WPList_ListAdapter(Context context, WPList_ListView pinnedExpandableListView, IWPList_AdapterGetViews iWPList_AdapterGetViews)
    {
    	mIWPList_AdapterGetViews = iWPList_AdapterGetViews;
    	mPinnedExpandableListView = pinnedExpandableListView;
    	mGroupHeight = mPinnedExpandableListView.getGroupHeight();
    	mChildHeight = mPinnedExpandableListView.getChildHeight();
        Init(context);
    }
    
    /**
     * Shared by all constructors; the inflater comes from the given context's system service.
     */
    private void Init(Context context)
    {
    	this.mContext = context;
    	mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setGroupViewById(int rId)
    {
    	groupViewId = rId;
    }
    
    public void setChildViewById(int rId)
    {
    	childViewId = rId;
    }

    @Override
    public void configurePinnedHeader(View headView, View footView, int groupPosition,
                                      int childPosition, int alpha,int lastVisibleGroup)
    {
        // Header and footer must each contain a TextView with id head_txt, the same id the default
        // group layout uses.
        TextView headtext = (TextView)headView.findViewById(R.id.head_txt);
        headtext.setText((String) getGroup(groupPosition));
        // WPList_ListView.onClick parses this group index from the tag to scroll back to the
        // group.
        headView.setTag(groupPosition);

        // The footer names the first group below the visible rows. With 5 groups and
        // lastVisibleGroup 2, 4 > 2 holds, so the footer shows group 3 with tag 3. Once the last
        // group is visible, the footer is left unchanged.
        if (getGroupCount()-1 > lastVisibleGroup)
        {
            TextView foottext = (TextView)footView.findViewById(R.id.head_txt);
            foottext.setText(getGroup(lastVisibleGroup+1).toString());
            footView.setTag(lastVisibleGroup+1);
            footView.setFadingEdgeLength(0);
        }
    }

    public Object getChild(int groupPosition, int childPosition)
    {
        // No bounds or null checks here, unlike getChildrenCount.
        return child.get(groupPosition).get(childPosition);
    }
    
    public List<List<AppInfoItem>> getChild()
    {
    	return child;
    }
    
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are plain positions and hasStableIds returns false, so ids do not survive data
        // changes.
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent)
    {
    	View view = null;
    	// With a callback the view is built there. Otherwise the default builder ignores
    	// convertView and inflates a new row on each call.
    	if(mIWPList_AdapterGetViews != null)
    	{
    		AbsListView.LayoutParams params ;
        	params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
        	view = mIWPList_AdapterGetViews.getChildView(groupPosition, childPosition, isLastChild, convertView, parent, child, params);
    	}else
    	{
            view = getChildView(childPosition, child.get(groupPosition).get(childPosition));
    	}
    	return view;
    }
    
    /**
     * 该方法用于给出子视图，一般用于重载
     * @param childPosition  子元素的位置
     * @param child   子元素对应值
     * @return  返回有效的View。使用布局参数为（LayoutParams.FILL_PARENT, mChildHeight），高度取自mPinnedExpandableListView.getChildHeight
     */
    public View getChildView(int childPosition, AppInfoItem child)
    {
    	View view = null;
    	if(childViewId != -1)
    	{
    		view = mInflater.inflate(childViewId, null, false);
    	}else
    	{
    		view = mInflater.inflate(R.layout.pm_list_child_item, null, false);
    	}
    	
        AbsListView.LayoutParams lp=new AbsListView.LayoutParams
        (AbsListView.LayoutParams.FILL_PARENT ,mChildHeight);
        
        ImageView iconiv = (ImageView) view.findViewById(R.id.app_ico);
        // Set as the background rather than the image, so the icon is stretched to the ImageView's
        // bounds.
        iconiv.setBackgroundDrawable(child.getAppIcon());
        TextView appnamestr = (TextView) view.findViewById(R.id.app_name);
        appnamestr.setText(child.getAppName());
        view.setLayoutParams(lp); 
        return view;
    }
    

    public int getChildrenCount(int groupPosition)
    {
    	// A null list, or a group index past its end, gives 0 children, so a group without a
    	// matching child list shows as empty.
    	if(child == null)
    		return 0;
    	else if(child.size()<=groupPosition)
    		return 0;
    	
        return child.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition)
    {
    	// Returns the Integer 0 rather than a String when the list is null or the index is out of
    	// range.
    	if(group == null)
    		return 0;
    	else if(group.size()<=groupPosition)
    		return 0;
    	
        return group.get(groupPosition);
    }

    public List<String> getGroup()
    {
    	return group;
    }
    
    public int getGroupCount()
    {
    	if(group == null)
    		return 0;
    	
        return group.size();
    }

    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, String title)
    {
    	View view = null;
    	if(groupViewId != -1)
    	{
    		view = mInflater.inflate(groupViewId, null, false);
    	}else
    	{
    		view = mInflater.inflate(R.layout.list_head_item, null, false);
    	}
    	
        AbsListView.LayoutParams lp=new AbsListView.LayoutParams
        (AbsListView.LayoutParams.FILL_PARENT ,mGroupHeight);
        TextView headtext = (TextView)view.findViewById(R.id.head_txt);
        headtext.setText(title);
        view.setLayoutParams(lp);
        return view;
    }
    
    /**
     * 有回调时由回调生成分组视图（布局参数为（LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT）），否则使用默认的分组视图
     */
    public View getGroupView(int groupPosition,boolean isExpanded, 
    		View view, ViewGroup parent) 
    {
    	View groupView = null;
    	if(mIWPList_AdapterGetViews != null)
    	{
    		AbsListView.LayoutParams params ;
        	params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
        	groupView = mIWPList_AdapterGetViews
        	.getGroupView(groupPosition, isExpanded, view, parent, group, params);
    	}else
    	{
            // The title is read straight from group, so the position must be within that list.
            groupView = getGroupView(groupPosition, this.group.get(groupPosition));
    	}
    	
        return groupView;
    }   

    public int getPinnedHeaderState(int groupposition, int childposition, boolean isExpanded)
    {
        // The last child of a group pushes the header up, e.g. childposition 2 in a group of 3. On
        // a group header row childposition is -1, so the header of a group with no children also
        // matches, since 0 - 1 = -1.
        if (childposition == getChildrenCount(groupposition) - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        else if (mPinnedExpandableListView.getChildAt(0) != null &&
            mPinnedExpandableListView.getChildAt(0).getTop() < 0 && isExpanded) {
            // Visible only while the first on-screen row is partly scrolled above the top and its
            // group is expanded; otherwise the header is gone.
            return PINNED_HEADER_VISIBLE;
        }
        return PINNED_HEADER_GONE;
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public boolean isChildSelectable(int groupposition, int childposition)
    {
        return true;
    }
    
    /**
     * Stored as given; pair it with setChild so the indexes match.
     */
    public void setGroup(List<String> group)
    {
    	this.group = group;
    }
    
    public void setChild(List<List<AppInfoItem>> child)
    {
    	this.child = child;
    }
}
