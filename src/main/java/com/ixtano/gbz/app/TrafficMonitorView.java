/*
 * Builds the traffic page from the traffic_activity layout and fills it with mobile and Wi-Fi
 * usage. Calls must come in order: the constructor inflates the layout, initView looks up the
 * widgets and registers the listeners, then iniData sets the totals, per-day tables and averages;
 * calling iniData first would use fields that are still null. isInit turns true only after both
 * tables have had a layout pass. setWarnLevelForView turns a warning level and overflow into the
 * text and colour of the description line. Touching the mobile settings row asks the hosting
 * Activity to show its settings dialog.
 */
package com.ixtano.gbz.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtano.gbz.R;
import com.ixtano.gbz.control.WP_Table_View;
import com.ixtano.gbz.data.TrafficItem;
import com.ixtano.gbz.service.traffic.ITrafficManagerService;
import com.ixtano.gbz.util.AppManagerUtil;

import java.util.Date;
import java.util.List;

public class TrafficMonitorView {

    private WP_Table_View mobileTableView;
    private WP_Table_View wifiTableView;
    private TextView mobileText;
    private TextView wifiText;
    private LinearLayout trafficMobileSet;
    private TextView mobileAverageText;
    private TextView wifiAverageText;
    private TextView mobileDescText;
    private View paperView;
    private Context mContext;

    /**
     * Each flag is set by its table's global layout listener and never cleared; isInit needs both.
     */
    private boolean isMobileInit = false;
    private boolean isWifiInit = false;

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN must return true for the view to go on receiving ACTION_UP;
            // ACTION_CANCEL only resets the background and returns false.
            boolean result = false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setBackgroundResource(R.drawable.list_click_color);
                    result = true;
                    break;

                case MotionEvent.ACTION_UP:

                    v.setBackgroundResource(R.drawable.list_unclick_color);
                    // 弹出流量设置对话框
                    ((Activity) mContext).showDialog(TrafficManagerActivity.SET_DIALOG);

                    result = true;
                    break;

                case MotionEvent.ACTION_CANCEL:
                    v.setBackgroundResource(R.drawable.list_unclick_color);
                    break;
            }

            return result;
        }

    };

    public TrafficMonitorView(Context mContext) {
        this.mContext = mContext;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent; the caller adds the view to a container through getPaperView.
        paperView = inflater.inflate(R.layout.traffic_activity, null);
    }

    public View getPaperView() {
        return paperView;
    }

    /**
     * Both totals are byte counts turned into text by formatFileSize and placed in their format
     * strings.
     */
    public void iniData(List<TrafficItem> mobileList, long mobileTotal, List<TrafficItem> wifiList, long wifiTotal) {

        String mobile = String.format(mContext.getString(R.string.traffic_total_2g),
                AppManagerUtil.formatFileSize(mobileTotal));

        mobileText.setText(mobile);

        String wifi = String.format(mContext.getString(R.string.traffic_total_wifi),
                AppManagerUtil.formatFileSize(wifiTotal));

        wifiText.setText(wifi);

        Date now = new Date();
        // Date.getDate gives the day of the month (1 to 31), which the table is positioned on
        // before its data is set.
        mobileTableView.setPosition(now.getDate());
        // setTableViewData also returns the average that is shown in the text below the table.
        long mobileAverage = mobileTableView.setTableViewData(mobileList);

        wifiTableView.setPosition(now.getDate());
        long wifiAverage = wifiTableView.setTableViewData(wifiList);

        String averageFormat = mContext.getString(R.string.traffic_average);

        mobileAverageText.setText(String.format(averageFormat, AppManagerUtil.formatFileSize(mobileAverage)));
        wifiAverageText.setText(String.format(averageFormat, AppManagerUtil.formatFileSize(wifiAverage)));

    }

    public void initView() {
        mobileText = ((TextView) paperView.findViewById(R.id.traffic_total_mobile));

        trafficMobileSet = (LinearLayout) paperView.findViewById(R.id.traffic_mobile_set);
        trafficMobileSet.setOnTouchListener(onTouchListener);

        mobileAverageText = (TextView) paperView.findViewById(R.id.traffic_mobile_average);
        wifiAverageText = (TextView) paperView.findViewById(R.id.traffic_wifi_average);

        wifiText = (TextView) paperView.findViewById(R.id.traffic_total_wifi);

        mobileTableView = (WP_Table_View) paperView.findViewById(R.id.table_mobile_view);
        wifiTableView = (WP_Table_View) paperView.findViewById(R.id.table_wifi_view);
        mobileDescText = (TextView) paperView.findViewById(R.id.app_detail);

        // The listener is never removed, so it fires on every layout pass; it only sets the flag
        // to true again.
        mobileTableView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                isMobileInit = true;
            }

        });

        wifiTableView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                isWifiInit = true;
            }

        });
    }

    public boolean isInit() {
        return isMobileInit && isWifiInit;
    }

    public void setWarnLevelForView(ITrafficManagerService.WarnLevel warnLevel, long overflow) {
        String descString;
        int textColor;
        // NOT_SET, and any case that falls through to the final else, shows the not-set text in
        // red; ENOUGH and FEW each have their own fixed ARGB colour.
        if (warnLevel == ITrafficManagerService.WarnLevel.NOT_SET) {
            descString  =  mContext.getString(R.string.traffic_level_not_set);
            textColor = Color.RED;
        } else if (warnLevel == ITrafficManagerService.WarnLevel.ENOUGH) {
            descString  =  mContext.getString(R.string.traffic_level_enough);
            textColor = 0xFF333333;
        } else if (warnLevel == ITrafficManagerService.WarnLevel.FEW) {
            descString =   mContext.getString(R.string.traffic_level_few);
            textColor = 0xFFFF9900;
        }
        else if (warnLevel == ITrafficManagerService.WarnLevel.OVER && overflow < 0) {
            String overFlow = AppManagerUtil.formatFileSize(Math.abs(overflow));
            descString = String.format(mContext.getString(R.string.traffic_level_over), overFlow);
            textColor = Color.RED;
        } else {
            descString =  mContext.getString(R.string.traffic_level_not_set);
            textColor = Color.RED;
        }
        // Only the mobile description line changes; the Wi-Fi texts are left as they are.
        mobileDescText.setText(descString);
        mobileDescText.setTextColor(textColor);
    }
}
