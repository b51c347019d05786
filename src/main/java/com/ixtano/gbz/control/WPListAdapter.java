/*
 * Binds a list of NotifyInfoItem rows into a ListView, or hands each row to an
 * IWPListAdapterGetView callback when one is given. The list is supplied through setList and is
 * read by position whenever a row is drawn. In the default path each row shows an icon looked up
 * through the PackageManager, the message text, a formatted time and a checkbox. The checkbox
 * state is written back into the item and forwarded to the optional OnListCheckChangeListener.
 */
package com.ixtano.gbz.control;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.data.NotifyInfoItem;
import com.ixtano.gbz.util.MathUtil;

import java.util.List;

public class WPListAdapter extends BaseAdapter {

    /**
     * Caches the four child views of a default row; it is stored as the row's tag so recycled rows
     * skip findViewById.
     */
    static class ViewHolder
    {
        ImageView appIcon;
        TextView appDesc;
        CheckBox appCheck;
        TextView appTime;
        
    }
    
    public interface OnListCheckChangeListener
    {
    	public void onListCheckedChanged(CompoundButton checkbox, boolean isChecked);
    }
    
    /**
     * Callback that builds or rebinds a whole row itself: it receives the recycled view and the
     * raw list element, and its return value becomes the row.
     */
    public interface IWPListAdapterGetView
    {
    	public View getView(View convertView, Object object);
    }
    
    private LayoutInflater mInflater;
    private List<?> mList;
    /**
     * -1 marks no layout chosen; both constructors resolve it either to notify_list_item or to the
     * given id.
     */
    private int mLayoutId = -1;
    private PackageManager pm;
    private OnListCheckChangeListener onListCheckChangeListener = null;
    private IWPListAdapterGetView mIWPListAdapterGetView = null;
    
    public WPListAdapter (Context context) {
        // Cache the LayoutInflate to avoid asking for a new one each time.
        this.mInflater = LayoutInflater.from(context);
        mLayoutId = R.layout.notify_list_item;
        pm = context.getPackageManager();
    }
    
    /**
     * Passing -1 as layoutId selects notify_list_item. With a non-null callback getView never
     * inflates mLayoutId, so the id only matters when the callback is null.
     */
    public WPListAdapter(Context context, int layoutId, IWPListAdapterGetView iWPListAdapterGetView)
    {
    	this.mInflater = LayoutInflater.from(context);
    	this.mIWPListAdapterGetView = iWPListAdapterGetView;
    	pm = context.getPackageManager();
    	if(layoutId == -1)
    	{
    		mLayoutId = R.layout.notify_list_item;		
    	}else
    	{
    		mLayoutId = layoutId;
    	}
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setList is called.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, with id 0; code that needs the element behind a row
        // reads getList() by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    public List<?> getList()
    {
    	return mList;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	// A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
    	if(mIWPListAdapterGetView == null)
    	{
        // Default path: every element must be a NotifyInfoItem, since it is cast below without a
        // check.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            // Inflated without a parent, so the layout params of the row layout's root are not
            // applied.
            convertView = mInflater.inflate(mLayoutId, null);

            // Creates a ViewHolder and store references to the children views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.appIcon = (ImageView) convertView.findViewById(R.id.notify_icon);
            holder.appDesc = (TextView) convertView.findViewById(R.id.notify_desc);
            holder.appCheck = (CheckBox) convertView.findViewById(R.id.notify_check);
            holder.appTime = (TextView) convertView.findViewById(R.id.notify_time);
            
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the child views.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data efficiently with the holder.
        NotifyInfoItem appInfo = (NotifyInfoItem) mList.get(position);
        // A non-zero icon id is resolved as a resource inside the item's own package, and any
        // failure leaves appLogo null. With id 0 the package's application icon is used instead.
        Drawable appLogo = null;
        if(appInfo.getIcon() != 0){
        	try {
                appLogo = pm.getDrawable(appInfo.getPackageName(), appInfo.getIcon(),null);
            }
            catch (Exception e) {
            }
        }else
        {
        	try {
        		
                appLogo = pm.getApplicationIcon(appInfo.getPackageName());
            }
            catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        
        // Fallback when the lookup failed: items whose flag equals "system" get pm_icon_sys, and
        // all others get pm_icon_user.
        if (appLogo == null) {
            if (appInfo.getFlage().equals("system"))
            {
                appLogo = mInflater.getContext().getResources().getDrawable(
                    R.drawable.pm_icon_sys);
            }
            else {
                appLogo = mInflater.getContext().getResources().getDrawable(
                    R.drawable.pm_icon_user);
            }
        }
        
        holder.appIcon.setImageDrawable(appLogo);
        holder.appDesc.setText(appInfo.getMessageContent());
        holder.appTime.setText(MathUtil.timeMillis2String(appInfo.getMessageTime()));
        // Detach the listener of a recycled row so it does not update the previous item
        holder.appCheck.setOnCheckedChangeListener(null);
        holder.appCheck.setClickable(false);
        // Restores the stored state while no listener is attached, so this setChecked cannot write
        // back into the item.
        holder.appCheck.setChecked(appInfo.isChecked());
        holder.appCheck.setClickable(true);
        // The item travels on the checkbox tag because the checkbox is shared by whichever item
        // the recycled row shows next.
        holder.appCheck.setTag(appInfo);
        holder.appCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	NotifyInfoItem app = (NotifyInfoItem) buttonView.getTag();
            	app.setChecked(isChecked);
            	if(onListCheckChangeListener != null)
            	{
            		onListCheckChangeListener.onListCheckedChanged(buttonView, isChecked);
            	}
            }
        });
        
    	}else
    	{
    		// Callback path: no holder, icon or checkbox handling happens here, and the callback
    		// alone decides whether convertView is reused.
    		convertView = mIWPListAdapterGetView.getView(convertView,mList.get(position));
    	}
        
        return convertView;
    }
    
    /**
     * Stores the reference as given; the adapter does not call notifyDataSetChanged itself.
     */
    public void setList(List<?> mList)
    {
    	this.mList = mList;	
    }
    
    public void setOnListCheckChangeListener(OnListCheckChangeListener onListCheckChangeListener)
    {
    	this.onListCheckChangeListener = onListCheckChangeListener;
    }
}
