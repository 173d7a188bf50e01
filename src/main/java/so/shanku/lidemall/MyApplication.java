/*
 * Process-wide state shared by the screens: the MainActivity reference, the cart badge count, the
 * guest and logged-in cart lists, the current search key, screen sizes and the student discount
 * factor. onCreate initialises the ImageLoader singleton once per process, before any screen loads
 * images through it. goShare hands text to the system share chooser.
 */
package so.shanku.lidemall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import aym.util.json.JsonMap;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用：主界面、购物车数量、未登录时保存在手机上的购物车、搜索关键字、屏幕尺寸、学生折扣
 */
public class MyApplication extends Application {

	private MainActivity main;
	/** 购物车商品数量（底部标签上的角标） */
	private int shoppingNumber;
	/** 未登录时加入的购物车商品 */
	private final List<JsonMap<String, Object>> shoppingCartNoUser = new ArrayList<JsonMap<String, Object>>();
	/** 登录用户的购物车商品 */
	private final List<JsonMap<String, Object>> shoppingCartHasUser = new ArrayList<JsonMap<String, Object>>();
	private String searchKey;
	private int widthdp, hightdp, widthpx, hightpx;
	/**
	 * A multiplier that starts at 1.0, meaning no discount until it is set.
	 */
	private double studentdiscount = 1.0;

	@Override
	public void onCreate() {
		super.onCreate();
		// 广告图片加载器（AutoViewHelper）
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public MainActivity getMain() {
		return main;
	}

	public void setMain(MainActivity main) {
		this.main = main;
	}

	public int getShoppingNumber() {
		return shoppingNumber;
	}

	public void setShoppingNumber(int shoppingNumber) {
		this.shoppingNumber = shoppingNumber;
	}

	/** 登录用户购物车数量 */
	public void setShoppingCarNum(int num) {
		// setShoppingCarNum, setShoppingCarNumunlogin and setShoppingcartnumber all store num into
		// the same shoppingNumber.
		setShoppingNumber(num);
	}

	/** 未登录时购物车数量 */
	public void setShoppingCarNumunlogin(int num) {
		setShoppingNumber(num);
	}

	public void setShoppingcartnumber(int num) {
		setShoppingNumber(num);
	}

	/** 未登录购物车中的商品件数 */
	public int getShoppingCatrProCount() {
		// Sums each item's Amount and counts a missing Amount as 0. For example, items with Amount
		// 2 and 3 give 5, and an empty cart gives 0.
		int count = 0;
		for (JsonMap<String, Object> jm : shoppingCartNoUser) {
			count += jm.getInt("Amount", 0);
		}
		return count;
	}

	public List<JsonMap<String, Object>> getShoppingCartNoUser() {
		// Returns the live list, so changes made by one caller are seen by every screen.
		return shoppingCartNoUser;
	}

	public void addShoppingCartNoUser(JsonMap<String, Object> product) {
		shoppingCartNoUser.add(product);
	}

	public List<JsonMap<String, Object>> getShoppingCartHasUser() {
		return shoppingCartHasUser;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public int getWidthdp() {
		return widthdp;
	}

	public void setWidthdp(int widthdp) {
		this.widthdp = widthdp;
	}

	public void setHightdp(int hightdp) {
		this.hightdp = hightdp;
	}

	public int getWidthpx() {
		return widthpx;
	}

	public void setWidthpx(int widthpx) {
		this.widthpx = widthpx;
	}

	public void setHightpx(int hightpx) {
		this.hightpx = hightpx;
	}

	public double getStudentdiscount() {
		return studentdiscount;
	}

	public void setStudentdiscount(double studentdiscount) {
		this.studentdiscount = studentdiscount;
	}

	/**
	 * 分享：交给系统的分享面板（各平台的分享SDK不在此重建）
	 */
	public void goShare(Activity activity, String content, String title, String url, int type,
			String imgUrl, int platform) {
		// type, imgUrl and platform are not used. The shared text is content, a space and url, and
		// title serves as both the subject and the chooser title.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content + " " + url);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
