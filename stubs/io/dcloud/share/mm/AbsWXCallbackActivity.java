// Stand-in for the host's WeChat share/sign-in callback page; WeChat's services are not rebuilt.
package io.dcloud.share.mm;

import android.app.Activity;

public abstract class AbsWXCallbackActivity extends Activity {}
