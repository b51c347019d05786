package com.ixtano.gbz.data;

/**
 * Receives a startup scan's progress: scanStart, one scanOneItem per item, then scanEnd.
 */
public interface StartupListDataObserver {
    public void scanOneItem(StartupItem pinfo);
    public void scanCancel();
    public void scanEnd();
    public void scanStart();
}
