package com.pridavio.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

// 自定义的wxapi包名必须是项目包名的子包，微信回调页面类名必须是WXPayEntryActivity
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {}
