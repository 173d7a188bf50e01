/*
 * Builds home-page topic views from IndexInfo entries. Each entry becomes an image that shows a
 * remote picture when topicUrl is set, or its local imageResource otherwise. Tapping an image
 * opens ProductAdvertisListActivity with the topic name and plate id as extras. getHomeTopicView
 * places the images at absolute coordinates, while getHomeTopicColumnView stacks them in a
 * full-width vertical column. Both return null for a null or empty list, so callers must check
 * before adding the view.
 */
package so.shanku.lidemall.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import aym.view.asyimgview.AsyImgView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import so.shanku.lidemall.activity.ProductAdvertisListActivity;
import so.shanku.lidemall.info.IndexInfo;

public class AutoViewHelper
{
	/** 为专题产生View */
	public static View getHomeTopicView(final Activity activity, ArrayList<IndexInfo> bannerList)
	{
		AbsoluteLayout thisView = null;
		if (bannerList != null && bannerList.size() > 0)
		{
			thisView = new AbsoluteLayout(activity);
			for (int i = 0, len = bannerList.size(); i < len; i++)
			{
				AsyImgView imageView = new AsyImgView(activity);
				// Each entry carries its own pixel box; the casts cut off any fraction, so w 120.9
				// becomes a width of 120.
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams((int) bannerList.get(i).w, (int) bannerList.get(i).h, (int) bannerList.get(i).x, (int) bannerList.get(i).y);
				thisView.addView(imageView, lp);
				final IndexInfo bannerBean = bannerList.get(i);
				// Null and empty URLs both fall through to the local resource.
				if (!"".equals(bannerBean.topicUrl) && bannerBean.topicUrl != null)
				{
					// The local resource also serves as the placeholder while loading and on
					// failure, so the slot is never blank.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.showImageForEmptyUri(bannerBean.imageResource)
							.showImageOnLoading(bannerBean.imageResource)
							.showImageOnFail(bannerBean.imageResource).build();
					ImageLoader.getInstance().displayImage(bannerBean.topicUrl, imageView, options);

				}
				else
				{
					imageView.setImageResource(bannerBean.imageResource);
				}
				// FIT_XY stretches the picture to the exact box given by w and h, whatever its
				// aspect ratio.
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						try
						{
							Intent intent = new Intent(activity, ProductAdvertisListActivity.class);
							// The extras go in under msg1 and msg2, and
							// ProductAdvertisListActivity reads them by those names.
							intent.putExtra("msg1", bannerBean.topicName);
							intent.putExtra("msg2", bannerBean.plateInfoId);
							// An entry with no plate id stays tappable but opens nothing.
							if (bannerBean.plateInfoId != null && !bannerBean.plateInfoId.equals(""))
							{
								activity.startActivity(intent);
							}
						}
						catch (Exception e)
						{
						}
					}
				});
			}
		}
		return thisView;
	}

	/** 获取专题view */
	public static View getHomeTopicColumnView(final Activity activity, ArrayList<IndexInfo> bannerList)
	{
		LinearLayout thisView = null;
		if (bannerList != null && bannerList.size() > 0)
		{
			thisView = new LinearLayout(activity);
			thisView.setOrientation(LinearLayout.VERTICAL);
			for (int i = 0, len = bannerList.size(); i < len; i++)
			{
				AsyImgView imageView = new AsyImgView(activity);
				// Only h is used from each entry; the width always fills the parent and x, y and w
				// are ignored.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) bannerList.get(i).h);
				thisView.addView(imageView, lp);
				final IndexInfo bannerBean = bannerList.get(i);
				if (!"".equals(bannerBean.topicUrl) && bannerBean.topicUrl != null)
				{
					// Loads through the AsyImgView's own setImgUrl rather than ImageLoader, so no
					// placeholder or cache options apply here.
					imageView.setImgUrl(bannerBean.topicUrl);
				}
				else
				{
					imageView.setImageResource(bannerBean.imageResource);
				}
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						try
						{
							Intent intent = new Intent(activity, ProductAdvertisListActivity.class);
							intent.putExtra("msg1", bannerBean.topicName);
							intent.putExtra("msg2", bannerBean.plateInfoId);
							if (bannerBean.plateInfoId != null && !bannerBean.plateInfoId.equals(""))
							{
								activity.startActivity(intent);
							}
						}
						catch (Exception e)
						{
						}
					}
				});
			}
		}
		return thisView;
	}
}
