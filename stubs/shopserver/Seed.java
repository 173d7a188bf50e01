/*
 * Stand-in for the shop's web-service server: its seed catalogue, a small made-up shop written for
 * this replacement (categories in three levels, 8 products with specs, prices, stock and pictures,
 * 2 shops, adverts and home floors, channels, hot searches, pay types, the version record, the pay
 * configuration with placeholder values, a few provinces/cities/districts, coupons to exchange for
 * points, the service phone and the about text, and the demo user with two fans below it, a bank
 * card and some past account records). Pictures point at the server itself
 * (Store.img). The seeded latest version is the installed one (versionName 1.0), so no update is
 * offered unless a test changes store().version.versionNo.
 */
package shopserver;

import java.util.Arrays;

public class Seed {

	/** 演示用户：用户名、登录密码、支付密码 */
	public static final String USER_NAME = "demo";
	public static final String USER_PASSWORD = "123456";
	public static final String USER_PAY_PASSWORD = "123456";
	public static final String USER_ID = "10001";
	public static final String USER_PHONE = "13800138000";

	public static void fill(Store s) {
		shops(s);
		categories(s);
		products(s);
		adverts(s);
		s.hotSearches.addAll(Arrays.asList("龙井", "红茶", "坚果", "毛巾", "充电器"));
		s.hotShopSearches.addAll(Arrays.asList("绿源"));
		payTypes(s);
		s.version.versionNo = "1.0";
		s.version.description = "1.修复已知问题\n2.优化购物车";
		s.version.forceToUpdate = false;
		s.version.apkName = "lidemall.apk";
		payConfig(s);
		regions(s);
		users(s);
		fans(s);
		couponOffers(s);
		Store.Config phone = new Store.Config();
		phone.value = "400-800-8888";
		phone.description = "客服时间：每天 9:00-21:00";
		s.configs.put("contactphone", phone);
		s.aboutText = "利德商城是一家线上购物平台，提供茶叶、食品、家居日用和数码配件等商品。";
		s.aboutPic = s.img("about_qrcode");
	}

	private static void region(Store s, String id, String name, String parentId) {
		Store.Region r = new Store.Region();
		r.id = id;
		r.name = name;
		r.parentId = parentId;
		s.regions.put(id, r);
	}

	private static void regions(Store s) {
		region(s, "33", "浙江省", "");
		region(s, "3301", "杭州市", "33");
		region(s, "330106", "西湖区", "3301");
		region(s, "330108", "滨江区", "3301");
		region(s, "330102", "上城区", "3301");
		region(s, "3302", "宁波市", "33");
		region(s, "330203", "海曙区", "3302");
		region(s, "330212", "鄞州区", "3302");
		region(s, "32", "江苏省", "");
		region(s, "3201", "南京市", "32");
		region(s, "320102", "玄武区", "3201");
		region(s, "320106", "鼓楼区", "3201");
		region(s, "3205", "苏州市", "32");
		region(s, "320508", "姑苏区", "3205");
		region(s, "11", "北京市", "");
		region(s, "1101", "北京市", "11");
		region(s, "110101", "东城区", "1101");
		region(s, "110105", "朝阳区", "1101");
	}

	private static void couponOffers(Store s) {
		double[][] offers = { { 100, 10, 50 }, { 450, 50, 200 }, { 1000, 100, 500 } };
		for (int i = 0; i < offers.length; i++) {
			Store.CouponOffer o = new Store.CouponOffer();
			o.id = "cx" + (i + 1);
			o.name = "满" + (int) offers[i][2] + "减" + (int) offers[i][1];
			o.changePoint = offers[i][0];
			o.discountMoney = offers[i][1];
			o.minAmount = offers[i][2];
			o.validStart = "2024-01-01";
			o.validEnd = "2099-12-31";
			s.couponOffers.add(o);
		}
	}

	/** 现在之前 days 天的这个时刻 */
	private static String daysAgo(int days) {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new java.util.Date(System.currentTimeMillis() - days * 86400000L));
	}

	/** 上个月15日 */
	private static String lastMonth() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.MONTH, -1);
		c.set(java.util.Calendar.DAY_OF_MONTH, 15);
		return new java.text.SimpleDateFormat("yyyy-MM-dd 10:00:00").format(c.getTime());
	}

	/** 演示用户的两个粉丝：fan1 是它邀请的，fan2 是 fan1 邀请的；它们购物给演示用户带来的创客收益 */
	private static void fans(Store s) {
		Store.User demo = s.user(USER_NAME);
		Store.User fan1 = fan(s, "10002", "fan_one", "13800138001", demo, daysAgo(40));
		fan(s, "10003", "fan_two", "13800138002", fan1, daysAgo(12));
		s.record(demo, Store.PROFIT_1, "粉丝fan_one购物收益", 20, lastMonth());
		s.record(demo, Store.PROFIT_1, "粉丝fan_one购物收益", 30, daysAgo(0));
		s.record(demo, Store.PROFIT_2, "粉丝fan_two购物收益", 15, daysAgo(0));
	}

	private static Store.User fan(Store s, String id, String name, String phone, Store.User inviter, String time) {
		Store.User u = new Store.User();
		u.id = id;
		u.userName = name;
		u.password = USER_PASSWORD;
		u.phone = phone;
		u.photo = s.img("u" + id);
		u.inviteNumber = id;
		u.inviterId = inviter.id;
		u.registTime = time;
		s.users.put(u.userName, u);
		return u;
	}

	private static void shops(Store s) {
		Store.Shop a = new Store.Shop();
		a.id = "s1";
		a.name = "利德自营旗舰店";
		a.logo = s.img("s1");
		a.banner = s.img("s1_banner");
		a.feature = "正品自营 产地直采";
		a.businessCategory = "茶叶 食品";
		a.businessTime = "09:00-21:00";
		a.address = "浙江省杭州市西湖区文三路1号";
		a.phone = "0571-88880001";
		a.score = 5;
		a.freight = 8;
		a.freeAbove = 99;
		a.types.put("t1", "茶叶");
		a.types.put("t2", "零食");
		s.shops.put(a.id, a);

		Store.Shop b = new Store.Shop();
		b.id = "s2";
		b.name = "绿源生活馆";
		b.logo = s.img("s2");
		b.banner = s.img("s2_banner");
		b.feature = "家居日用 数码配件";
		b.businessCategory = "家居 数码";
		b.businessTime = "08:30-22:00";
		b.address = "浙江省杭州市滨江区江南大道2号";
		b.phone = "0571-88880002";
		b.score = 4;
		b.freight = 10;
		b.freeAbove = 199;
		b.types.put("t3", "厨房");
		b.types.put("t4", "日用");
		b.types.put("t5", "数码");
		s.shops.put(b.id, b);
	}

	private static void category(Store s, String id, String name, String parentId) {
		Store.Category c = new Store.Category();
		c.id = id;
		c.name = name;
		c.parentId = parentId;
		c.pic = s.img(id);
		s.categories.put(id, c);
	}

	private static void categories(Store s) {
		category(s, "c1", "食品饮料", "");
		category(s, "c11", "茶叶冲饮", "c1");
		category(s, "c111", "绿茶", "c11");
		category(s, "c112", "红茶", "c11");
		category(s, "c113", "乌龙茶", "c11");
		category(s, "c12", "休闲零食", "c1");
		category(s, "c121", "坚果炒货", "c12");
		category(s, "c2", "家居日用", "");
		category(s, "c21", "厨房用品", "c2");
		category(s, "c211", "锅具", "c21");
		category(s, "c212", "杯壶", "c21");
		category(s, "c22", "生活日用", "c2");
		category(s, "c221", "毛巾浴巾", "c22");
		category(s, "c3", "数码配件", "");
		category(s, "c31", "手机配件", "c3");
		category(s, "c311", "充电器", "c31");
	}

	private static Store.Product product(Store s, String id, String name, String categoryId, String vendorId,
			String shopTypeId, int priceType, int saleNum, int seq) {
		Store.Product p = new Store.Product();
		p.id = id;
		p.name = name;
		p.salesName = name;
		p.categoryId = categoryId;
		p.vendorId = vendorId;
		p.shopTypeId = shopTypeId;
		p.pnCode = "69" + (1000000 + seq);
		p.priceType = priceType;
		p.saleNum = saleNum;
		p.seq = seq;
		p.pics.add(s.img(id));
		p.pics.add(s.img(id + "_2"));
		s.products.put(id, p);
		return p;
	}

	private static Store.SpecGroup spec(Store.Product p, String name, String... values) {
		Store.SpecGroup g = new Store.SpecGroup();
		g.name = name;
		for (int i = 0; i < values.length; i++) {
			Store.SpecValue v = new Store.SpecValue();
			v.id = p.id + "_" + (p.specs.size() + 1) + (i + 1);
			v.name = values[i];
			g.values.add(v);
		}
		p.specs.add(g);
		return g;
	}

	/** specValueIds 为空时是没有规格的商品 */
	private static Store.Sku sku(Store s, Store.Product p, double price, double marketPrice, double pointPrice,
			int stock, String... specValueIds) {
		Store.Sku k = new Store.Sku();
		k.id = p.id + "_k" + (p.skus.size() + 1);
		k.price = price;
		k.marketPrice = marketPrice;
		k.pointPrice = pointPrice;
		k.stock = stock;
		k.pic = p.skus.isEmpty() ? s.img(p.id) : s.img(k.id);
		k.specValueIds.addAll(Arrays.asList(specValueIds));
		p.skus.add(k);
		return k;
	}

	private static void products(Store s) {
		Store.Product p1 = product(s, "p1", "西湖龙井绿茶", "c111", "s1", "t1", 1, 326, 1);
		spec(p1, "规格", "250g", "500g");
		sku(s, p1, 128, 168, 0, 50, "p1_11");
		sku(s, p1, 238, 298, 0, 20, "p1_12");
		p1.commentNum = 2;

		Store.Product p2 = product(s, "p2", "正山小种红茶", "c112", "s1", "t1", 2, 158, 2);
		sku(s, p2, 88, 0, 20, 100);

		Store.Product p3 = product(s, "p3", "每日坚果混合装", "c121", "s1", "t2", 1, 512, 3);
		spec(p3, "口味", "原味", "盐焗");
		spec(p3, "包装", "10包", "30包");
		sku(s, p3, 39.9, 49.9, 0, 80, "p3_11", "p3_21");
		sku(s, p3, 99, 129, 0, 30, "p3_11", "p3_22");
		sku(s, p3, 42.9, 52.9, 0, 60, "p3_12", "p3_21");
		sku(s, p3, 105, 139, 0, 25, "p3_12", "p3_22");

		Store.Product p4 = product(s, "p4", "不粘炒锅32cm", "c211", "s2", "t3", 1, 87, 4);
		sku(s, p4, 159, 199, 0, 15);

		Store.Product p5 = product(s, "p5", "纯棉毛巾三条装", "c221", "s2", "t4", 1, 1024, 5);
		spec(p5, "颜色", "白色", "蓝色");
		sku(s, p5, 39.9, 59, 0, 200, "p5_11");
		sku(s, p5, 39.9, 59, 0, 150, "p5_12");

		Store.Product p6 = product(s, "p6", "快充充电器20W", "c311", "s2", "t5", 1, 260, 6);
		sku(s, p6, 59, 79, 0, 40);

		Store.Product p7 = product(s, "p7", "不锈钢保温杯", "c212", "s2", "t3", 3, 45, 7);
		sku(s, p7, 0, 0, 500, 10);

		Store.Product p8 = product(s, "p8", "高山乌龙茶", "c113", "s1", "t1", 1, 12, 8);
		sku(s, p8, 68, 88, 0, 0);
	}

	private static Store.Advert advert(Store s, String id, String title, int redirectType, String productId,
			String linkUrl) {
		Store.Advert a = new Store.Advert();
		a.id = id;
		a.title = title;
		a.pic = s.img(id);
		a.redirectType = redirectType;
		a.productId = productId;
		a.linkUrl = linkUrl;
		return a;
	}

	/** 链接商品的广告，图片用商品的 */
	private static Store.Advert productAdvert(Store s, String id, String productId, String title2) {
		Store.Advert a = advert(s, id, s.products.get(productId).salesName, 4, productId, "");
		a.pic = "";
		a.title2 = title2;
		return a;
	}

	private static void adverts(Store s) {
		s.plates.put("BANNER", Arrays.asList(
				advert(s, "a1", "明前龙井 新茶上市", 4, "p1", ""),
				advert(s, "a2", "茶香频道", 2, "", "CH_TEA"),
				advert(s, "a3", "绿源生活馆", 3, "s2", "")));
		s.plates.put("SALE", Arrays.asList(
				advert(s, "m1", "每日签到", 6, "", ""),
				advert(s, "m2", "茶叶专区", 2, "", "CH_TEA"),
				advert(s, "m3", "好店推荐", 1, "", "CH_SHOPS"),
				advert(s, "m4", "积分兑换", 4, "p7", "")));
		s.plates.put("SALPALE", Arrays.asList(productAdvert(s, "sp1", "p3", "限时特惠"),
				productAdvert(s, "sp2", "p5", "限时特惠"), productAdvert(s, "sp3", "p6", "限时特惠")));
		s.plates.put("PURCHASE", Arrays.asList(productAdvert(s, "pu1", "p2", "热销抢购"),
				productAdvert(s, "pu2", "p4", "热销抢购"), productAdvert(s, "pu3", "p6", "热销抢购")));
		s.plates.put("FLASH", Arrays.asList(productAdvert(s, "fl1", "p1", "品质好茶"),
				productAdvert(s, "fl2", "p8", "品质好茶")));
		s.plates.put("FIND", Arrays.asList(productAdvert(s, "fd1", "p3", "发现好货"),
				productAdvert(s, "fd2", "p5", "发现好货")));
		s.plates.put("OVERFLOW", Arrays.asList(productAdvert(s, "ov1", "p7", "积分专区"),
				productAdvert(s, "ov2", "p6", "积分专区")));

		Store.Advert f1 = advert(s, "f1", "茶香四溢", 2, "", "CH_TEA");
		f1.title2 = "1F";
		f1.content.add(advert(s, "f1_0", "茶香四溢", 2, "", "CH_TEA"));
		f1.content.add(productAdvert(s, "f1_1", "p1", ""));
		f1.content.add(productAdvert(s, "f1_2", "p2", ""));
		f1.content.add(productAdvert(s, "f1_3", "p8", ""));
		s.plates.put("F1", Arrays.asList(f1));

		Store.Advert f2 = advert(s, "f2", "居家好物", 3, "s2", "");
		f2.title2 = "2F";
		f2.content.add(advert(s, "f2_0", "绿源生活馆", 3, "s2", ""));
		f2.content.add(productAdvert(s, "f2_1", "p4", ""));
		f2.content.add(productAdvert(s, "f2_2", "p5", ""));
		f2.content.add(productAdvert(s, "f2_3", "p7", ""));
		s.plates.put("F2", Arrays.asList(f2));

		String[] recommend = { "p1", "p3", "p5", "p2", "p4", "p6", "p7", "p8" };
		java.util.List<Store.Advert> rec = new java.util.ArrayList<Store.Advert>();
		for (String pid : recommend) {
			rec.add(productAdvert(s, "r_" + pid, pid, "为你推荐"));
		}
		s.plates.put("REMCOMMENTDATION", rec);

		Store.Channel tea = new Store.Channel();
		tea.id = "CH_TEA";
		tea.name = "茶香频道";
		tea.ids.addAll(Arrays.asList("p1", "p2", "p8", "p3"));
		s.channels.put(tea.id, tea);
		Store.Channel shops = new Store.Channel();
		shops.id = "CH_SHOPS";
		shops.name = "好店推荐";
		shops.shops = true;
		shops.ids.addAll(Arrays.asList("s1", "s2"));
		s.channels.put(shops.id, shops);
	}

	private static void payTypes(Store s) {
		String[][] types = { { "4", "现金账户" }, { "9", "微信支付" }, { "1", "支付宝" }, { "6", "快钱支付" } };
		for (String[] t : types) {
			Store.PayType p = new Store.PayType();
			p.id = t[0];
			p.name = t[1];
			p.isDefault = "4".equals(t[0]);
			s.payTypes.add(p);
		}
	}

	private static void payConfig(Store s) {
		Store.PayConfig c = s.payConfig;
		c.partnerId = "2088000000000000";
		c.sellerNo = "pay@mall.example";
		c.privateKey = "PLACEHOLDER-ALIPAY-PRIVATE-KEY";
		c.alipayPublicKey = "PLACEHOLDER-ALIPAY-PUBLIC-KEY";
		c.notifyUrl = s.baseUrl + "/notify/alipay";
		c.validationCodeEffectionTime = 60;
		c.pageSize = 10;
		c.studentPriceDiscount = 1;
		c.weiXinAppId = "wx0000000000000000";
		c.weiXinPartnerId = "1900000000";
		c.weiXinPartnerKey = "PLACEHOLDER-WEIXIN-PARTNER-KEY";
		c.weiXinPaySignKey = "PLACEHOLDER-WEIXIN-SIGN-KEY";
		c.weiXinNotifyUrl = s.baseUrl + "/notify/weixin";
	}

	private static void users(Store s) {
		Store.User u = new Store.User();
		u.id = USER_ID;
		u.userName = USER_NAME;
		u.password = USER_PASSWORD;
		u.phone = USER_PHONE;
		u.realName = "演示用户";
		u.photo = s.img("u" + USER_ID);
		u.birthday = "1990-01-01";
		u.balance = 1000;
		u.points = 800;
		u.payPassword = USER_PAY_PASSWORD;
		u.nickName = "小演";
		u.sex = 1;
		u.email = "demo@mall.example";
		u.inviteNumber = USER_ID;
		u.registTime = daysAgo(60);
		u.redPoints = 500;

		Store.Address a = new Store.Address();
		a.id = "ad1";
		a.consignee = "张三";
		a.phone = USER_PHONE;
		a.province = "浙江省";
		a.city = "杭州市";
		a.district = "西湖区";
		a.provinceId = "33";
		a.cityId = "3301";
		a.districtId = "330106";
		a.detail = "文三路100号";
		a.isDefault = true;
		u.addresses.add(a);

		Store.BankCard card = new Store.BankCard();
		card.id = s.newId();
		card.bankName = "中国工商银行";
		card.bankNo = "6222020200112233446";
		card.accountName = "演示用户";
		card.createTime = daysAgo(50);
		u.bankCards.add(card);

		Store.Coupon c1 = new Store.Coupon();
		c1.id = "cp1";
		c1.name = "满100减20";
		c1.discountType = 0;
		c1.discountMoney = 20;
		c1.minAmount = 100;
		c1.validStart = "2024-01-01";
		c1.validEnd = "2099-12-31";
		u.coupons.add(c1);
		Store.Coupon c2 = new Store.Coupon();
		c2.id = "cp2";
		c2.name = "全场九折";
		c2.discountType = 1;
		c2.discountPercent = 90;
		c2.minAmount = 0;
		c2.validStart = "2024-01-01";
		c2.validEnd = "2099-12-31";
		u.coupons.add(c2);
		Store.Coupon c3 = new Store.Coupon();
		c3.id = "cp3";
		c3.name = "满50减5";
		c3.discountType = 0;
		c3.discountMoney = 5;
		c3.minAmount = 50;
		c3.validStart = "2024-01-01";
		c3.validEnd = "2024-06-30";
		u.coupons.add(c3);
		s.users.put(u.userName, u);

		// 过去的账户明细，和上面的余额、积分、红积分对得上
		s.record(u, Store.POINTS, "新用户注册赠送", 500, daysAgo(60));
		s.record(u, Store.CASH, "账户充值", 1000, daysAgo(45));
		s.record(u, Store.RED_POINTS, "充值获得红积分", 500, daysAgo(45));
		s.record(u, Store.POINTS, "购物赠送", 300, daysAgo(10));
	}
}
