// Stand-in for the agoo push channel's notification-click activity base.
package com.taobao.agoo;

import android.app.Activity;

public class BaseNotifyClickActivity extends Activity {
}
