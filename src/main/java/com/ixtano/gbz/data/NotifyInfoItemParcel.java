/*
 * Lets a NotifyInfoItem pass between processes as a Parcelable. writeToParcel writes seven fields,
 * and the private Parcel constructor, reached through CREATOR, reads them back.
 */
package com.ixtano.gbz.data;

import android.os.Parcel;
import android.os.Parcelable;

public class NotifyInfoItemParcel extends NotifyInfoItem implements Parcelable
{
	public static final Parcelable.Creator<NotifyInfoItemParcel> CREATOR
	    = new Parcelable.Creator<NotifyInfoItemParcel>() {
		        public NotifyInfoItemParcel createFromParcel(Parcel in) {
		            return new NotifyInfoItemParcel(in);
		        }
		
		        public NotifyInfoItemParcel[] newArray(int size) {
		            return null;
		        }
		    };
    public NotifyInfoItemParcel()
    {
        
    }
    /**
     * Reads fields in exactly the order writeToParcel writes them: string, int, long, string, int,
     * int, byte. Adding or reordering a field means changing both methods together.
     */
    private NotifyInfoItemParcel(Parcel in)
    {
        this.setPackageName(in.readString());
        this.setFlages(in.readInt());
        this.setMessageTime(in.readLong());
        this.setMessageContent(in.readString());
        this.setIcon(in.readInt());
        this.setNotifyId(in.readInt());
        this.setIntercepted(in.readByte());
    }
    @Override
    public int describeContents()
    {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.getPackageName());
        dest.writeInt(this.getFlages());
        dest.writeLong(this.getMessageTime());
        dest.writeString(this.getMessageContent());
        dest.writeInt(this.getIcon());
        dest.writeInt(this.getNotifyId());
        dest.writeByte(this.isIntercepted());
    }
}
