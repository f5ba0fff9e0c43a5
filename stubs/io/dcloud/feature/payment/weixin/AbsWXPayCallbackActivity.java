// Stand-in for the host's WeChat pay callback page; WeChat's pay service is not rebuilt.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

public abstract class AbsWXPayCallbackActivity extends Activity {}
