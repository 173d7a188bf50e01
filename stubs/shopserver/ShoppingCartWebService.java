/*
 * Stand-in for the shop's web service ShoppingCartWebService.asmx (cart, orders, payment), written
 * from this app's callers: InitActivity / MyActivity and the pay screens (GetWebAlipayConfig,
 * GetWeiXinPrePayNum = GetDataConfing.Action_GetWeiXinPrePayNum), HomePageActivity /
 * MyProductInfoActivity (AddShoppingCart), ShoppingActivity and MyExpandableListAdapter (the cart
 * grouped by shop, AddShoppingCartByUserAccount, UpdateShoppingCartAmountById, DeleteShoppingCart),
 * MyShoppingAddOrderActivity, MyCouponActivity and ShoppingZhifuPeisongWayActivity1
 * (AddOrderInformation, GetShoppingCartCouponInfoVO, CheckUseCoupon, GetPayType, AddOrderDetail,
 * Getpaymoney), MyOrderActivity, ShoppingAllOrderListActivity and OrderDetailActivity
 * (GetOrderByCreateTime, GetOrderByOrderNum, CloseOrderByOrderNum, UpdateOrdersbyOrderNum).
 * Payment by the account's balance and points, checked with the pay password, is done here; Alipay
 * and WeChat payments never happen (a prepay number is handed out, the order stays unpaid).
 */
package shopserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartWebService extends WebService {

	public ShoppingCartWebService(Store store) {
		super(store);
		action("GetWebAlipayConfig", this::getWebAlipayConfig);
		action("GetWeiXinPrePayNum", this::getWeiXinPrePayNum);
		action("GetPayType", this::getPayType);
		action("AddShoppingCart", this::addShoppingCart);
		action("AddShoppingCartByUserAccount", this::addShoppingCartByUserAccount);
		action("GetShoppingCartListByUserAccount", this::getShoppingCartListByUserAccount);
		action("UpdateShoppingCartAmountById", this::updateShoppingCartAmountById);
		action("DeleteShoppingCart", this::deleteShoppingCart);
		action("AddOrderInformation", this::addOrderInformation);
		action("GetShoppingCartCouponInfoVO", this::getShoppingCartCouponInfoVO);
		action("CheckUseCoupon", this::checkUseCoupon);
		action("AddOrderDetail", this::addOrderDetail);
		action("GetOrderByCreateTime", this::getOrderByCreateTime);
		action("GetOrderByOrderNum", this::getOrderByOrderNum);
		action("CloseOrderByOrderNum", this::closeOrderByOrderNum);
		action("UpdateOrdersbyOrderNum", this::updateOrdersbyOrderNum);
		action("Getpaymoney", this::getpaymoney);
	}

	/* ---------------- 支付配置 ---------------- */

	private String getWebAlipayConfig(Params p) {
		Store.PayConfig c = store.payConfig;
		return ok("获取成功", one(map("PartnerID", c.partnerId, "SellerNo", c.sellerNo, "PrivateKey", c.privateKey,
				"AlipayPublicKey", c.alipayPublicKey, "NotifyUrl", c.notifyUrl,
				"ValidationCodeEffectionTime", c.validationCodeEffectionTime, "PageSize", c.pageSize,
				"StudentPriceDiscount", c.studentPriceDiscount, "WeiXinAppId", c.weiXinAppId,
				"WeiXinPartnerId", c.weiXinPartnerId, "WeiXinPartnerKey", c.weiXinPartnerKey,
				"WeiXinPaySignKey", c.weiXinPaySignKey, "WeiXinNotifyUrl", c.weiXinNotifyUrl)));
	}

	/** 微信预支付单号：OrderNum（商品订单或充值单）。只给单号，订单仍是未支付 */
	private String getWeiXinPrePayNum(Params p) {
		String num = p.str("OrderNum");
		Store.Order o = store.orders.get(num);
		if (o == null && !store.rechargeOrders.containsKey(num)) {
			return fail("订单不存在");
		}
		if (o != null && o.state != Store.ORDER_UNPAID) {
			return fail("该订单不是待付款的订单");
		}
		String prepayId = "wx" + store.newOrderNum();
		if (o != null) {
			o.prepayId = prepayId;
		}
		return ok("获取成功", one(map("WeiXinPrePayOrderNum", prepayId, "OrderNum", num)));
	}

	private String getPayType(Params p) {
		List<Object> list = new ArrayList<Object>();
		for (Store.PayType t : store.payTypes) {
			list.add(map("Id", t.id, "Name", t.name, "IsDefault", t.isDefault));
		}
		return ok("获取成功", list);
	}

	/* ---------------- 购物车 ---------------- */

	/** 加入购物车：proId, SKU_Id（空时为默认规格）, Amount, UserAccount */
	private String addShoppingCart(Params p) {
		Store.User u = store.user(p.str("UserAccount", "userName"));
		if (u == null) {
			return fail("请先登录");
		}
		Store.Product pr = store.products.get(p.str("proId", "ProductId"));
		if (pr == null || !pr.online) {
			return fail("商品不存在或已下架");
		}
		String skuId = p.str("SKU_Id", "ProductSKU_Id");
		Store.Sku k = skuId.isEmpty() ? pr.defaultSku() : pr.sku(skuId);
		if (k == null) {
			return fail("请选择商品规格");
		}
		int amount = p.integer("Amount", 1);
		if (amount <= 0) {
			return fail("购买数量至少为1");
		}
		String error = addToCart(u, pr, k, amount);
		return error == null ? ok("加入购物车成功", "") : fail(error);
	}

	/** 加到用户的购物车，同一规格的合在一行；超过库存时返回错误文字 */
	private String addToCart(Store.User u, Store.Product pr, Store.Sku k, int amount) {
		Store.CartLine line = null;
		for (Store.CartLine c : store.cartOf(u.userName)) {
			if (c.skuId.equals(k.id)) {
				line = c;
			}
		}
		int total = amount + (line == null ? 0 : line.amount);
		if (total > k.stock) {
			return pr.name + "库存不足，仅剩" + k.stock + "件";
		}
		if (line == null) {
			line = new Store.CartLine();
			line.id = store.newId();
			line.userName = u.userName;
			line.productId = pr.id;
			line.skuId = k.id;
			store.cart.add(line);
		}
		line.amount = total;
		return null;
	}

	/** 登录后把手机上的购物车交给用户：userAccount, ShoppingCartList[ProductId, ProductSKU_Id, Amount] */
	private String addShoppingCartByUserAccount(Params p) {
		Store.User u = store.user(p.str("userAccount", "UserAccount"));
		if (u == null) {
			return fail("请先登录");
		}
		for (Map<String, Object> item : p.list("ShoppingCartList")) {
			Store.Product pr = store.products.get(Params.text(item, "ProductId"));
			if (pr == null || !pr.online) {
				continue;
			}
			String skuId = Params.text(item, "ProductSKU_Id");
			Store.Sku k = skuId.isEmpty() ? pr.defaultSku() : pr.sku(skuId);
			int amount = toInt(Params.text(item, "Amount"), 1);
			if (k == null || amount <= 0) {
				continue;
			}
			// 超过库存的部分不加
			int inCart = 0;
			for (Store.CartLine c : store.cartOf(u.userName)) {
				inCart += c.skuId.equals(k.id) ? c.amount : 0;
			}
			int allowed = Math.min(amount, k.stock - inCart);
			if (allowed > 0) {
				addToCart(u, pr, k, allowed);
			}
		}
		return ok("ok", "");
	}

	/** 用户的购物车，按店铺分组：userName（或 userAccount）。Info 为 {Total, VendorList} */
	private String getShoppingCartListByUserAccount(Params p) {
		Store.User u = store.user(p.str("userName", "userAccount", "UserAccount"));
		if (u == null) {
			return fail("请先登录");
		}
		Map<String, List<Object>> byShop = new LinkedHashMap<String, List<Object>>();
		int total = 0;
		for (Store.CartLine c : store.cartOf(u.userName)) {
			Store.Product pr = store.products.get(c.productId);
			Store.Sku k = pr == null ? null : pr.sku(c.skuId);
			if (k == null) {
				continue;
			}
			total += c.amount;
			String price = money(k.price);
			byShop.computeIfAbsent(pr.vendorId, x -> new ArrayList<Object>()).add(map("Id", c.id,
					"ProductId", pr.id, "ProductSaleName", pr.name, "ProductName", pr.name, "speStr", pr.specText(k),
					"ProductSKU_Id", k.id, "Amount", c.amount, "ProductPrice", price, "ShowPrice", price,
					"PointPrice", points(k.pointPrice), "PriceType", pr.priceType, "Stock", k.stock,
					"ProductPic", k.pic, "ProductStatus", pr.online ? "online" : "offline", "VendorId", pr.vendorId,
					"IsCheck", true));
		}
		List<Object> vendors = new ArrayList<Object>();
		for (Map.Entry<String, List<Object>> e : byShop.entrySet()) {
			Store.Shop s = store.shops.get(e.getKey());
			vendors.add(map("Id", e.getKey(), "ShopName", s == null ? "" : s.name, "IsCheck", true,
					"ShoppingCartList", e.getValue()));
		}
		return ok("获取成功", map("Total", total, "VendorList", vendors));
	}

	/** 改数量：Id（购物车行）, Amount */
	private String updateShoppingCartAmountById(Params p) {
		Store.CartLine c = store.cartLine(p.str("Id"));
		if (c == null) {
			return fail("购物车中没有该商品");
		}
		int amount = p.integer("Amount", 0);
		Store.Product pr = store.products.get(c.productId);
		Store.Sku k = pr == null ? null : pr.sku(c.skuId);
		if (amount <= 0) {
			return fail("购买数量至少为1");
		}
		if (k == null || amount > k.stock) {
			return fail("库存不足");
		}
		c.amount = amount;
		return ok("修改成功", "");
	}

	/** 删除：SptrId（购物车行id，逗号分开） */
	private String deleteShoppingCart(Params p) {
		int removed = 0;
		for (String id : p.str("SptrId").split(",")) {
			Store.CartLine c = store.cartLine(id.trim());
			if (c != null) {
				store.cart.remove(c);
				removed++;
			}
		}
		return removed == 0 ? fail("购物车中没有该商品") : ok("删除成功", "");
	}

	/* ---------------- 结算 ---------------- */

	/** 一次结算：选中的商品按店铺分组后的金额 */
	private static class Checkout {
		Store.User user;
		/** 店铺id -> 该店的行 */
		Map<String, List<Store.OrderLine>> byShop = new LinkedHashMap<String, List<Store.OrderLine>>();
		List<String> cartLineIds = new ArrayList<String>();
		double total;
		double points;
		double freight;
		double coupon;
		Store.Coupon usedCoupon;
		String error;

		double actual() {
			return round2(total - coupon + freight);
		}
	}

	/** items: ShoppingCartList 的项 ProductId, ProductSKU_Id, Amount, Id（购物车行） */
	private Checkout checkout(String userName, List<Map<String, Object>> items) {
		Checkout c = new Checkout();
		c.user = store.user(userName);
		if (c.user == null) {
			c.error = "请先登录";
			return c;
		}
		if (items.isEmpty()) {
			c.error = "请选择要结算的商品";
			return c;
		}
		for (Map<String, Object> item : items) {
			Store.Product pr = store.products.get(Params.text(item, "ProductId"));
			if (pr == null || !pr.online) {
				c.error = "商品" + Params.text(item, "ProductSaleName") + "已下架";
				return c;
			}
			String skuId = Params.text(item, "ProductSKU_Id");
			Store.Sku k = skuId.isEmpty() ? pr.defaultSku() : pr.sku(skuId);
			int amount = toInt(Params.text(item, "Amount"), 0);
			if (k == null || amount <= 0) {
				c.error = "请选择" + pr.name + "的规格和数量";
				return c;
			}
			if (amount > k.stock) {
				c.error = pr.name + "库存不足，仅剩" + k.stock + "件";
				return c;
			}
			Store.OrderLine l = new Store.OrderLine();
			l.productId = pr.id;
			l.skuId = k.id;
			l.productName = pr.name;
			l.specText = pr.specText(k);
			l.pic = k.pic;
			l.priceType = pr.priceType;
			l.price = k.price;
			l.pointPrice = k.pointPrice;
			l.amount = amount;
			c.byShop.computeIfAbsent(pr.vendorId, x -> new ArrayList<Store.OrderLine>()).add(l);
			c.total += k.price * amount;
			c.points += k.pointPrice * amount;
			String lineId = Params.text(item, "Id");
			if (!lineId.isEmpty()) {
				c.cartLineIds.add(lineId);
			}
		}
		for (Map.Entry<String, List<Store.OrderLine>> e : c.byShop.entrySet()) {
			Store.Shop s = store.shops.get(e.getKey());
			double sub = 0;
			for (Store.OrderLine l : e.getValue()) {
				sub += l.price * l.amount;
			}
			if (s != null && sub < s.freeAbove) {
				c.freight += s.freight;
			}
		}
		c.total = round2(c.total);
		c.points = round2(c.points);
		return c;
	}

	/** 用户的优惠券能否用在这次结算上 */
	private static boolean usable(Store.Coupon cp, Checkout c) {
		String today = Store.today();
		return !cp.used && cp.validStart.compareTo(today) <= 0 && cp.validEnd.compareTo(today) >= 0
				&& c.total >= cp.minAmount && c.total > 0;
	}

	/** 用券；couponId 为 "0" 或空时不用。不能用时返回错误文字 */
	private static String applyCoupon(Checkout c, String couponId) {
		if (couponId.isEmpty() || "0".equals(couponId)) {
			return null;
		}
		Store.Coupon cp = c.user.coupon(couponId);
		if (cp == null || !usable(cp, c)) {
			return "该优惠券不能使用";
		}
		c.usedCoupon = cp;
		c.coupon = cp.discountType == 0 ? Math.min(cp.discountMoney, c.total)
				: round2(c.total * (100 - cp.discountPercent) / 100);
		return null;
	}

	private Map<String, Object> headerInfo(Checkout c) {
		return map("TotalPrice", money(c.total), "OrderEventDiscountMoney", money(0), "FreightPrice", money(c.freight),
				"CouponDiscountMoney", money(c.coupon), "ActualPayPrice", money(c.actual()),
				"TotalPointPrice", points(c.points));
	}

	private List<Object> couponList(Checkout c) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Coupon cp : c.user.coupons) {
			if (usable(cp, c)) {
				list.add(map("Id", cp.id, "CouponName", cp.name, "DiscountType", cp.discountType,
						"DiscountTypeName", cp.discountType == 0 ? "满" + points(cp.minAmount) + "减" + points(cp.discountMoney)
								: points(cp.discountPercent / 10) + "折",
						"DiscountMoney", points(cp.discountMoney), "DiscountPercent", cp.discountPercent,
						"StrValidateStart", cp.validStart, "StrValidateEnd", cp.validEnd));
			}
		}
		return list;
	}

	private static String userOf(Params p) {
		return p.str("userAccount", "userName", "UserAccount");
	}

	/**
	 * 确认订单的信息：userAccount, ShoppingCartList, couponItemId（同 CheckUseCoupon，"0" 为不用券），
	 * addressId（"0" 为默认地址）。成功时 Msg 为 "ok"
	 */
	private String addOrderInformation(Params p) {
		Checkout c = checkout(userOf(p), p.list("ShoppingCartList"));
		String error = c.error != null ? c.error : applyCoupon(c, p.str("couponItemId"));
		if (error != null) {
			return fail(error);
		}
		String addressId = p.str("addressId");
		Store.Address a = addressId.isEmpty() || "0".equals(addressId) ? c.user.defaultAddress()
				: c.user.address(addressId);
		if (a == null && !addressId.isEmpty() && !"0".equals(addressId)) {
			return fail("收货地址不存在");
		}
		Map<String, Object> address = a == null ? map()
				: map("id", a.id, "consignee", a.consignee, "phone", a.phone, "consigneeAddress", a.fullAddress());
		Store.PayType def = null;
		for (Store.PayType t : store.payTypes) {
			def = def == null || t.isDefault ? t : def;
		}
		List<Object> vendors = new ArrayList<Object>();
		for (Map.Entry<String, List<Store.OrderLine>> e : c.byShop.entrySet()) {
			Store.Shop s = store.shops.get(e.getKey());
			List<Object> lines = new ArrayList<Object>();
			for (Store.OrderLine l : e.getValue()) {
				lines.add(map("ProductId", l.productId, "ProductSKU_Id", l.skuId, "ProductSaleName", l.productName,
						"speStr", l.specText, "ProductPic", l.pic, "Amount", l.amount, "ProductPrice", money(l.price),
						"PointPrice", points(l.pointPrice), "PriceType", l.priceType));
			}
			Map<String, Object> vendor = map("Id", e.getKey(), "ShopName", s == null ? "" : s.name);
			vendors.add(map("Vendor", vendor, "Id", e.getKey(), "ShopName", vendor.get("ShopName"),
					"ShoppingCartList", lines));
		}
		return ok("ok", map("ShoppingCartHeaderInfo", headerInfo(c), "DeliveryAddress", address,
				"GetpayType", def == null ? map() : map("Id", def.id, "Name", def.name),
				"VendorShoppingCartItemsList", vendors, "ShoppingCartCouponInfoList", couponList(c)));
	}

	/** 这次结算能用的优惠券：userAccount, ShoppingCartList */
	private String getShoppingCartCouponInfoVO(Params p) {
		Checkout c = checkout(userOf(p), p.list("ShoppingCartList"));
		if (c.error != null) {
			return fail(c.error);
		}
		return ok("获取成功", couponList(c));
	}

	/** 用券后的金额：userAccount, ShoppingCartList, couponItemId。Info 为一个对象的数组 */
	private String checkUseCoupon(Params p) {
		Checkout c = checkout(userOf(p), p.list("ShoppingCartList"));
		String error = c.error != null ? c.error : applyCoupon(c, p.str("couponItemId"));
		if (error != null) {
			return fail(error);
		}
		return ok("ok", one(headerInfo(c)));
	}

	/**
	 * 提交订单：userName, shoppingCartList, couponItemId, addressId, payTypeId, invoiceTitle,
	 * ShoppingCartVendorList[Remark, VendorId]。下单时扣库存、用掉优惠券、从购物车里去掉这些商品。
	 * Info 为 {OrderNum, PayTypeName, ActualPayPrice, GoType}，GoType 1 为不用再付款
	 */
	private String addOrderDetail(Params p) {
		Checkout c = checkout(userOf(p), p.list("shoppingCartList"));
		String error = c.error != null ? c.error : applyCoupon(c, p.str("couponItemId"));
		if (error != null) {
			return fail(error);
		}
		Store.Address a = c.user.address(p.str("addressId"));
		if (a == null) {
			return fail("请选择收货地址");
		}
		Store.PayType pay = null;
		for (Store.PayType t : store.payTypes) {
			pay = t.id.equals(p.str("payTypeId")) ? t : pay;
		}
		if (pay == null) {
			return fail("请选择支付方式");
		}
		Store.Order o = new Store.Order();
		o.orderNum = store.newOrderNum();
		o.userName = c.user.userName;
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, List<Store.OrderLine>> e : c.byShop.entrySet()) {
			o.vendorId = o.vendorId == null ? e.getKey() : o.vendorId;
			Store.Shop s = store.shops.get(e.getKey());
			names.add(s == null ? "" : s.name);
			o.lines.addAll(e.getValue());
		}
		o.vendorName = String.join("、", names);
		List<String> remarks = new ArrayList<String>();
		for (Map<String, Object> r : p.list("ShoppingCartVendorList")) {
			if (!Params.text(r, "Remark").isEmpty()) {
				remarks.add(Params.text(r, "Remark"));
			}
		}
		o.remark = String.join("；", remarks);
		o.consignee = a.consignee;
		o.tel = a.phone;
		o.address = a.fullAddress();
		o.payTypeId = Integer.parseInt(pay.id);
		o.invoice = p.str("invoiceTitle");
		o.couponId = c.usedCoupon == null ? "0" : c.usedCoupon.id;
		o.proTotal = c.total;
		o.pointTotal = c.points;
		o.couponDiscount = c.coupon;
		o.freight = c.freight;
		o.realTotal = c.actual();
		o.createTime = Store.now();
		for (Store.OrderLine l : o.lines) {
			store.products.get(l.productId).sku(l.skuId).stock -= l.amount;
		}
		if (c.usedCoupon != null) {
			c.usedCoupon.used = true;
		}
		List<Store.CartLine> ordered = new ArrayList<Store.CartLine>();
		for (Store.CartLine line : store.cartOf(o.userName)) {
			if (c.cartLineIds.contains(line.id)) {
				ordered.add(line);
			}
		}
		store.cart.removeAll(ordered);
		int goType = 0;
		if (o.realTotal == 0 && o.pointTotal == 0) {
			paid(o);
			goType = 1;
		}
		store.orders.put(o.orderNum, o);
		return ok("提交订单成功", map("OrderNum", o.orderNum, "PayTypeId", pay.id, "PayTypeName", pay.name,
				"ActualPayPrice", money(o.realTotal), "GoType", goType));
	}

	private void paid(Store.Order o) {
		o.state = Store.ORDER_PAID;
		for (Store.OrderLine l : o.lines) {
			Store.Product pr = store.products.get(l.productId);
			if (pr != null) {
				pr.saleNum += l.amount;
			}
		}
	}

	/* ---------------- 订单 ---------------- */

	private static final String[] BUTTONS = { "IsSalesReturn", "IsReturnGoods", "IsRefundMoney", "IsArefundDetails",
			"IsCinfirmReceipt", "IsSeeLogistics", "IsShowReject", "IsCancel", "IsPay", "IsShowEvaluate",
			"IsGoEvaluate" };

	public static String stateText(int state) {
		switch (state) {
		case Store.ORDER_UNPAID:
			return "待付款";
		case Store.ORDER_PAID:
			return "待发货";
		case Store.ORDER_SHIPPED:
			return "待收货";
		case Store.ORDER_RETURN:
			return "退货中";
		case Store.ORDER_DONE:
			return "已完成";
		default:
			return "已取消";
		}
	}

	/** 订单能做的事，JSON 文本 {"IsSalesReturn":false,...}（调用者自己拆开它） */
	private static String buttons(Store.Order o) {
		List<String> on = new ArrayList<String>();
		if (o.state == Store.ORDER_UNPAID) {
			Collections.addAll(on, "IsCancel", "IsPay");
		} else if (o.state == Store.ORDER_SHIPPED) {
			Collections.addAll(on, "IsSeeLogistics", "IsCinfirmReceipt");
		} else if (o.state == Store.ORDER_DONE) {
			Collections.addAll(on, "IsShowEvaluate", "IsSalesReturn");
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String b : BUTTONS) {
			m.put(b, on.contains(b));
		}
		return json(m);
	}

	private String payTypeName(int id) {
		for (Store.PayType t : store.payTypes) {
			if (t.id.equals(String.valueOf(id))) {
				return t.name;
			}
		}
		return "";
	}

	private Map<String, Object> orderJson(Store.Order o) {
		List<Object> lines = new ArrayList<Object>();
		int priceType = 0;
		for (Store.OrderLine l : o.lines) {
			lines.add(map("ProductId", l.productId, "ProductSKU_Id", l.skuId, "ProductName", l.productName,
					"speStr", l.specText, "Path", l.pic, "FactPrice", money(l.price), "PointPrice", points(l.pointPrice),
					"PriceType", l.priceType, "Amount", l.amount));
			priceType = Math.max(priceType, l.priceType);
		}
		Map<String, Object> m = map("OrderNum", o.orderNum, "VendorId", o.vendorId, "VendorName", o.vendorName,
				"VendorShopName", o.vendorName, "StrOrderStatus", stateText(o.state), "OrderStatus", stateText(o.state),
				"OrderStatusId", o.state, "RealTotal", money(o.realTotal), "ProTotalMoney", money(o.proTotal),
				"PointPrice", points(o.pointTotal), "PriceType", o.pointTotal > 0 && o.proTotal == 0 ? 3
						: o.pointTotal > 0 ? 2 : Math.max(priceType, 1),
				"CouponDiscount", money(o.couponDiscount), "Freight", money(o.freight), "OrderTypeDiscount", money(0),
				"PayTypeId", o.payTypeId, "PayTypeStr", payTypeName(o.payTypeId),
				"PayStatus", wasPaid(o) ? "已支付" : "未支付",
				"Consignee", o.consignee, "Tel", o.tel, "Address", o.address, "Remark", o.remark,
				"Invoice", o.invoice, "CreateTime", o.createTime, "ShowOrderButton", buttons(o));
		m.put("OrderdetailList", lines);
		m.put("OrderDetailVOList", lines);
		return m;
	}

	private static boolean wasPaid(Store.Order o) {
		return o.state != Store.ORDER_UNPAID && o.state != Store.ORDER_CLOSED;
	}

	/**
	 * 用户的订单，新的在前：userName, type（2 待付款，3 待发货，4 待收货，5 退货，其他为全部）, currentPage, pageSize
	 */
	private String getOrderByCreateTime(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		int type = p.integer("type", 1);
		List<Store.Order> mine = new ArrayList<Store.Order>();
		for (Store.Order o : store.orders.values()) {
			if (o.userName.equals(u.userName) && (type < Store.ORDER_UNPAID || type > Store.ORDER_RETURN || o.state == type)) {
				mine.add(0, o);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Store.Order o : page(mine, p.integer("currentPage", 1), p.integer("pageSize", 10))) {
			list.add(orderJson(o));
		}
		return ok("获取成功", list);
	}

	/** 订单详情：orderNum。Info 为一个对象的数组 */
	private String getOrderByOrderNum(Params p) {
		Store.Order o = store.orders.get(p.str("orderNum"));
		return o == null ? fail("订单不存在") : ok("获取成功", one(orderJson(o)));
	}

	/** 取消待付款的订单：orderNum, UserName。退回库存和优惠券，成功时 Msg 为 "ok" */
	private String closeOrderByOrderNum(Params p) {
		Store.Order o = store.orders.get(p.str("orderNum"));
		if (o == null || (!p.str("UserName").isEmpty() && !p.str("UserName").equals(o.userName))) {
			return fail("订单不存在");
		}
		if (o.state != Store.ORDER_UNPAID) {
			return fail("只有待付款的订单可以取消");
		}
		o.state = Store.ORDER_CLOSED;
		for (Store.OrderLine l : o.lines) {
			Store.Product pr = store.products.get(l.productId);
			Store.Sku k = pr == null ? null : pr.sku(l.skuId);
			if (k != null) {
				k.stock += l.amount;
			}
		}
		Store.User u = store.user(o.userName);
		Store.Coupon cp = u == null ? null : u.coupon(o.couponId);
		if (cp != null) {
			cp.used = false;
		}
		return ok("ok", "");
	}

	/** 确认收货：orderNum。成功时 Msg 为 "ok" */
	private String updateOrdersbyOrderNum(Params p) {
		Store.Order o = store.orders.get(p.str("orderNum"));
		if (o == null) {
			return fail("订单不存在");
		}
		if (o.state != Store.ORDER_SHIPPED) {
			return fail("订单还没有发货");
		}
		o.state = Store.ORDER_DONE;
		return ok("ok", "");
	}

	/**
	 * 用现金账户余额（和积分）付款：userName, ordernum, password（支付密码）。成功时 Msg 为 "支付成功"；
	 * 余额不足时 Msg 为 "您的现金账户余额不足，请先充值后再进行支付！"
	 */
	private String getpaymoney(Params p) {
		Store.User u = store.user(p.str("userName"));
		if (u == null) {
			return fail("请先登录");
		}
		Store.Order o = store.orders.get(p.str("ordernum", "orderNum"));
		if (o == null || !o.userName.equals(u.userName)) {
			return fail("订单不存在");
		}
		if (o.state != Store.ORDER_UNPAID) {
			return fail("该订单不是待付款的订单");
		}
		if (u.payPassword.isEmpty()) {
			return fail("您还没有设置支付密码");
		}
		if (!u.payPassword.equals(p.str("password"))) {
			return fail("支付密码错误");
		}
		if (u.balance < o.realTotal) {
			return answer(1, "您的现金账户余额不足，请先充值后再进行支付！", "");
		}
		if (u.points < o.pointTotal) {
			return answer(1, "您的积分不足，无法支付该订单", "");
		}
		u.balance = round2(u.balance - o.realTotal);
		u.points = round2(u.points - o.pointTotal);
		paid(o);
		return ok("支付成功", map("OrderNum", o.orderNum, "Balance", money(u.balance), "Points", points(u.points)));
	}

	private static int toInt(String s, int def) {
		try {
			return (int) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
