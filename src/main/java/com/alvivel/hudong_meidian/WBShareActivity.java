/*
 * Empty subclass that takes Umeng's Weibo share callback handling unchanged.
 */
package com.alvivel.hudong_meidian;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity{
}
