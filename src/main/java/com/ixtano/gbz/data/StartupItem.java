package com.ixtano.gbz.data;

import android.graphics.drawable.Drawable;

/**
 * Describes one boot-time component found by the startup scan: package, component name, label,
 * icon, whether it counts as a startup item and whether it belongs to a system app. isStartUp and
 * isSys are boxed Booleans, so they stay null until set, and unboxing a null throws
 * NullPointerException. The scan in StartupListDataProvider sets isStartUp but not isSys, Pss_Size
 * or serviceName.
 */
public class StartupItem {
	/**包名*/
    private String packageName;
    /**activity 名，广播接收器 名*/
    private String name; 
    /**软件名称*/
    private String labelName;
    /**Application图标*/
    private Drawable icon;
    /**是否立即启动*/
    private Boolean isStartUp;
    /**是否为系统软件*/
    private Boolean isSys;
    /**实际占用空间大小*/
    private String Pss_Size;
    /**service名*/
	private String serviceName;

    public Drawable getIcon()
    {
        return icon;
    }
    public Boolean getIsStartUp()
    {
        return isStartUp;
    }
    public Boolean getIsSys()
    {
        return isSys;
    }
    public String getLabelName()
    {
        return labelName;
    }
    public String getName()
    {
        return name;
    }
    public String getPackageName()
    {
        return packageName;
    }
    public String getPss_Size() {
		return Pss_Size;
	}
    public String getServiceName() {
		return serviceName;
	}
    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }
    public void setIsStartUp(Boolean isStartUp)
    {
        this.isStartUp = isStartUp;
    }
    public void setIsSys(Boolean isSys)
    {
        this.isSys = isSys;
    }
    public void setLabelName(String labelName)
    {
        this.labelName = labelName;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }
    
    public void setPss_Size(String pss_Size) {
		Pss_Size = pss_Size;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

}
