/*
 * Shows a two-tab screen where tapping either header label or swiping the pager switches between
 * two fragments, and the page-change listener restyles the labels so the selected one is
 * highlighted red. On creation the pager is built, the listener attached, and one POST request is
 * sent for the current user's counts. The asynchronous callback writes the "Count" and "TwoCount"
 * fields of the first returned record into the two labels. Clicks and swipes both go through the
 * pager, so the listener is the one place that changes label styling.
 */
package so.shanku.lidemall.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import so.shanku.lidemall.AymActivity;
import so.shanku.lidemall.Fragment.MyTalkAFragment;
import so.shanku.lidemall.Fragment.MyTalkBFragment;
import so.shanku.lidemall.R;
import so.shanku.lidemall.adapter.ViewPagerAdapter;
import so.shanku.lidemall.util.getdata.LoginUtil;
import so.shanku.utilslibrary.httputils.GetDataUtil;
import so.shanku.utilslibrary.httputils.SingletEntity;

public class MyFansActivity extends AymActivity {
	@ViewInject(id = R.id.mytalk_ll)
	private LinearLayout mytalk_ll;

	/**
	 * Both labels route to talkUClick, which tells them apart by view id.
	 */
	@ViewInject(click = "talkUClick", id = R.id.mytalk_tv_classA)
	private TextView mytalk_tv_classA;
	@ViewInject(click = "talkUClick", id = R.id.mytalk_tv_classB)
	private TextView mytalk_tv_classB;

	@ViewInject(id = R.id.mytalk_type_viewpager)
	private ViewPager vpMain;

	private List<Fragment> FragmentList;
	private ViewPagerAdapter adapter;

	/**
	 * 1 for the first tab, 2 for the second; set by talkUClick.
	 */
	private int type = 1;

	private TextView tv_current;

	/**
	 * Tag sent with the request and checked in the callback to decide how the response is handled.
	 */
	private final static int WHAT_DEFAULT = 0x01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_fans);
		initActivityTitle(getResources().getString(R.string.title_activity_my_talk_u), true);
		this.setAdapter2ViewPager();
		// Label styling is done only in this listener, which runs for swipes and also for
		// setCurrentItem calls from label clicks.
		this.vpMain.setOnPageChangeListener(onPageChangeListener);
		getData_fansCount();
	}

	private void setAdapter2ViewPager() {
		this.FragmentList = new ArrayList<Fragment>();

		// List order matters: index 0 and 1 are the positions talkUClick selects and
		// onPageSelected styles.
		this.FragmentList.add(new MyTalkAFragment());
		this.FragmentList.add(new MyTalkBFragment());

		this.adapter = new ViewPagerAdapter(getSupportFragmentManager(), FragmentList);
		this.vpMain.setAdapter(this.adapter);
		// Keeps one page on each side alive, so with two pages neither fragment is torn down when
		// switching.
		this.vpMain.setOffscreenPageLimit(1);
	}

	public void talkUClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.mytalk_tv_classA:
			// tv_current and type change only when a different label is tapped; the page is
			// selected either way.
			if (!v.equals(tv_current)) {
				tv_current = mytalk_tv_classA;
				type = 1;
			}

			this.vpMain.setCurrentItem(0);
			break;
		case R.id.mytalk_tv_classB:
			if (!v.equals(tv_current)) {
				tv_current = mytalk_tv_classB;
				type = 2;
			}

			this.vpMain.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Both labels are reset to gray with black text first, so only the selected one ends
			// up red.
			mytalk_tv_classA.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
			mytalk_tv_classA.setTextColor(getResources().getColor(R.color.TextColorBlack));
			mytalk_tv_classB.setBackgroundResource(R.drawable.layer_list_comment_bg_gray);
			mytalk_tv_classB.setTextColor(getResources().getColor(R.color.TextColorBlack));
			switch (position) {

			case 0:

				mytalk_tv_classA.setTextColor(getResources().getColor(R.color.AppMainColor));
				mytalk_tv_classA.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
				break;
			case 1:
				mytalk_tv_classB.setTextColor(getResources().getColor(R.color.AppMainColor));
				mytalk_tv_classB.setBackgroundResource(R.drawable.layer_list_comment_bg_red);
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	private void getData_fansCount() {
		// Dismissed at the start of the callback, whatever the outcome.
		loadingToast.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", LoginUtil.getUserId(MyFansActivity.this));
		GetDataUtil getDataUtil = new GetDataUtil(callBackResult);
		getDataUtil.doPostMap("/UserWebService.asmx/GetUserFansListCountByUserId", "data", params, WHAT_DEFAULT);
	}

	public GetDataUtil.ICallBackResult callBackResult = new GetDataUtil.ICallBackResult() {
		@Override
		public void resultReturn(int flag, Object tag, SingletEntity entity) {
			loadingToast.dismiss();
			// Labels are updated only on a success flag with code "0"; ACTION_ERR shows a network
			// error toast, and any other flag does nothing beyond dismissing the toast.
			if (flag == ACTION_SUCCESS) {
				Integer what = (Integer) tag;

				String code = entity.getCode();
				String msg = entity.getMsg();

				if ("0".equals(code)) {
					if (what == WHAT_DEFAULT) {
						List<JsonMap<String, Object>> list_jsonMap = JsonParseHelper.getList_JsonMap(entity.getInfo());

						// A null or empty list leaves the label text unchanged; for example, a
						// Count of "5" makes the first label read its string followed by "（5）".
						if (list_jsonMap != null && list_jsonMap.size() > 0) {
							mytalk_tv_classA.setText(getResources().getString(R.string.my_talk_u_classA) + "（" + list_jsonMap.get(0).getStringNoNull("Count") + "）");
							mytalk_tv_classB.setText(getResources().getString(R.string.my_talk_u_classB) + "（" + list_jsonMap.get(0).getStringNoNull("TwoCount") + "）");
						}
					}
				}

			} else if (flag == ACTION_ERR) {
				toast.showToast(getString(R.string.neterror));
			}
		}
	};
}
