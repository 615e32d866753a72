/*
 * Sends a text message through the default SmsManager.
 */
package com.syretro.webapp.until;

import android.content.Context;
import android.telephony.SmsManager;

public class SendMsg {

    public SendMsg(Context context) {
    }

    /**
     * 发送短信，长短信分条发送；号码无效时抛出 IllegalArgumentException
     */
    public void sendSMS(String tel, String msg) {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits long text into parts that each fit one SMS. No sent or delivery
        // intents are passed, so no result is reported back.
        smsManager.sendMultipartTextMessage(tel, null, smsManager.divideMessage(msg), null, null);
    }
}
