/* Stand-in for Umeng share 6.x's SHARE_MEDIA (library not served by Maven Central): the share platforms the app offers. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, QQ, QZONE
}
