/*
 * Stand-in for the shop's web service UserWebService.asmx (users), written from this app's callers:
 * the start and version check (SelectAppVersionInfo), HomePageActivity (GetUserStatus, SignPoint),
 * login, registration, passwords, phone and pay password (UserLoginActivity, RegisterActivity,
 * ForgetPwdActivity, UpdatePwdActivity, ChangePhoneActivity, UpdatePayPwdActivity), the user centre
 * and user info (MyUserActivity, MyUserInfoActivity), addresses (ShoppingUserRecipientActivity,
 * MyAddressEditActivity), favourites (MyProductInfoActivity, UserLikeProductListActivity,
 * ProductShopInfoSearchActivity, ProductInfoShopInfoActivity, ShopInfoDetailActivity,
 * UserLikeShopListActivity), points, income, cash, bank cards and coupons (PointAccountActivity,
 * GreenPointActivity, RedPointActivity, UserIntegralActivity, MakerIncomeActivity, MyCashActivity,
 * MyCashoftixianActivity, UserCashTopupActivity, UserBandBankCardActivity, UserBankCardListActivity,
 * ExchangeActivity, UserCouponActivity), and the rest (UserFeedBackActivity, HelpCenterActivity,
 * MyFansActivity with MyTalkAFragment/MyTalkBFragment, AfterReturnActivity/CustomerServiceActivity,
 * UserMoreAboutActivity).
 * Verification codes are made here and kept in Store.codes by phone; no text message is sent.
 * Account records (Store.records) are written by the events here; payments of orders with the
 * balance and points (ShoppingCartWebService.Getpaymoney) are read from the paid orders themselves.
 */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class UserWebService extends WebService {

	private static final Random RANDOM = new Random();

	public UserWebService(Store store) {
		super(store);
		action("SelectAppVersionInfo", this::selectAppVersionInfo);
		action("GetUserStatus", this::getUserStatus);
		action("SignPoint", this::signPoint);
		action("CheckLogin", this::checkLogin);
		action("VerificationPaymentpassword", this::verificationPaymentpassword);
		// 验证码、注册、密码、手机
		action("SendRegisterCode", this::sendRegisterCode);
		action("SumitForgetRegistPhone", this::sumitForgetRegistPhone);
		action("CheckRegister", this::checkRegister);
		action("SendMessage", this::sendMessage);
		action("YanzhengCode", this::yanzhengCode);
		action("UpdatepasswordByphotoanduserName", this::updatepasswordByphotoanduserName);
		action("SendMessagePasswrod", this::sendMessagePasswrod);
		action("SubmitPassWrod", this::submitPassWrod);
		action("SendMessagePhone", this::sendMessagePhone);
		action("SumitForgetphone", this::sumitForgetphone);
		action("SendUpdatePaymentpasswordCode", this::sendUpdatePaymentpasswordCode);
		action("UpdatePaymentpassword", this::updatePaymentpassword);
		// 个人信息
		action("GetUserInfoByuserName", this::getUserInfoByuserName);
		action("UpdateUserInfo", this::updateUserInfo);
		// 收货地址
		action("GetAddresslistByUsername", this::getAddresslistByUsername);
		action("SetAddressDefault", this::setAddressDefault);
		action("DeleteAddressById", this::deleteAddressById);
		action("InserAddressById", this::inserAddressById);
		action("UpdateAddressById", this::updateAddressById);
		action("GetProvince", this::getProvince);
		action("GetCityByProvinceID", this::getCityByProvinceID);
		action("GetDistrictByCityID", this::getDistrictByCityID);
		// 收藏
		action("AddUserAttention", this::addUserAttention);
		action("DeleteUserAttentionById", this::deleteUserAttentionById);
		action("GetUserAttention", this::getUserAttention);
		action("Bookmark", this::bookmark);
		action("CancelStore", this::cancelStore);
		action("GetCollectVendor", this::getCollectVendor);
		// 积分、收益、现金、银行卡、优惠券
		action("SelectUserMallPointTotal", this::selectUserMallPointTotal);
		action("SelectUserMallPointDetail", this::selectUserMallPointDetail);
		action("SelectMemberInfoCredit", this::selectMemberInfoCredit);
		action("SelectRedPointDetail", this::selectRedPointDetail);
		action("SelectUserPointProfitTotal", this::selectUserPointProfitTotal);
		action("SelectUserPointProfit", this::selectUserPointProfit);
		action("UserInfoPointTotalCashrealName", this::userInfoPointTotalCashrealName);
		action("UserInfoUserCashAccountByUsername", this::userInfoUserCashAccountByUsername);
		action("SelectUserCashAccount", this::selectUserCashAccount);
		action("GetUserAccountBankListByuserName", this::getUserAccountBankListByuserName);
		action("AddUserAccountBank", this::addUserAccountBank);
		action("DeleteUserAccountBank", this::deleteUserAccountBank);
		action("ApplyToCash", this::applyToCash);
		action("AddUserRechargePointOrder", this::addUserRechargePointOrder);
		action("SelectCouponCanPointChange", this::selectCouponCanPointChange);
		action("CouponBychangPoint", this::couponBychangPoint);
		action("SelectCouponItem", this::selectCouponItem);
		// 其他
		action("AddUserOpinion", this::addUserOpinion);
		action("GetConfig", this::getConfig);
		action("SelectAppAbout", this::selectAppAbout);
		action("GetUserFansListCountByUserId", this::getUserFansListCountByUserId);
		action("GetUserFansListByUserId", this::getUserFansListByUserId);
		action("UpdateUserPic", this::updateUserPic);
	}

	/** 最新版本。调用者用 isCodeIsNot1 判断，Info 为一个对象的数组 */
	private String selectAppVersionInfo(Params p) {
		Store.VersionInfo v = store.version;
		return ok("获取成功", one(map("VersionNo", v.versionNo, "VersionPath", store.baseUrl + "/apk/" + v.apkName,
				"Description", v.description, "ForceToUpdate", v.forceToUpdate, "IsConstraintNew", v.forceToUpdate)));
	}

	/** 账户状态：UserId。Status 为 false 时首页让用户退出登录 */
	private String getUserStatus(Params p) {
		Store.User u = store.userById(p.str("UserId"));
		return ok("获取成功", one(map("UserId", p.str("UserId"), "Status", u != null && u.status)));
	}

	/** 每日签到：userInfoId。每人每天一次 */
	private String signPoint(Params p) {
		Store.User u = store.userById(p.str("userInfoId", "UserId"));
		if (u == null) {
			return fail("请先登录");
		}
		String today = Store.today();
		if (today.equals(u.lastSignDate)) {
			return answer(1, "今天已经签到过了，明天再来吧", "");
		}
		u.lastSignDate = today;
		u.points += store.signPoints;
		store.record(u, Store.POINTS, "每日签到", store.signPoints);
		return ok("签到成功，获得" + points(store.signPoints) + "积分", one(map("Points", points(u.points))));
	}

	/** 登录：UserAccount（用户名或手机号）, Password */
	private String checkLogin(Params p) {
		String account = p.str("UserAccount", "userName");
		if (account.isEmpty() || p.str("Password").isEmpty()) {
			return fail("请输入账号和密码");
		}
		Store.User u = store.userByAccount(account);
		if (u == null || !u.password.equals(p.str("Password"))) {
			return fail("账号或密码错误");
		}
		if (!u.status) {
			return fail("该账号已被停用");
		}
		return ok("登录成功", one(loginInfo(u)));
	}

	/** 登录、注册后调用者存下的用户信息 */
	private static Map<String, Object> loginInfo(Store.User u) {
		return map("userId", u.id, "UserName", u.userName, "Phone", u.phone, "realName", u.realName, "Photo", u.photo,
				"StrBirthday", u.birthday, "IsPaymentpassword", u.payPassword.length() > 0);
	}

	/** 验证支付密码：userName, password, many（调用者剩下的次数） */
	private String verificationPaymentpassword(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		if (u.payPassword.isEmpty()) {
			return fail("您还没有设置支付密码");
		}
		if (!u.payPassword.equals(p.str("password"))) {
			int left = p.integer("many", 0);
			return fail(left > 0 ? "支付密码错误，还可以输入" + left + "次" : "支付密码错误");
		}
		return ok("验证成功", "");
	}

	/* ---------------- 验证码、注册、密码、手机 ---------------- */

	private static boolean isMobile(String phone) {
		return phone.matches("1[3-9]\\d{9}");
	}

	/** 给手机号生成新的6位验证码（替换以前的） */
	private void newCode(String phone) {
		store.codes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
		store.verifiedPhones.remove(phone);
	}

	/** 核对验证码，对时返回 null，否则返回错误文字 */
	private String codeError(String phone, String code) {
		if (code.isEmpty()) {
			return "请输入验证码";
		}
		String sent = store.codes.get(phone);
		if (sent == null) {
			return "请先获取验证码";
		}
		return sent.equals(code) ? null : "验证码错误";
	}

	/** 注册验证码：phone。成功时 Msg 为 "ok" */
	private String sendRegisterCode(Params p) {
		String phone = p.str("phone");
		if (!isMobile(phone)) {
			return fail("手机号码格式不正确");
		}
		if (store.userByAccount(phone) != null) {
			return fail("该手机号已注册");
		}
		newCode(phone);
		return ok("ok", "");
	}

	/** 注册第一步，核对验证码：Phone, Code */
	private String sumitForgetRegistPhone(Params p) {
		String phone = p.str("Phone");
		String error = codeError(phone, p.str("Code"));
		if (error == null && store.userByAccount(phone) != null) {
			error = "该手机号已注册";
		}
		return error == null ? ok("验证成功", "") : fail(error);
	}

	/**
	 * 注册：UserAccount（登录用的用户名）, UserName（昵称）, Password, Phone, Code, InviteNumber（邀请人的邀请码）。
	 * 成功后已登录，Info 同 CheckLogin
	 */
	private String checkRegister(Params p) {
		String account = p.str("UserAccount");
		String phone = p.str("Phone");
		String password = p.str("Password");
		String invite = p.str("InviteNumber");
		String error = codeError(phone, p.str("Code"));
		if (error != null) {
			return fail(error);
		}
		if (account.length() < 6 || account.length() > 20) {
			return fail("用户名须为6-20位字符");
		}
		if (store.userByAccount(account) != null) {
			return fail("该用户名已被注册");
		}
		if (store.userByAccount(phone) != null) {
			return fail("该手机号已注册");
		}
		if (password.length() < 6) {
			return fail("密码至少6位");
		}
		Store.User inviter = store.userByInviteNumber(invite);
		if (!invite.isEmpty() && inviter == null) {
			return fail("邀请码不存在");
		}
		Store.User u = new Store.User();
		u.id = store.newId();
		u.userName = account;
		u.nickName = p.str("UserName");
		u.password = password;
		u.phone = phone;
		u.inviteNumber = u.id;
		u.inviterId = inviter == null ? "" : inviter.id;
		u.registTime = Store.now();
		store.users.put(u.userName, u);
		store.codes.remove(phone);
		return ok("注册成功", one(loginInfo(u)));
	}

	/** 忘记密码的验证码：phone（须是已注册的）。成功时 Msg 为 "发送成功" */
	private String sendMessage(Params p) {
		String phone = p.str("phone");
		if (!isMobile(phone)) {
			return fail("手机号码格式不正确");
		}
		if (store.userByAccount(phone) == null) {
			return fail("该手机号还没有注册");
		}
		newCode(phone);
		return ok("发送成功", "");
	}

	/** 忘记密码，核对验证码：phone, code。对了之后可以重设密码 */
	private String yanzhengCode(Params p) {
		String phone = p.str("phone");
		String error = codeError(phone, p.str("code"));
		if (error != null) {
			return fail(error);
		}
		store.verifiedPhones.add(phone);
		return ok("验证成功", "");
	}

	/** 重设登录密码：phone, passWrod。手机号须先用 YanzhengCode 或 SubmitPassWrod 核对过验证码 */
	private String updatepasswordByphotoanduserName(Params p) {
		String phone = p.str("phone");
		Store.User u = store.userByAccount(phone);
		if (u == null || !phone.equals(u.phone)) {
			return fail("该手机号还没有注册");
		}
		if (!store.verifiedPhones.contains(phone)) {
			return fail("请先验证手机号");
		}
		String password = p.str("passWrod");
		if (password.length() < 6) {
			return fail("密码至少6位");
		}
		u.password = password;
		store.verifiedPhones.remove(phone);
		store.codes.remove(phone);
		return ok("密码修改成功", "");
	}

	/** 登录的用户本人的手机号：userName 的手机号须是 phone；对时返回 null */
	private String ownPhoneError(Store.User u, String phone) {
		if (u == null) {
			return "请先登录";
		}
		return phone.equals(u.phone) ? null : "手机号与账号不符";
	}

	/** 修改登录密码的验证码：userName, phone。成功时 Msg 为 "ok" */
	private String sendMessagePasswrod(Params p) {
		String phone = p.str("phone");
		String error = ownPhoneError(store.user(p.str("userName")), phone);
		if (error != null) {
			return fail(error);
		}
		newCode(phone);
		return ok("ok", "");
	}

	/** 核对本人手机的验证码（改登录密码、改支付密码的第一步）：userName, phone, code */
	private String submitPassWrod(Params p) {
		String phone = p.str("phone");
		String error = ownPhoneError(store.user(p.str("userName")), phone);
		if (error == null) {
			error = codeError(phone, p.str("code"));
		}
		if (error != null) {
			return fail(error);
		}
		store.verifiedPhones.add(phone);
		return ok("验证成功", "");
	}

	/** 换手机号的验证码，发到新手机：userName, phone。成功时 Msg 为 "ok" */
	private String sendMessagePhone(Params p) {
		Store.User u = store.user(p.str("userName"));
		String phone = p.str("phone");
		if (u == null) {
			return fail("请先登录");
		}
		if (!isMobile(phone)) {
			return fail("手机号码格式不正确");
		}
		if (phone.equals(u.phone)) {
			return fail("新手机号不能与原手机号相同");
		}
		if (store.userByAccount(phone) != null) {
			return fail("该手机号已被其他账号使用");
		}
		newCode(phone);
		return ok("ok", "");
	}

	/** 换手机号：userName, phone（新的）, code。成功时 Msg 为 "ok" */
	private String sumitForgetphone(Params p) {
		Store.User u = store.user(p.str("userName"));
		String phone = p.str("phone");
		if (u == null) {
			return fail("请先登录");
		}
		String error = codeError(phone, p.str("code"));
		if (error != null) {
			return fail(error);
		}
		Store.User other = store.userByAccount(phone);
		if (other != null && other != u) {
			return fail("该手机号已被其他账号使用");
		}
		u.phone = phone;
		store.codes.remove(phone);
		return ok("ok", "");
	}

	/** 设置、修改支付密码的验证码：userName, phone（本人的）。成功时 Msg 为 "ok" */
	private String sendUpdatePaymentpasswordCode(Params p) {
		return sendMessagePasswrod(p);
	}

	/** 设置、修改支付密码：userName, phone, code, password */
	private String updatePaymentpassword(Params p) {
		Store.User u = store.user(p.str("userName"));
		String phone = p.str("phone");
		String error = ownPhoneError(u, phone);
		if (error == null) {
			error = codeError(phone, p.str("code"));
		}
		if (error != null) {
			return fail(error);
		}
		String password = p.str("password");
		if (password.length() < 6) {
			return fail("支付密码至少6位");
		}
		boolean had = u.payPassword.length() > 0;
		u.payPassword = password;
		store.codes.remove(phone);
		store.verifiedPhones.remove(phone);
		return ok(had ? "支付密码修改成功" : "支付密码设置成功", "");
	}

	/* ---------------- 个人信息 ---------------- */

	/** 用户未支付的充值单的金额合计（到账后按1元1分得到红积分） */
	private double pendingRecharge(Store.User u) {
		double sum = 0;
		for (Store.RechargeOrder r : store.rechargeOrders.values()) {
			if (r.userName.equals(u.userName) && !r.paid) {
				sum += r.amount;
			}
		}
		return sum;
	}

	/** 个人信息：userName。Info 为一个对象的数组（个人中心、个人信息、好物点、红积分都读它） */
	private String getUserInfoByuserName(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("用户不存在");
		}
		return ok("获取成功", one(map("userName", u.userName, "NickName", u.nickName, "sex", u.sex,
				"birthday", u.birthday, "phone", u.phone, "realName", u.realName, "email", u.email,
				"identityCardNo", u.identityCardNo, "InviteNumber", u.inviteNumber, "Photo", u.photo,
				"QRCode", store.img("qr_" + u.inviteNumber), "RechangeMoney", money(u.balance),
				"UserTotalPoint", points(u.points), "RedTotalPoint", points(u.redPoints),
				"YJHTotalPoint", points(pendingRecharge(u)))));
	}

	/** 修改个人信息：userName, NickName, sex, birthday, email, realName, identityCardNo（phone 只能用验证码改） */
	private String updateUserInfo(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		u.nickName = p.str("NickName");
		u.sex = p.integer("sex", u.sex);
		if (!p.str("birthday").isEmpty()) {
			u.birthday = p.str("birthday");
		}
		u.email = p.str("email");
		u.realName = p.str("realName");
		u.identityCardNo = p.str("identityCardNo");
		return ok("修改成功", "");
	}

	/* ---------------- 收货地址 ---------------- */

	private Map<String, Object> addressJson(Store.Address a) {
		return map("id", a.id, "consignee", a.consignee, "phone", a.phone, "province", a.provinceId,
				"city", a.cityId, "district", a.districtId, "detail", a.detail, "consigneeAddress", a.fullAddress(),
				"isDefault", a.isDefault);
	}

	/** 用户的收货地址：userName */
	private String getAddresslistByUsername(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (Store.Address a : u.addresses) {
			list.add(addressJson(a));
		}
		return ok("获取成功", list);
	}

	/** 地址和它所属的用户 */
	private Object[] findAddress(String addressId) {
		for (Store.User u : store.users.values()) {
			Store.Address a = u.address(addressId);
			if (a != null) {
				return new Object[] { u, a };
			}
		}
		return null;
	}

	/** 设为（或不再是）默认地址：AddressId, IsDefault */
	private String setAddressDefault(Params p) {
		Object[] found = findAddress(p.str("AddressId"));
		if (found == null) {
			return fail("收货地址不存在");
		}
		Store.Address a = (Store.Address) found[1];
		boolean on = p.bool("IsDefault");
		if (on) {
			for (Store.Address x : ((Store.User) found[0]).addresses) {
				x.isDefault = false;
			}
		}
		a.isDefault = on;
		return ok(on ? "已设为默认地址" : "已取消默认地址", "");
	}

	/** 删除：Id。删掉默认地址时第一个地址成为默认的 */
	private String deleteAddressById(Params p) {
		Object[] found = findAddress(p.str("Id"));
		if (found == null) {
			return fail("收货地址不存在");
		}
		Store.User u = (Store.User) found[0];
		Store.Address a = (Store.Address) found[1];
		u.addresses.remove(a);
		if (a.isDefault && !u.addresses.isEmpty()) {
			u.addresses.get(0).isDefault = true;
		}
		return ok("删除成功", "");
	}

	/** 按表单填地址：consignee, phone, province/city/district（地区id）, detail。不对时返回错误文字 */
	private String fillAddress(Store.Address a, Params p) {
		String consignee = p.str("consignee");
		String phone = p.str("phone");
		String detail = p.str("detail");
		if (consignee.isEmpty() || phone.isEmpty() || detail.isEmpty()) {
			return "请填写完整的收货信息";
		}
		if (!isMobile(phone)) {
			return "手机号码格式不正确";
		}
		Store.Region province = store.regions.get(p.str("province"));
		Store.Region city = store.regions.get(p.str("city"));
		Store.Region district = store.regions.get(p.str("district"));
		if (province == null || city == null || district == null || !city.parentId.equals(province.id)
				|| !district.parentId.equals(city.id)) {
			return "请选择所在地区";
		}
		a.consignee = consignee;
		a.phone = phone;
		a.detail = detail;
		a.provinceId = province.id;
		a.province = province.name;
		a.cityId = city.id;
		a.city = city.name;
		a.districtId = district.id;
		a.district = district.name;
		return null;
	}

	/** 新增地址：userName 和 fillAddress 的字段。用户的第一个地址是默认地址 */
	private String inserAddressById(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		Store.Address a = new Store.Address();
		String error = fillAddress(a, p);
		if (error != null) {
			return fail(error);
		}
		a.id = store.newId();
		a.isDefault = u.addresses.isEmpty();
		u.addresses.add(a);
		return ok("添加成功", "");
	}

	/** 修改地址：id, userName 和 fillAddress 的字段 */
	private String updateAddressById(Params p) {
		Store.User u = store.user(p.str("userName"));
		Store.Address old = u == null ? null : u.address(p.str("id"));
		if (old == null) {
			return fail("收货地址不存在");
		}
		Store.Address a = new Store.Address();
		String error = fillAddress(a, p);
		if (error != null) {
			return fail(error);
		}
		fillAddress(old, p);
		return ok("修改成功", "");
	}

	private List<Object> regions(String parentId, String idKey, String nameKey) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Region r : store.regions.values()) {
			if (r.parentId.equals(parentId)) {
				list.add(map(idKey, r.id, nameKey, r.name));
			}
		}
		return list;
	}

	private String getProvince(Params p) {
		return ok("获取成功", regions("", "ProvinceID", "ProvinceName"));
	}

	/** provinceId */
	private String getCityByProvinceID(Params p) {
		String id = p.str("provinceId");
		return id.isEmpty() ? fail("请选择省份") : ok("获取成功", regions(id, "CityID", "CityName"));
	}

	/** cityId */
	private String getDistrictByCityID(Params p) {
		String id = p.str("cityId");
		return id.isEmpty() ? fail("请选择城市") : ok("获取成功", regions(id, "DistrictID", "DistrictName"));
	}

	/* ---------------- 收藏 ---------------- */

	/** 收藏或取消收藏商品（同一个请求切换）：userName, proId */
	private String addUserAttention(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		Store.Product pr = store.products.get(p.str("proId"));
		if (pr == null) {
			return fail("商品不存在或已下架");
		}
		if (u.favouriteProducts.remove(pr.id)) {
			return ok("已取消收藏", "");
		}
		u.favouriteProducts.add(pr.id);
		return ok("收藏成功", "");
	}

	/** 取消收藏：Id（收藏列表里的 Id，为 用户id_商品id） */
	private String deleteUserAttentionById(Params p) {
		String id = p.str("Id");
		int cut = id.indexOf('_');
		Store.User u = cut < 0 ? null : store.userById(id.substring(0, cut));
		if (u == null || !u.favouriteProducts.remove(id.substring(cut + 1))) {
			return fail("没有收藏该商品");
		}
		return ok("取消收藏成功", "");
	}

	/**
	 * 收藏的商品：userName, currentPage, pageSize。店铺的搜索页用同一个接口、只发 storeID，要的是店铺里的商品分类
	 * （ShopTypeID, ShopTypeName）
	 */
	private String getUserAttention(Params p) {
		String storeId = p.str("storeID");
		if (!storeId.isEmpty()) {
			Store.Shop s = store.shops.get(storeId);
			if (s == null) {
				return fail("店铺不存在");
			}
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, String> t : s.types.entrySet()) {
				list.add(map("ShopTypeID", t.getKey(), "ShopTypeName", t.getValue()));
			}
			return ok("获取成功", list);
		}
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (String productId : u.favouriteProducts) {
			Store.Product pr = store.products.get(productId);
			if (pr != null) {
				Map<String, Object> m = productCard(pr);
				m.put("Id", u.id + "_" + pr.id);
				m.put("price", m.get("Price"));
				list.add(0, m);
			}
		}
		return ok("获取成功", page(list, p.integer("currentPage", 1), p.integer("pageSize", 10)));
	}

	/** 收藏店铺：VendorId, userName。成功时 Msg 为 "ok" */
	private String bookmark(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		Store.Shop s = store.shops.get(p.str("VendorId"));
		if (s == null) {
			return fail("店铺不存在");
		}
		u.favouriteShops.add(s.id);
		return ok("ok", "");
	}

	/** 取消收藏店铺：VendorId, UserId。成功时 Msg 为 "ok" */
	private String cancelStore(Params p) {
		Store.User u = store.userById(p.str("UserId"));
		if (u == null) {
			return fail("请先登录");
		}
		if (!u.favouriteShops.remove(p.str("VendorId"))) {
			return fail("您还没有收藏该店铺");
		}
		return ok("ok", "");
	}

	/** 收藏的店铺：userName, currentPage, pageSize */
	private String getCollectVendor(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (String shopId : u.favouriteShops) {
			Store.Shop s = store.shops.get(shopId);
			if (s != null) {
				list.add(0, map("VendorId", s.id, "VendorName", s.name, "VendorLogo", s.logo,
						"CategoryName", s.businessCategory, "VendorCommon", s.score));
			}
		}
		return ok("获取成功", page(list, p.integer("currentPage", 1), p.integer("pageSize", 10)));
	}

	/* ---------------- 账户明细 ---------------- */

	/**
	 * 用户某个账户的明细，新的在前。积分和现金还包括用余额、积分付过的订单（ShoppingCartWebService.Getpaymoney
	 * 付款时扣的，时间记为下单时间）
	 */
	private List<Store.Record> ledger(Store.User u, String account) {
		List<Store.Record> list = new ArrayList<Store.Record>();
		for (Store.Record r : store.records) {
			if (r.userName.equals(u.userName) && r.account.equals(account)) {
				list.add(r);
			}
		}
		for (Store.Order o : store.orders.values()) {
			if (!o.userName.equals(u.userName) || o.state == Store.ORDER_UNPAID || o.state == Store.ORDER_CLOSED) {
				continue;
			}
			double paid = Store.POINTS.equals(account) ? o.pointTotal
					: Store.CASH.equals(account) && o.payTypeId == 4 ? o.realTotal : 0;
			if (paid > 0) {
				Store.Record r = new Store.Record();
				r.userName = u.userName;
				r.account = account;
				r.type = "订单支付 " + o.orderNum;
				r.amount = -paid;
				r.time = o.createTime;
				list.add(r);
			}
		}
		Collections.reverse(list);
		list.sort(Comparator.comparing((Store.Record r) -> r.time).reversed());
		return list;
	}

	/** months 个月以来的明细 */
	private static List<Store.Record> since(List<Store.Record> list, int months) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -months);
		String from = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
		List<Store.Record> out = new ArrayList<Store.Record>();
		for (Store.Record r : list) {
			if (r.time.compareTo(from) >= 0) {
				out.add(r);
			}
		}
		return out;
	}

	/** 积分类明细的一页：Type（事由）, Point（不带符号）, IsAdd, StrCreatetime */
	private static List<Object> pointRows(List<Store.Record> list, Params p) {
		List<Object> rows = new ArrayList<Object>();
		for (Store.Record r : page(list, p.integer("currentPage", 1), p.integer("pageSize", 10))) {
			rows.add(map("Type", r.type, "Point", points(Math.abs(r.amount)), "IsAdd", r.amount >= 0,
					"StrCreatetime", r.time));
		}
		return rows;
	}

	private static double sum(List<Store.Record> list) {
		double s = 0;
		for (Store.Record r : list) {
			s += r.amount;
		}
		return round2(s);
	}

	/** 积分账户的积分：userName */
	private String selectUserMallPointTotal(Params p) {
		Store.User u = store.user(p.str("userName"));
		return u == null ? fail("请先登录") : ok("获取成功", one(map("UnUsedPoint", points(u.points))));
	}

	/** 积分明细：userName, currentPage, pageSize */
	private String selectUserMallPointDetail(Params p) {
		Store.User u = store.user(p.str("userName"));
		return u == null ? fail("请先登录") : ok("获取成功", pointRows(ledger(u, Store.POINTS), p));
	}

	/** 积分明细：userName, currentPage, pageSize, num（1 近一个月，2 近三个月） */
	private String selectMemberInfoCredit(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		int months = "2".equals(p.str("num")) ? 3 : 1;
		return ok("获取成功", pointRows(since(ledger(u, Store.POINTS), months), p));
	}

	/** 红积分明细：userName, currentPage, pageSize */
	private String selectRedPointDetail(Params p) {
		Store.User u = store.user(p.str("userName"));
		return u == null ? fail("请先登录") : ok("获取成功", pointRows(ledger(u, Store.RED_POINTS), p));
	}

	private static String profitAccount(Params p) {
		return "2".equals(p.str("num")) ? Store.PROFIT_2 : Store.PROFIT_1;
	}

	/** 创客收益合计：userName, num（1 趣秒，2 趣豆）。TotalPoint, LastMonthPoint（上个月）, ThisMonthPoint */
	private String selectUserPointProfitTotal(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		List<Store.Record> all = ledger(u, profitAccount(p));
		Calendar c = Calendar.getInstance();
		SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
		String thisMonth = month.format(c.getTime());
		c.add(Calendar.MONTH, -1);
		String lastMonth = month.format(c.getTime());
		double thisSum = 0;
		double lastSum = 0;
		for (Store.Record r : all) {
			thisSum += r.time.startsWith(thisMonth) ? r.amount : 0;
			lastSum += r.time.startsWith(lastMonth) ? r.amount : 0;
		}
		return ok("获取成功", one(map("TotalPoint", points(sum(all)), "LastMonthPoint", points(lastSum),
				"ThisMonthPoint", points(thisSum))));
	}

	/** 创客收益明细：userName, num, currentPage, pageSize */
	private String selectUserPointProfit(Params p) {
		Store.User u = store.user(p.str("userName"));
		return u == null ? fail("请先登录") : ok("获取成功", pointRows(ledger(u, profitAccount(p)), p));
	}

	/** 积分合计和能否提现（实名后才能）：userName */
	private String userInfoPointTotalCashrealName(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		return ok("获取成功", one(map("TotalPoint", points(u.points), "IsWithdrawDeposit", u.realName.length() > 0)));
	}

	/** 现金账户：userName。TotalCash 可用余额，HasLockedCash 提现中冻结的 */
	private String userInfoUserCashAccountByUsername(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		return ok("获取成功", one(map("TotalCash", money(u.balance), "HasLockedCash", money(u.lockedCash))));
	}

	/** 现金明细：userName, currentPage, pageSize。Type "1" 收入，"0" 支出 */
	private String selectUserCashAccount(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		List<Object> rows = new ArrayList<Object>();
		for (Store.Record r : page(ledger(u, Store.CASH), p.integer("currentPage", 1), p.integer("pageSize", 10))) {
			rows.add(map("Reason", r.type, "Type", r.amount >= 0 ? "1" : "0", "CashAmount", money(Math.abs(r.amount)),
					"StrCreatetime", r.time));
		}
		return ok("获取成功", rows);
	}

	/* ---------------- 银行卡、提现、充值 ---------------- */

	private static String tail(String bankNo) {
		return bankNo.length() <= 4 ? bankNo : bankNo.substring(bankNo.length() - 4);
	}

	/** 绑定的银行卡：userName */
	private String getUserAccountBankListByuserName(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (Store.BankCard c : u.bankCards) {
			list.add(map("Id", c.id, "BankName", c.bankName, "BankNo", c.bankNo, "BankAccountName", c.accountName,
					"UserStatus", c.status, "CreateTimeStr", c.createTime,
					"Str", c.bankName + "（尾号" + tail(c.bankNo) + "）"));
		}
		return ok("获取成功", list);
	}

	/** 绑定银行卡：UserAccount, BankName, BankNo, BankAccountName。成功时 Msg 为 "ok" */
	private String addUserAccountBank(Params p) {
		Store.User u = store.user(p.str("UserAccount"));
		if (u == null) {
			return fail("请先登录");
		}
		String name = p.str("BankName");
		String no = p.str("BankNo");
		String owner = p.str("BankAccountName");
		if (name.isEmpty() || no.isEmpty() || owner.isEmpty()) {
			return fail("请填写完整的银行卡信息");
		}
		if (!no.matches("\\d{16,19}")) {
			return fail("银行卡号格式不正确");
		}
		for (Store.BankCard c : u.bankCards) {
			if (c.bankNo.equals(no)) {
				return fail("该银行卡已绑定");
			}
		}
		Store.BankCard c = new Store.BankCard();
		c.id = store.newId();
		c.bankName = name;
		c.bankNo = no;
		c.accountName = owner;
		c.createTime = Store.now();
		u.bankCards.add(c);
		return ok("ok", "");
	}

	/** 解绑银行卡：BankId */
	private String deleteUserAccountBank(Params p) {
		String id = p.str("BankId");
		for (Store.User u : store.users.values()) {
			for (Iterator<Store.BankCard> it = u.bankCards.iterator(); it.hasNext();) {
				if (it.next().id.equals(id)) {
					it.remove();
					return ok("删除成功", "");
				}
			}
		}
		return fail("银行卡不存在");
	}

	/** 申请提现：UserId, BankId, Price。金额从余额转入冻结，成功时 Msg 为 "ok" */
	private String applyToCash(Params p) {
		Store.User u = store.userById(p.str("UserId"));
		if (u == null) {
			return fail("请先登录");
		}
		Store.BankCard card = null;
		for (Store.BankCard c : u.bankCards) {
			card = c.id.equals(p.str("BankId")) ? c : card;
		}
		if (card == null) {
			return fail("请选择银行卡");
		}
		if (card.status != 1) {
			return fail("该银行卡正在审核中，请重新选择");
		}
		double price = round2(p.dbl("Price", 0));
		if (price <= 0) {
			return fail("请输入提现金额");
		}
		if (price > u.balance) {
			return fail("提现金额不能大于可提现余额");
		}
		u.balance = round2(u.balance - price);
		u.lockedCash = round2(u.lockedCash + price);
		store.record(u, Store.CASH, "申请提现到" + card.bankName + "（尾号" + tail(card.bankNo) + "）", -price);
		return ok("ok", "");
	}

	/**
	 * 充值单：userId, rechargeMoney, PayTypeId, paySource。放进 store.rechargeOrders，未支付。Info 为
	 * [{RechargeOrderNumber, RechargeAmount}]
	 */
	private String addUserRechargePointOrder(Params p) {
		Store.User u = store.userById(p.str("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		double amount = round2(p.dbl("rechargeMoney", 0));
		if (amount <= 0) {
			return fail("请输入充值金额");
		}
		String payTypeId = p.str("PayTypeId");
		boolean known = false;
		for (Store.PayType t : store.payTypes) {
			known |= t.id.equals(payTypeId) && !"4".equals(payTypeId);
		}
		if (!known) {
			return fail("请选择支付方式");
		}
		Store.RechargeOrder r = new Store.RechargeOrder();
		r.orderNum = store.newOrderNum();
		r.userName = u.userName;
		r.amount = amount;
		r.payTypeId = payTypeId;
		r.createTime = Store.now();
		store.rechargeOrders.put(r.orderNum, r);
		return ok("ok", one(map("RechargeOrderNumber", r.orderNum, "RechargeAmount", money(amount))));
	}

	/* ---------------- 优惠券 ---------------- */

	/** 能用积分兑换的优惠券：userName */
	private String selectCouponCanPointChange(Params p) {
		if (store.user(p.str("userName")) == null) {
			return fail("请先登录");
		}
		List<Object> list = new ArrayList<Object>();
		for (Store.CouponOffer o : store.couponOffers) {
			list.add(map("Id", o.id, "Name", o.name, "ChangePoint", points(o.changePoint),
					"DiscountMoney", points(o.discountMoney), "StrValidateStart", o.validStart,
					"StrValidateEnd", o.validEnd));
		}
		return ok("获取成功", list);
	}

	/** 积分换券：userName, point（"积分/券id"，积分以服务器的为准） */
	private String couponBychangPoint(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		String point = p.str("point");
		String offerId = point.substring(point.indexOf('/') + 1);
		Store.CouponOffer offer = null;
		for (Store.CouponOffer o : store.couponOffers) {
			offer = o.id.equals(offerId) ? o : offer;
		}
		if (offer == null) {
			return fail("该优惠券不能兑换");
		}
		if (u.points < offer.changePoint) {
			return fail("您的积分不足，无法兑换");
		}
		u.points = round2(u.points - offer.changePoint);
		store.record(u, Store.POINTS, "兑换优惠券" + offer.name, -offer.changePoint);
		Store.Coupon c = new Store.Coupon();
		c.id = store.newId();
		c.name = offer.name;
		c.discountType = 0;
		c.discountMoney = offer.discountMoney;
		c.minAmount = offer.minAmount;
		c.validStart = offer.validStart;
		c.validEnd = offer.validEnd;
		u.coupons.add(c);
		return ok("兑换成功", "");
	}

	/** 我的优惠券：userName, num（1 未使用，2 已使用，3 已过期） */
	private String selectCouponItem(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		int num = p.integer("num", 1);
		String today = Store.today();
		List<Object> list = new ArrayList<Object>();
		for (Store.Coupon c : u.coupons) {
			boolean expired = !c.used && c.validEnd.compareTo(today) < 0;
			int state = c.used ? 2 : expired ? 3 : 1;
			if (state == num) {
				list.add(map("Id", c.id, "CouponName", c.name, "DiscountType", c.discountType,
						"DiscountTypeName", c.discountType == 0 ? "满" + points(c.minAmount) + "减" + points(c.discountMoney)
								: points(c.discountPercent / 10) + "折",
						"DiscountMoney", points(c.discountMoney), "DiscountPercent", c.discountPercent,
						"StrValidateStart", c.validStart, "StrValidateEnd", c.validEnd));
			}
		}
		return ok("获取成功", list);
	}

	/* ---------------- 其他 ---------------- */

	/** 意见反馈：userName, contentInfo, contactInfo, source */
	private String addUserOpinion(Params p) {
		String content = p.str("contentInfo");
		if (content.isEmpty()) {
			return fail("请填写反馈内容");
		}
		Store.Opinion o = new Store.Opinion();
		o.userName = p.str("userName");
		o.content = content;
		o.contact = p.str("contactInfo");
		o.source = p.str("source");
		o.time = Store.now();
		store.opinions.add(o);
		return ok("提交成功，感谢您的反馈", "");
	}

	/** 配置：Key（如 contactphone）。Info 为 [{Value, Description}] */
	private String getConfig(Params p) {
		Store.Config c = store.configs.get(p.str("Key"));
		return c == null ? fail("没有这个配置") : ok("获取成功", one(map("Value", c.value, "Description", c.description)));
	}

	/** 关于我们：PicPath, ContentInfo */
	private String selectAppAbout(Params p) {
		return ok("获取成功", one(map("PicPath", store.aboutPic, "ContentInfo", store.aboutText)));
	}

	/** 一级粉丝（inviterId 为这个用户的）和二级粉丝（一级粉丝邀请的），新的在前 */
	private List<Store.User> fans(Store.User u, int level) {
		List<Store.User> out = new ArrayList<Store.User>();
		for (Store.User x : store.users.values()) {
			Store.User inviter = store.userById(x.inviterId);
			if (level == 1 ? x.inviterId.equals(u.id) : inviter != null && inviter.inviterId.equals(u.id)) {
				out.add(x);
			}
		}
		out.sort(Comparator.comparing((Store.User x) -> x.registTime).reversed());
		return out;
	}

	/** 粉丝数：userId。Count 一级，TwoCount 二级 */
	private String getUserFansListCountByUserId(Params p) {
		Store.User u = store.userById(p.str("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		return ok("获取成功", one(map("Count", fans(u, 1).size(), "TwoCount", fans(u, 2).size())));
	}

	/** 粉丝列表：userId, type（1 一级，2 二级）, currentPage, pageSize。每个粉丝带上自己的红积分、积分和级别 */
	private String getUserFansListByUserId(Params p) {
		Store.User u = store.userById(p.str("userId"));
		if (u == null) {
			return fail("请先登录");
		}
		int level = p.integer("type", 1) == 2 ? 2 : 1;
		List<Object> list = new ArrayList<Object>();
		for (Store.User x : page(fans(u, level), p.integer("currentPage", 1), p.integer("pageSize", 10))) {
			list.add(map("Photo", x.photo, "UserName", x.nickName.isEmpty() ? x.userName : x.nickName,
					"RegistTime", x.registTime, "UserRedPoint", points(x.redPoints), "UserPoint", points(x.points),
					"Level", level == 1 ? "一级" : "二级"));
		}
		return ok("获取成功", list);
	}

	/**
	 * 售后页面上传图片：userName, headerPicContent（Base64）, headerPicType。图片存在 store.uploads，
	 * Info 为 [{headerPicContent: 图片地址}]
	 */
	private String updateUserPic(Params p) {
		if (store.user(p.str("userName")) == null) {
			return fail("请先登录");
		}
		byte[] picture;
		try {
			picture = Base64.getMimeDecoder().decode(p.str("headerPicContent"));
		} catch (IllegalArgumentException e) {
			return fail("图片格式不正确");
		}
		if (picture.length == 0) {
			return fail("请选择图片");
		}
		String name = "upload_" + store.newId();
		store.uploads.put(name, picture);
		return ok("上传成功", one(map("headerPicContent", store.img(name))));
	}
}
