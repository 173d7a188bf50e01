/*
 * Stand-in for the shop's web service UserWebService.asmx (users), written from this app's callers.
 * So far the actions the start, the home page and the cart/payment jobs need: SelectAppVersionInfo
 * (InitActivity, GuiViewActivity, UserMoreActivity through VersionUpdateUtil), GetUserStatus and
 * SignPoint (HomePageActivity), CheckLogin (UserLoginActivity) and VerificationPaymentpassword (the
 * pay screens). The rest of the user side is added here in the same style.
 */
package shopserver;

public class UserWebService extends WebService {

	public UserWebService(Store store) {
		super(store);
		action("SelectAppVersionInfo", this::selectAppVersionInfo);
		action("GetUserStatus", this::getUserStatus);
		action("SignPoint", this::signPoint);
		action("CheckLogin", this::checkLogin);
		action("VerificationPaymentpassword", this::verificationPaymentpassword);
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
		return ok("登录成功", one(map("userId", u.id, "UserName", u.userName, "Phone", u.phone,
				"realName", u.realName, "Photo", u.photo, "StrBirthday", u.birthday,
				"IsPaymentpassword", u.payPassword.length() > 0)));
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
}
