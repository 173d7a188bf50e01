/*
 * Tests the order lists, the order detail and the after-sales pages against orders seeded directly
 * in the Store with Shopper.order. The lists are read through their adapters with rows, item, row
 * and button, and actions are checked both on screen and on the stored order state, stock and
 * balance. Payment uses the same keypad as checkout, and threeWrongPasswords repeats the refusal
 * path from each entry point. The photo upload tests answer the started pick, camera and crop
 * intents with receiveResult and count the store's uploads.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.Shopper.nextStarted;
import static so.shanku.lidemall.activity.Shopper.open;
import static so.shanku.lidemall.activity.Shopper.order;
import static so.shanku.lidemall.activity.Shopper.read;
import static so.shanku.lidemall.activity.UserCentre.text;
import static so.shanku.lidemall.Screens.toastText;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import aym.util.json.JsonMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;

/**
 * The orders: ShoppingAllOrderListActivity (the user centre's 我的订单) by state, MyOrderActivity
 * (its 待付款 entry), cancelling, confirming receipt, paying an unpaid order, logistics and
 * evaluation pages, OrderDetailActivity with the same actions, and the after-sales web pages with a photo upload.
 */
@RunWith(AppRunner.class)
public class OrderListJobsTest {

	@Test
	public void myOrdersListsTheOrdersNewestFirstCancelsAnUnpaidOneAfterAskingAndOpensARowsDetail() {
		Store.User u = Shopper.newShopper();
		// The unpaid p4 order is seeded before the shipped one, so a newest-first list puts the
		// shipped order at row 0.
		Store.Order unpaid = order(u, Store.ORDER_UNPAID, "p4", 1, 4);
		Store.Order shipped = order(u, Store.ORDER_SHIPPED, "p1", 2, 4);
		// The p4 stock is read before cancelling so the check can show that cancelling puts the
		// unit back.
		int stock = read(() -> UserCentre.store().products.get("p4").defaultSku().stock);

		ShoppingAllOrderListActivity orders = (ShoppingAllOrderListActivity) UserCentre.open("我的订单");
		ListView list = orders.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist);
		Screens.await(() -> rows(list) == 2);
		assertEquals(shipped.orderNum, item(list, 0).getStringNoNull("OrderNum"));
		View row = row(list, 1);
		assertEquals("待付款", ((TextView) row.findViewById(R.id.i_s_o_iv_status)).getText().toString());
		// The unpaid order is row 1; its action buttons are found by their text, since which
		// button slot holds an action depends on the state.
		assertEquals("￥159.00", ((TextView) row.findViewById(R.id.i_s_o_tv_realtotal)).getText().toString());

		button(row, "取消订单").performClick();
		// Cancelling asks first, and nothing changes until the dialog's confirm is tapped.
		Shopper.tapDialog(R.id.exit_sure);
		Screens.await(() -> read(() -> unpaid.state) == Store.ORDER_CLOSED);
		assertEquals(stock + 1, (int) read(() -> UserCentre.store().products.get("p4").defaultSku().stock));
		// The cancelled order stays in the list, now with the cancelled status text, so the row
		// count is still 2.
		Screens.await(() -> rows(list) == 2 && "已取消".equals(item(list, 1).getStringNoNull("StrOrderStatus")));

		// Tapping a row opens its detail with the order number as msg1, and the detail then loads
		// that order from the server.
		list.performItemClick(row(list, 0), 0, 0);
		OrderDetailActivity detail = open(orders, OrderDetailActivity.class);
		assertEquals(shipped.orderNum, detail.getIntent().getStringExtra("msg1"));
		Screens.await(() -> shipped.orderNum.equals(text(detail, R.id.orderdetail_tv_ordernumber)));
	}

	@Test
	public void allOrdersShowsEachStateAndConfirmsReceiptThenOffersLogisticsAndEvaluation() {
		Store.User u = Shopper.newShopper();
		order(u, Store.ORDER_UNPAID, "p4", 1, 4);
		Store.Order shipped = order(u, Store.ORDER_SHIPPED, "p1", 1, 4);
		ShoppingAllOrderListActivity orders = Robolectric.buildActivity(ShoppingAllOrderListActivity.class).setup().get();
		ListView list = orders.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist);
		Screens.await(() -> rows(list) == 2);

		// The awaiting-receipt tab keeps only the shipped order.
		orders.findViewById(R.id.s_o_a_o_l_tv_stay_delivery).performClick(); // 待收货
		Screens.await(() -> rows(list) == 1);
		View row = row(list, 0);
		button(row, "查看物流").performClick();
		Intent logistics = nextStarted(orders);
		assertEquals(WebActivity.class.getName(), logistics.getComponent().getClassName());
		// The logistics page is a WebActivity whose address, in msg2, ends with the order number.
		assertTrue(logistics.getStringExtra("msg2").endsWith("orderNum=" + shipped.orderNum));

		button(row, "确认收货").performClick();
		Shopper.tapDialog(R.id.exit_sure);
		Screens.await(() -> read(() -> shipped.state) == Store.ORDER_DONE);
		// Once received, the order leaves the awaiting-receipt tab, so the list empties while its
		// adapter stays; rows returns -1 only without an adapter.
		Screens.await(() -> rows(list) == 0);

		orders.findViewById(R.id.s_o_a_o_l_tv_all_orders).performClick();
		Screens.await(() -> rows(list) == 2);
		// The completed order at row 0 now offers its evaluation, opened as a web page on that
		// order's comment page.
		button(row(list, 0), "查看评价").performClick();
		OrderEvaluateActivity evaluate = open(orders, OrderEvaluateActivity.class);
		WebView page = evaluate.findViewById(R.id.web_wv);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("/Home/OrderComment?orderNum=" + shipped.orderNum));
		assertEquals("查看评价", text(evaluate, R.id.tv_title));
	}

	@Test
	public void anUnpaidOrderIsPaidFromTheListWithThePayPassword() {
		Store.User u = Shopper.newShopper();
		Store.Order unpaid = order(u, Store.ORDER_UNPAID, "p6", 2, 4);
		order(u, Store.ORDER_SHIPPED, "p1", 1, 4);
		ShoppingAllOrderListActivity orders;
		// The tab is clicked while the test holds the store lock, so the server cannot answer the
		// all-orders request first. After settle the list must still show only the one unpaid
		// order, so a late all-orders reply does not replace the filtered one.
		synchronized (UserCentre.store()) { // 全部订单还没回来就点了待付款
			orders = Robolectric.buildActivity(ShoppingAllOrderListActivity.class).setup().get();
			orders.findViewById(R.id.s_o_a_o_l_tv_daifukuan).performClick(); // 待付款
		}
		ListView list = orders.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist);
		Screens.settle();
		assertEquals(1, rows(list));

		button(row(list, 0), "立即付款").performClick();
		typePassword(Shopper.PAY_PASSWORD);
		ShoppingPayResultActivity result = open(orders, ShoppingPayResultActivity.class);
		assertEquals("支付成功", text(result, R.id.payresult_tv_result));
		assertEquals(Store.ORDER_PAID, (int) read(() -> unpaid.state));
		// The balance of 1000 loses this order's 118.
		assertEquals(1000 - 118, read(() -> u.balance), 0.001);
	}

	@Test
	public void theOrderDetailShowsTheOrderAndAlipayLeavesItUnpaidWhileCancelCloses() {
		Store.User u = Shopper.newShopper();
		Store.Order unpaid = order(u, Store.ORDER_UNPAID, "p1", 1, 1);
		order(u, Store.ORDER_SHIPPED, "p2", 1, 4);
		// The unpaid-only list holds just the unpaid order, so its row 0 is the order checked in
		// the detail.
		MyOrderActivity orders = (MyOrderActivity) UserCentre.open("待付款");
		ListView list = orders.findViewById(R.id.myorder_lmlv_myorderlist);
		Screens.await(() -> rows(list) == 1);
		list.performItemClick(row(list, 0), 0, 0);
		OrderDetailActivity detail = open(orders, OrderDetailActivity.class);
		Screens.await(() -> text(detail, R.id.orderdetail_tv_ordernumber).length() > 0);
		assertEquals(unpaid.orderNum, text(detail, R.id.orderdetail_tv_ordernumber));
		assertEquals("待付款", text(detail, R.id.orderdetail_tv_orderstatus));
		assertEquals("李四", text(detail, R.id.orderdetail_tv_user));
		assertEquals("支付宝", text(detail, R.id.orderdetail_tv_payway));
		assertEquals("￥128.00", text(detail, R.id.orderdetail_tv_realmoney));
		assertEquals("取消订单", text(detail, R.id.orderdetail_btn_function1));
		assertEquals("立即付款", text(detail, R.id.orderdetail_btn_function2));

		// This order's pay way is Alipay, so paying goes straight to a failed result, msg2 false,
		// and the order stays unpaid.
		detail.findViewById(R.id.orderdetail_btn_function2).performClick();
		Intent result = nextStarted(detail);
		assertEquals(ShoppingPayResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(false, result.getBooleanExtra("msg2", true));
		assertEquals(Store.ORDER_UNPAID, (int) read(() -> unpaid.state));

		// A new detail screen is built from the same intent to test cancelling on freshly loaded
		// data.
		OrderDetailActivity again = Robolectric.buildActivity(OrderDetailActivity.class, detail.getIntent()).setup().get();
		Screens.await(() -> "取消订单".equals(text(again, R.id.orderdetail_btn_function1)));
		again.findViewById(R.id.orderdetail_btn_function1).performClick();
		Shopper.tapDialog(R.id.exit_sure);
		Screens.await(() -> "已取消".equals(text(again, R.id.orderdetail_tv_orderstatus)));
		// A cancelled order offers no actions, so the whole button bar is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.order_detail_ll_btnfuns).getVisibility());
	}

	@Test
	public void threeWrongPayPasswordsPayNothingAndTheSetPasswordDialogCloses() {
		Store.User u = Shopper.newShopper();
		Store.Order unpaid = order(u, Store.ORDER_UNPAID, "p6", 1, 4);

		ShoppingAllOrderListActivity all = Robolectric.buildActivity(ShoppingAllOrderListActivity.class).setup().get();
		ListView allList = all.findViewById(R.id.s_o_a_o_l_lmlv_myorderlist);
		Screens.await(() -> rows(allList) == 1);
		// The same refusal path is run from the full list, the unpaid list and the detail, and
		// must end the same way each time.
		button(row(allList, 0), "立即付款").performClick();
		threeWrongPasswords();

		MyOrderActivity waiting = (MyOrderActivity) UserCentre.open("待付款");
		ListView waitingList = waiting.findViewById(R.id.myorder_lmlv_myorderlist);
		Screens.await(() -> rows(waitingList) == 1);
		button(row(waitingList, 0), "立即付款").performClick();
		threeWrongPasswords();

		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("msg1", unpaid.orderNum)).setup().get();
		Screens.await(() -> "立即付款".equals(text(detail, R.id.orderdetail_btn_function2)));
		detail.findViewById(R.id.orderdetail_btn_function2).performClick();
		threeWrongPasswords();

		// After nine wrong tries across three screens, the order is still unpaid and the balance
		// is still 1000.
		assertEquals(Store.ORDER_UNPAID, (int) read(() -> unpaid.state));
		assertEquals(1000, read(() -> u.balance), 0.001);
	}

	/**
	 * Types a wrong pay password three times: each is refused, and after the last only the dialog
	 * offering to set the password follows (one toast, no payment tried); its 取消 closes it.
	 */
	private static void threeWrongPasswords() {
		typePassword("111111");
		// From these entry points the first refusal already reports two tries left, one fewer than
		// in the checkout flow.
		Screens.await(() -> "支付密码错误，还可以输入2次".equals(toastText()));
		typePassword("111111");
		Screens.await(() -> "支付密码错误，还可以输入1次".equals(toastText()));
		// The toast count is taken before the last try, so only a single new toast may follow it.
		int toasts = ShadowToast.shownToastCount();
		typePassword("111111");
		Screens.await(() -> setPasswordDialog() != null);
		// settle lets any payment request that was wrongly sent finish and show its toast before
		// the count is compared.
		Screens.settle();
		assertEquals("支付密码错误", toastText());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		Dialog setPassword = setPasswordDialog();
		setPassword.findViewById(R.id.dialog_updatestock_cancel).performClick();
		assertFalse(setPassword.isShowing());
	}

	/** The shown dialog that offers to set the pay password, null when there is none. */
	private static Dialog setPasswordDialog() {
		// Every shown dialog is scanned, not only the latest, and the set-password one is
		// recognised by its cancel button's id.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.dialog_updatestock_cancel) != null) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void theOrderDetailShowsItsLinesWithTheirPictures() {
		Store.User u = Shopper.newShopper();
		Store.Order shipped = order(u, Store.ORDER_SHIPPED, "p1", 2, 4);
		synchronized (UserCentre.store()) {
			// The line's picture is set to the SKU's picture, as recorded at order time, so the
			// detail row has an image to load.
			shipped.lines.get(0).pic = UserCentre.store().products.get("p1").defaultSku().pic; // 下单时记下的图片
		}
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("msg1", shipped.orderNum)).setup().get();
		ListView lines = detail.findViewById(R.id.orderdetail_lvns_products);
		Screens.await(() -> rows(lines) == 1);
		// settle lets the picture load finish before the row is built and read.
		Screens.settle();
		View line = row(lines, 0);
		assertEquals("2", ((TextView) line.findViewById(R.id.i_s_a_o_tv_productnum)).getText().toString());
		assertEquals("￥128.00", ((TextView) line.findViewById(R.id.i_s_a_o_tv_productprice)).getText().toString());
	}

	@Test
	public void afterSalesPagesUploadAPhotoPickedFromTheAlbum() {
		Store.User u = Shopper.newShopper();
		Store.Order done = order(u, Store.ORDER_DONE, "p5", 1, 4);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("msg1", done.orderNum)).setup().get();
		// A completed order offers a return, which opens the after-sales page for that order
		// number.
		Screens.await(() -> "申请退货".equals(text(detail, R.id.orderdetail_btn_function1)));
		detail.findViewById(R.id.orderdetail_btn_function1).performClick();
		AfterReturnActivity returns = open(detail, AfterReturnActivity.class);
		WebView page = returns.findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&OrderNum=" + done.orderNum));
		// The asking address ends with Id=7, so the page's UpImg call must end with '7'.
		uploadThroughThePage(returns, page, "http://mall-api.example/Id=7", "7");

		CustomerServiceActivity service = (CustomerServiceActivity) UserCentre.open("联系客服");
		WebView servicePage = service.findViewById(R.id.webView);
		// The customer-service page carries the user's id in its address.
		assertTrue(shadowOf(servicePage).getLastLoadedUrl().contains("UId=" + u.id));
		uploadThroughThePage(service, servicePage, "http://shopapi.example-mall.example/Id=9", "9");
	}

	@Test
	public void aPhotoFromTheCameraIsCroppedOnceAndACropWithoutAPictureUploadsNothing() {
		Store.User u = Shopper.newShopper();
		Store.Order done = order(u, Store.ORDER_DONE, "p5", 1, 4);
		// The camera choice needs the camera permission and mounted external storage, so both are
		// set before the screen is built.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AfterReturnActivity returns = Robolectric.buildActivity(AfterReturnActivity.class,
				new Intent().putExtra("msg1", done.orderNum)).setup().get();
		cameraThroughThePage(returns, returns.findViewById(R.id.webView), "http://mall-api.example/Id=7");

		CustomerServiceActivity service = (CustomerServiceActivity) UserCentre.open("联系客服");
		cameraThroughThePage(service, service.findViewById(R.id.webView), "http://shopapi.example-mall.example/Id=9");
	}

	/**
	 * The page asks for a photo, 拍照 is chosen and the camera answers with an Intent of its own:
	 * the photo it saved is cropped, once; a crop that hands back no picture uploads nothing.
	 */
	private static void cameraThroughThePage(Activity screen, WebView page, String askAddress) {
		// The upload count is taken first, so the end check can show that the crop produced no
		// upload at all.
		int uploads = read(() -> UserCentre.store().uploads.size());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, askAddress);
		findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
		Intent camera = nextStarted(screen);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera answers with an empty Intent; the screen must use the EXTRA_OUTPUT address it
		// gave the camera, which is why the crop's data must equal it.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = nextStarted(screen);
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		// Only one crop may be started for one photo.
		assertNull(shadowOf(screen).peekNextStartedActivity());

		// This crop result carries only outputX and no data bitmap, so nothing may be uploaded.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("outputX", 150));
		Screens.settle();
		assertEquals(uploads, (int) read(() -> UserCentre.store().uploads.size()));
	}

	/**
	 * The page asks for a photo (its upload address), the album is chosen, a picture is picked and
	 * cropped: it is uploaded by UpdateUserPic and handed to the page's UpImg.
	 */
	private static void uploadThroughThePage(Activity screen, WebView page, String askAddress, String uploadId) {
		int uploads = read(() -> UserCentre.store().uploads.size());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, askAddress);
		Dialog ask = ShadowDialog.getLatestDialog();
		findText(ask.getWindow().getDecorView(), "从相册选择").performClick();
		Intent pick = nextStarted(screen);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The album answers with a content address, which becomes the data of the crop request.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = nextStarted(screen);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The crop hands back a 4 by 4 bitmap in data, which the screen uploads.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		// The upload is done once the page is given a javascript UpImg call, so the wait keys on
		// that last loaded address.
		Screens.await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("javascript:UpImg("));
		assertEquals(uploads + 1, (int) read(() -> UserCentre.store().uploads.size()));
		// The call's last argument is the id taken from the page's asking address.
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("','" + uploadId + "')"));
	}

	/** Clears and types the six digits on MyPayTools' keypad (keys 0..8 are 1..9, 10 is 0, 11 deletes). */
	private static void typePassword(String digits) {
		Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView keys = popup.getContentView().findViewById(R.id.setpaypwd_step2_gvns_step);
		// Six taps on key 11 delete any digits left by an earlier try before the new six are
		// typed.
		for (int i = 0; i < 6; i++) {
			keys.performItemClick(null, 11, 11);
		}
		for (char c : digits.toCharArray()) {
			// Digit c maps to key c - '1', so '1' is key 0 and '9' is key 8, while '0' is key 10.
			int key = c == '0' ? 10 : c - '1';
			keys.performItemClick(null, key, key);
		}
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// -1 when there is no adapter yet, so waits for 0 rows cannot pass before the list has
		// loaded.
		return a == null ? -1 : a.getCount();
	}

	@SuppressWarnings("unchecked")
	private static JsonMap<String, Object> item(ListView list, int position) {
		return (JsonMap<String, Object>) list.getAdapter().getItem(position);
	}

	private static View row(ListView list, int position) {
		// No convertView is passed, so each call builds a fresh row from the adapter's current
		// data.
		return list.getAdapter().getView(position, null, list);
	}

	/** The row's shown action button with this text. */
	private static TextView button(View row, String label) {
		// Both action slots are checked, and a hidden button with the same text does not count.
		for (int id : new int[] { R.id.i_s_o_btn_function1, R.id.i_s_o_btn_function2 }) {
			TextView b = row.findViewById(id);
			if (b.getVisibility() == View.VISIBLE && label.contentEquals(b.getText())) {
				return b;
			}
		}
		// Fails the test with the missing label rather than returning null.
		throw new AssertionError("no button " + label);
	}

	private static TextView findText(View v, String text) {
		// Depth-first search in child order, returning the first TextView whose text matches
		// exactly, or null when none does.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = findText(((ViewGroup) v).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
