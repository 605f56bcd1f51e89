package com.welvatro.huashiedu.wxapi;

/**
 * 微信支付结果回到此页，处理同WXEntryActivity
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
