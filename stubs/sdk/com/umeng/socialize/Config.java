// Stand-in for the Umeng share SDK: its settings. The dialog is held for the share jump; the
// stand-in jumps to no other app, so it is never shown.
package com.umeng.socialize;

import android.app.ProgressDialog;

public class Config {
    public static ProgressDialog dialog;
}
