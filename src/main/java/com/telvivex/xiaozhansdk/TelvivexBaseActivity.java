package com.telvivex.xiaozhansdk;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's screens: each draws its own title bar (the manifest's themes have none).
 */
public class TelvivexBaseActivity extends FragmentActivity {
}
