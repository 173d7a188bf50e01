/*
 * Runs the address screens against the local server. ShoppingUserRecipientActivity lists
 * addresses, sets the default and deletes after a dialog. MyAddressEditActivity adds and edits
 * addresses, using the province, city and district popup, and refuses incomplete or wrong fields.
 * Each test starts from a fresh shopper with one stored address and opens the list from the safe
 * centre or from the order screen. Results go back to the list through Shopper.giveResult, and the
 * Store is checked with Shopper.read.
 */
package so.shanku.lidemall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static so.shanku.lidemall.activity.Shopper.giveResult;
import static so.shanku.lidemall.activity.Shopper.open;
import static so.shanku.lidemall.activity.Shopper.read;
import static so.shanku.lidemall.activity.UserCentre.text;
import static so.shanku.lidemall.Screens.toastText;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import shopserver.Store;
import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;

/**
 * The addresses: ShoppingUserRecipientActivity (from the safety centre, and from the order to
 * confirm) with setting the default and deleting, MyAddressEditActivity adding with the province,
 * city and district pickers and editing, and the fields it refuses.
 */
@RunWith(AppRunner.class)
public class AddressJobsTest {

	@Test
	public void theSafetyCentreListsTheAddressesSetsTheDefaultAndDeletesAfterAsking() {
		Store.User u = Shopper.newShopper();
		Store.Address first = u.addresses.get(0);
		// Region ids 32, 3201 and 320102 must exist in the Store's regions, since the helper takes
		// their names from there; the row below shows them joined as 江苏省南京市玄武区.
		Store.Address second = address(u, "王五", "32", "3201", "320102", "中山路1号");
		ShoppingUserRecipientActivity list = addressList();
		ListView rows = list.findViewById(R.id.s_u_r_lmlv_recipient_list);
		Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		// Row 1 is the address added here, after the shopper's first one.
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals("江苏省南京市玄武区中山路1号", rowText(row, R.id.i_s_u_r_i_tv_recipient_address));

		row.findViewById(R.id.address_tv_text_isdefault).performClick();
		// The default flag moves: the tapped address gains it and the old one loses it.
		Screens.await(() -> read(() -> second.isDefault));
		assertFalse(read(() -> first.isDefault));

		rows.getAdapter().getView(0, null, rows).findViewById(R.id.address_tv_shanchu).performClick();
		// Cancelling the dialog deletes nothing, so both addresses are still stored.
		Shopper.tapDialog(R.id.exit_cancel);
		assertEquals(2, (int) read(() -> u.addresses.size()));
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.address_tv_shanchu).performClick();
		Shopper.tapDialog(R.id.exit_sure);
		Screens.await(() -> read(() -> u.addresses.size()) == 1);
		Screens.await(() -> rows.getAdapter().getCount() == 1);
		// The first row was deleted, so the remaining row is the address added in this test.
		assertEquals("王五", rowText(rows.getAdapter().getView(0, null, rows), R.id.i_s_u_r_i_tv_recipient_name));
	}

	@Test
	public void aNewAddressIsPickedByProvinceCityAndDistrictAndEmptyOrWrongFieldsAreRefused() {
		Store.User u = Shopper.newShopper();
		ShoppingUserRecipientActivity list = addressList();
		list.findViewById(R.id.s_u_r_lmlv_recipient_btnadd).performClick();
		MyAddressEditActivity edit = open(list, MyAddressEditActivity.class);
		assertEquals("新增收货地址", text(edit, R.id.tv_title));

		edit.findViewById(R.id.u_n_a_ib_config).performClick();
		// Saving with every field empty is refused with a toast and no request.
		assertEquals("请完整填写收货信息", toastText());

		edit.findViewById(R.id.editaddress_rl_selectarea).performClick();
		PopupWindow area = popup();
		pick(area, R.id.selectarea_ppw_lmlv_sheng, "浙江省");
		pick(area, R.id.selectarea_ppw_lmlv_shi, "宁波市");
		area.getContentView().findViewById(R.id.selectarea_ppw_tv_sure).performClick();
		// Confirming with only province and city chosen is refused, and the popup stays open for
		// the district.
		assertEquals("请选择您所在的区域", toastText());
		pick(area, R.id.selectarea_ppw_lmlv_qu, "鄞州区");
		area.getContentView().findViewById(R.id.selectarea_ppw_tv_sure).performClick();
		assertEquals("浙江省宁波市鄞州区", text(edit, R.id.u_n_a_tv_area));

		((EditText) edit.findViewById(R.id.u_n_a_et_recipient)).setText("赵六");
		((EditText) edit.findViewById(R.id.u_n_a_et_address)).setText("天童路9号");
		((EditText) edit.findViewById(R.id.u_n_a_et_phone)).setText("1390000");
		edit.findViewById(R.id.u_n_a_ib_config).performClick();
		assertEquals("手机号格式不正确", toastText());
		// The short phone number is refused before anything is sent, so the Store still holds one
		// address.
		assertEquals(1, (int) read(() -> u.addresses.size()));

		((EditText) edit.findViewById(R.id.u_n_a_et_phone)).setText("13912345678");
		edit.findViewById(R.id.u_n_a_ib_config).performClick();
		Screens.await(() -> edit.isFinishing());
		Store.Address added = read(() -> u.addresses.get(u.addresses.size() - 1));
		assertEquals("赵六", added.consignee);
		// "330212" is the district id the Store gives 鄞州区, so the id saved is the one picked.
		assertEquals("330212", added.districtId);
		// The edit screen's result is handed back to the list, which then loads again and shows
		// two rows.
		giveResult(list, edit);
		ListView rows = list.findViewById(R.id.s_u_r_lmlv_recipient_list);
		Screens.await(() -> rows.getAdapter().getCount() == 2);
	}

	@Test
	public void editingAnAddressKeepsItsAreaAndSavesTheChanges() {
		Store.User u = Shopper.newShopper();
		Store.Address a = u.addresses.get(0);
		ShoppingUserRecipientActivity list = addressList();
		ListView rows = list.findViewById(R.id.s_u_r_lmlv_recipient_list);
		Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// Tapping a row opens the edit screen filled with that address.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		MyAddressEditActivity edit = open(list, MyAddressEditActivity.class);
		assertEquals("编辑收货地址", text(edit, R.id.tv_title));
		assertEquals("浙江省杭州市西湖区", text(edit, R.id.u_n_a_tv_area));
		assertEquals("文三路8号", text(edit, R.id.u_n_a_et_address));

		// 已是默认地址：点一下就取消默认
		edit.findViewById(R.id.iv_address_default).performClick();
		// The wait is for any toast ending in 默认地址, and the assert then pins down which one it
		// was.
		Screens.await(() -> toastText().endsWith("默认地址"));
		assertEquals("已取消默认地址", toastText());
		assertFalse(read(() -> a.isDefault));

		// 选了新地区又取消：地区不变
		edit.findViewById(R.id.editaddress_rl_selectarea).performClick();
		PopupWindow area = popup();
		pick(area, R.id.selectarea_ppw_lmlv_sheng, "江苏省");
		pick(area, R.id.selectarea_ppw_lmlv_shi, "南京市");
		pick(area, R.id.selectarea_ppw_lmlv_qu, "玄武区");
		// Cancel drops all three picks, so the area already confirmed stays.
		area.getContentView().findViewById(R.id.selectarea_ppw_tv_cancel).performClick();
		assertEquals("浙江省杭州市西湖区", text(edit, R.id.u_n_a_tv_area));

		((EditText) edit.findViewById(R.id.u_n_a_et_recipient)).setText("李四四");
		((EditText) edit.findViewById(R.id.u_n_a_et_address)).setText("文三路18号");
		edit.findViewById(R.id.u_n_a_ib_config).performClick();
		Screens.await(() -> edit.isFinishing());
		assertEquals("李四四", read(() -> a.consignee));
		assertEquals("文三路18号", read(() -> a.detail));
		// The district id is the original one, because the picks were cancelled.
		assertEquals("330106", read(() -> a.districtId));
	}

	@Test
	public void aNewAddressKeepsTheConfirmedAreaWhenALaterPickIsCancelled() {
		Store.User u = Shopper.newShopper();
		ShoppingUserRecipientActivity list = addressList();
		list.findViewById(R.id.s_u_r_lmlv_recipient_btnadd).performClick();
		MyAddressEditActivity edit = open(list, MyAddressEditActivity.class);
		edit.findViewById(R.id.editaddress_rl_selectarea).performClick();
		PopupWindow area = popup();
		pick(area, R.id.selectarea_ppw_lmlv_sheng, "浙江省");
		pick(area, R.id.selectarea_ppw_lmlv_shi, "宁波市");
		pick(area, R.id.selectarea_ppw_lmlv_qu, "鄞州区");
		area.getContentView().findViewById(R.id.selectarea_ppw_tv_sure).performClick();

		edit.findViewById(R.id.editaddress_rl_selectarea).performClick();
		// The wait is for a new popup, because the one just confirmed is still the latest until
		// the tap creates another.
		Screens.await(() -> popup() != area);
		PopupWindow again = popup();
		pick(again, R.id.selectarea_ppw_lmlv_sheng, "江苏省");
		again.getContentView().findViewById(R.id.selectarea_ppw_tv_cancel).performClick();
		assertEquals("浙江省宁波市鄞州区", text(edit, R.id.u_n_a_tv_area));

		((EditText) edit.findViewById(R.id.u_n_a_et_recipient)).setText("赵六");
		((EditText) edit.findViewById(R.id.u_n_a_et_address)).setText("天童路9号");
		((EditText) edit.findViewById(R.id.u_n_a_et_phone)).setText("13912345678");
		edit.findViewById(R.id.u_n_a_ib_config).performClick();
		Screens.await(() -> edit.isFinishing());
		assertEquals("330212", read(() -> u.addresses.get(u.addresses.size() - 1).districtId));
	}

	@Test
	public void anOrderWithoutAddressOpensTheNewAddressFormAndUsesTheAddressSavedThere() {
		Store.User u = Shopper.newShopper();
		// Clearing the addresses under the Store lock leaves the order screen showing its
		// no-address layout.
		synchronized (UserCentre.store()) {
			u.addresses.clear();
		}
		Shopper.cartLine(u, "p1", "p1_k1", 1);
		ShoppingActivity cart = Shopper.cartTab(Shopper.main());
		cart.findViewById(R.id.s_ib_qujiesuan).performClick();
		MyShoppingAddOrderActivity confirm = open(cart, MyShoppingAddOrderActivity.class);
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_no_address).getVisibility());
		confirm.findViewById(R.id.s_a_o_ll_shouhuorenxinxi).performClick();
		ShoppingUserRecipientActivity list = open(confirm, ShoppingUserRecipientActivity.class);
		MyAddressEditActivity edit = open(list, MyAddressEditActivity.class);

		// 存好新地址：地址列表跟着关掉，确认订单用上它
		edit.findViewById(R.id.editaddress_rl_selectarea).performClick();
		PopupWindow area = popup();
		pick(area, R.id.selectarea_ppw_lmlv_sheng, "浙江省");
		pick(area, R.id.selectarea_ppw_lmlv_shi, "宁波市");
		pick(area, R.id.selectarea_ppw_lmlv_qu, "鄞州区");
		area.getContentView().findViewById(R.id.selectarea_ppw_tv_sure).performClick();
		((EditText) edit.findViewById(R.id.u_n_a_et_recipient)).setText("赵六");
		((EditText) edit.findViewById(R.id.u_n_a_et_address)).setText("天童路9号");
		((EditText) edit.findViewById(R.id.u_n_a_et_phone)).setText("13912345678");
		edit.findViewById(R.id.u_n_a_ib_config).performClick();
		Screens.await(() -> edit.isFinishing());
		giveResult(list, edit);
		// Once it gets the edit result, the list finishes itself, and its own result is then
		// passed to the order screen.
		assertTrue(list.isFinishing());
		giveResult(confirm, list);
		Screens.await(() -> "赵六".equals(text(confirm, R.id.s_a_o_tv_shouhuoren)));
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.ll_user_address).getVisibility());
	}

	private static String rowText(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	/** The safety centre's address row. */
	private static ShoppingUserRecipientActivity addressList() {
		SafeCenterActivity safe = Robolectric.buildActivity(SafeCenterActivity.class).setup().get();
		safe.findViewById(R.id.safecenter_rl_address).performClick();
		return open(safe, ShoppingUserRecipientActivity.class);
	}

	private static PopupWindow popup() {
		// The wait covers popups created later on the looper.
		Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for the column to hold the name and taps it. */
	private static void pick(PopupWindow popup, int listId, String name) {
		ListView list = popup.getContentView().findViewById(listId);
		Screens.await(() -> position(list, name) >= 0);
		int at = position(list, name);
		// The row's position is also passed as its id; the click goes to the adapter's view for
		// that position.
		list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
	}

	/**
	 * Items are matched by their string form containing "Name=" plus the name. The result is −1
	 * while there is no adapter or no match, so pick keeps waiting.
	 */
	private static int position(ListView list, String name) {
		if (list.getAdapter() == null) {
			return -1;
		}
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).contains("Name=" + name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds the address under the Store lock and adds it to u. The names come from store.regions
	 * by id, so every id given must be a known region.
	 */
	private static Store.Address address(Store.User u, String consignee, String provinceId, String cityId,
			String districtId, String detail) {
		Store store = UserCentre.store();
		synchronized (store) {
			Store.Address a = new Store.Address();
			// The id comes from the Store, so it does not collide with ids the server hands out.
			a.id = store.newId();
			a.consignee = consignee;
			a.phone = "13700002222";
			a.provinceId = provinceId;
			a.province = store.regions.get(provinceId).name;
			a.cityId = cityId;
			a.city = store.regions.get(cityId).name;
			a.districtId = districtId;
			a.district = store.regions.get(districtId).name;
			a.detail = detail;
			u.addresses.add(a);
			return a;
		}
	}
}
