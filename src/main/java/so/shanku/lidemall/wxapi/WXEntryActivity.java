/*
 * Inherits all behaviour from the Umeng social library's WXCallbackActivity and adds nothing of
 * its own.
 */
package so.shanku.lidemall.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
