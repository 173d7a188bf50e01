package so.shanku.lidemall.activity;

/**
 * 广告、签到等公共网页：msg1 标题，msg2 网址
 */
public class PublicWebViewActivity extends WebActivity {
}
