/*
 * Lazily created singleton with no state or behaviour beyond holding the UpdateObserver callback
 * interface, whose methods report success, cancel, failure with an int and a String version, and
 * timeout.
 */
package com.ixtano.gbz.service;

public class UpdateUtil {
    
    private static UpdateUtil mInstance = null;
    
    private UpdateUtil(){
        
    }
    
    public static UpdateUtil getInstance(){
        if ( mInstance == null ){
            mInstance = new UpdateUtil();    
        }
        return mInstance;
    }
    
    public interface UpdateObserver {        
        public void onSucc();      
        public void onCancel();     
        public void onFailed(int oldVer, String newVer);     
        public void onTimeout();         
    };

}
