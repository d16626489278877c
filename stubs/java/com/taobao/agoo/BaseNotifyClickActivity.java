// Stand-in for the agoo push channel's notification-click activity base.
package com.taobao.agoo;

import android.app.Activity;
import android.content.Intent;

public class BaseNotifyClickActivity extends Activity {
    /** Receives the message of a clicked push notification. */
    public void onMessage(Intent intent) {
    }
}
