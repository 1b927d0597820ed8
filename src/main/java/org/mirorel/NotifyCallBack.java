/*
 * Declares one callback that is handed a String id.
 */
package org.mirorel;

public interface NotifyCallBack {
    /**
     * 通知栏点击事件
     */
    void onNotifyClick(String id);
}
