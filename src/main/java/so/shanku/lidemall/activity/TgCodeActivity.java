/*
 * Shows the user's avatar, nickname and a code image, all taken from the launching intent's extras
 * msg1 to msg3. A share button opens a popup that shares a registration link ending in the invite
 * number from msg4. Each popup item calls the application's goShare with the same link, title and
 * content strings and a different channel value. The window is dimmed while the popup shows and
 * restored when it is dismissed.
 */
package so.shanku.lidemall.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.R;
import so.shanku.lidemall.view.MyImageView;
import so.shanku.lidemall.view.SharePopWindows;

public class TgCodeActivity extends AymActivity {
    String userNickname = "";
    private SharePopWindows sharePop;
    String userPicUrl;
    @ViewInject(id = R.id.tgcode_iv_codeimg)
    private ImageView tgcode_iv_codeimg;
    @ViewInject(id = R.id.tgcode_myiv_icon)
    private MyImageView tgcode_myiv_icon;
    @ViewInject(id = R.id.tgcode_tv_nickname)
    private TextView tgcode_tv_nickname;
    @ViewInject(id = R.id.tgcode_tv_share, click = "Share")
    private TextView tgcode_tv_share;
    /**
     * Channel value passed to goShare for the myqq item. The other items pass 0, 1 and 4 directly.
     */
    private static final int QQ = 3;
    private String InviteNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tg_code);
        initActivityTitle(getResources()
                .getString(R.string.title_activity_tg_code), true);
        userPicUrl = getIntent().getStringExtra("msg1");
        userNickname = getIntent().getStringExtra("msg2");
        InviteNumber = getIntent().getStringExtra("msg4");
        tgcode_myiv_icon.setImgUrl(userPicUrl);
        tgcode_tv_nickname.setText("我是" + userNickname);
        // The code image loads only when msg3 is not empty. NO_CACHE and NO_STORE make Picasso
        // neither read nor keep it in the memory cache, and the placeholder also serves as the
        // error image.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("msg3"))) {
            Picasso.with(this)
                    .load(getIntent().getStringExtra("msg3"))
                    .placeholder(R.drawable.img_def_product)
                    .error(R.drawable.img_def_product)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .priority(Picasso.Priority.HIGH).into(tgcode_iv_codeimg);
        }

    }

    public void Share(View view) {
        // A new popup is created on each tap, and itemsOnClick dismisses it.
        sharePop = new SharePopWindows(this,
                itemsOnClick);
        sharePop.showAtLocation(
                getLayoutInflater()
                        .inflate(R.layout.activity_myproductinfo, null),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the window here. The dismiss listener below undoes this, so each way of closing the
        // popup restores the window.
        setWindowAlpa(true);
        sharePop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpa(false);
            }
        });

    }

    /**
     * for 分享方法选择框
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing first fires onDismiss, which restores the window before sharing starts.
            sharePop.dismiss();
            String linkUrl = "http://shopapi.example/Regist.aspx?InviteNumber="
                    + InviteNumber;
            String content = getResources().getString(R.string.app_name);
            String sharetitle = getResources().getString(R.string.share_content);
            switch (v.getId()) {
                // The wechat, myqq and sina items pass the app name before the share text. The
                // circle item passes them the other way round.
                case R.id.productinfo_ppw_share_ll_wechat:
                    getMyApplication().goShare(TgCodeActivity.this, content, sharetitle,
                            linkUrl, 1, "", 0);
                    break;
                case R.id.productinfo_ppw_share_ll_circle:
                    getMyApplication().goShare(TgCodeActivity.this, sharetitle, content,
                            linkUrl, 1, "", 1);
                    break;
                case R.id.productinfo_ppw_share_ll_myqq:
                    getMyApplication().goShare(TgCodeActivity.this, content, sharetitle, linkUrl, 1, "",
                            QQ);
                    break;
                case R.id.productinfo_ppw_share_ll_sina:
                    getMyApplication().goShare(TgCodeActivity.this, content, sharetitle, linkUrl, 1, "",
                            4);
                    break;
                default:
                    break;
            }
        }
    };
}
