/* Stand-in for Umeng share 6.x's WBShareCallBackActivity (library not served by Maven Central): the Sina
 * Weibo share-callback activity the app subclasses; the stand-in share has no Weibo client to call it back. */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
