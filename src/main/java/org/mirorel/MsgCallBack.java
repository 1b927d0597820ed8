/*
 * Declares a single callback that receives a String value.
 */
package org.mirorel;

public interface MsgCallBack {
   void onMsgResvice(String value);

}
