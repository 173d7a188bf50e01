/*
 * Stand-in for the shop's web-service server (its database): the local replacement's state, kept in
 * memory. Written from this app's callers (what they send and read back), not from any server code.
 * Seed fills it with a small catalogue; the web services read and change it; tests may read and change
 * it through ShopServer.store() (synchronize on the Store while the server runs).
 */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	/** 商品分类（三级：顶级、二级、三级；商品挂在三级分类上） */
	public static class Category {
		public String id;
		public String name;
		public String parentId = "";
		public String pic = "";
	}

	/** 规格组，如“颜色”，其中的规格值如“红色” */
	public static class SpecGroup {
		public String name;
		public List<SpecValue> values = new ArrayList<SpecValue>();
	}

	public static class SpecValue {
		public String id;
		public String name;
	}

	/** 库存单位：一组规格值对应一个价格和库存 */
	public static class Sku {
		public String id;
		public Set<String> specValueIds = new LinkedHashSet<String>();
		public double price;
		public double marketPrice;
		/** 需要的积分 */
		public double pointPrice;
		public int stock;
		public String pic = "";
	}

	public static class Product {
		public String id;
		public String name;
		/** 列表上显示的名称 */
		public String salesName;
		public String categoryId;
		public String vendorId;
		/** 扫码用的商品编码 */
		public String pnCode = "";
		/** 1 人民币，2 人民币+积分，3 积分 */
		public int priceType = 1;
		public int saleNum;
		public int score = 5;
		/** 评价的条数（评价在网页上写） */
		public int commentNum;
		/** 上架的先后，越大越新 */
		public int seq;
		public boolean online = true;
		/** 店铺里的分类（ShopTypeContents） */
		public String shopTypeId = "";
		public List<String> pics = new ArrayList<String>();
		public List<SpecGroup> specs = new ArrayList<SpecGroup>();
		/** 第一个是默认的 */
		public List<Sku> skus = new ArrayList<Sku>();

		public Sku defaultSku() {
			return skus.isEmpty() ? null : skus.get(0);
		}

		public Sku sku(String skuId) {
			for (Sku s : skus) {
				if (s.id.equals(skuId)) {
					return s;
				}
			}
			return null;
		}

		/** 规格值id对应的名称，用空格连起来，如“红色 L” */
		public String specText(Sku sku) {
			StringBuilder sb = new StringBuilder();
			for (SpecGroup g : specs) {
				for (SpecValue v : g.values) {
					if (sku != null && sku.specValueIds.contains(v.id)) {
						sb.append(sb.length() == 0 ? "" : " ").append(v.name);
					}
				}
			}
			return sb.toString();
		}
	}

	public static class Shop {
		public String id;
		public String name;
		public String logo = "";
		public String banner = "";
		public String feature = "";
		public String businessCategory = "";
		public String businessTime = "";
		public String address = "";
		public String phone = "";
		public int score = 5;
		/** 运费，订单满freeAbove免运费 */
		public double freight;
		public double freeAbove;
		/** 店铺里的商品分类：id -> 名称 */
		public Map<String, String> types = new LinkedHashMap<String, String>();
	}

	/**
	 * 广告位里的一条内容。RedrectTypeId：1 频道店铺列表，2 频道商品列表，3 店铺，4 商品，5 网页，6 签到，
	 * 10 需要登录的网页。
	 */
	public static class Advert {
		public String id;
		public String title;
		public String title2 = "";
		public String pic = "";
		public int redirectType = 4;
		public String productId = "";
		public String linkUrl = "";
		/** 楼层广告（F1、F2）下的内容，第一条是楼层大图 */
		public List<Advert> content = new ArrayList<Advert>();
	}

	/** 频道：一组商品或店铺（GetAdContentByPinDaoIdList） */
	public static class Channel {
		public String id;
		public String name;
		public boolean shops;
		public List<String> ids = new ArrayList<String>();
	}

	public static class Address {
		public String id;
		public String consignee;
		public String phone;
		public String province = "";
		public String city = "";
		public String district = "";
		public String detail = "";
		/** 省、市、区的id（Store.regions），上面是它们的名称 */
		public String provinceId = "";
		public String cityId = "";
		public String districtId = "";
		public boolean isDefault;

		public String fullAddress() {
			return province + city + district + detail;
		}
	}

	/** 用户持有的优惠券。discountType 0 减金额，其他为打折（discountPercent 90 即九折） */
	public static class Coupon {
		public String id;
		public String name;
		public int discountType;
		public double discountMoney;
		public double discountPercent = 100;
		/** 商品总额满minAmount才能用 */
		public double minAmount;
		public String validStart = "";
		public String validEnd = "";
		public boolean used;
	}

	public static class User {
		public String id;
		public String userName;
		public String password;
		public String phone = "";
		public String realName = "";
		public String photo = "";
		public String birthday = "";
		/** 账户状态，false时首页把用户退出登录 */
		public boolean status = true;
		/** 现金账户余额 */
		public double balance;
		/** 积分 */
		public double points;
		/** 支付密码，""为没有设置 */
		public String payPassword = "";
		/** 最后签到的日期 yyyy-MM-dd */
		public String lastSignDate = "";
		public List<Address> addresses = new ArrayList<Address>();
		public List<Coupon> coupons = new ArrayList<Coupon>();
		/** 收藏的商品id、关注的店铺id */
		public Set<String> favouriteProducts = new LinkedHashSet<String>();
		public Set<String> favouriteShops = new LinkedHashSet<String>();
		/** 昵称；sex：0 女，1 男，2 保密 */
		public String nickName = "";
		public int sex = 2;
		public String email = "";
		public String identityCardNo = "";
		/** 自己的邀请码；邀请人（粉丝的上级）的用户id */
		public String inviteNumber = "";
		public String inviterId = "";
		/** 注册时间 yyyy-MM-dd HH:mm:ss */
		public String registTime = "";
		/** 红积分（充值所得） */
		public double redPoints;
		/** 申请提现后冻结的金额 */
		public double lockedCash;
		public List<BankCard> bankCards = new ArrayList<BankCard>();

		public Address address(String addressId) {
			for (Address a : addresses) {
				if (a.id.equals(addressId)) {
					return a;
				}
			}
			return null;
		}

		public Address defaultAddress() {
			for (Address a : addresses) {
				if (a.isDefault) {
					return a;
				}
			}
			return addresses.isEmpty() ? null : addresses.get(0);
		}

		public Coupon coupon(String couponId) {
			for (Coupon c : coupons) {
				if (c.id.equals(couponId)) {
					return c;
				}
			}
			return null;
		}
	}

	/** 绑定的银行卡；status 1 可用，0 审核中 */
	public static class BankCard {
		public String id;
		public String bankName;
		public String bankNo;
		public String accountName;
		public int status = 1;
		public String createTime = "";
	}

	/** 省、市、区：parentId 为 "" 的是省 */
	public static class Region {
		public String id;
		public String name;
		public String parentId = "";
	}

	/** 可以用积分兑换的优惠券 */
	public static class CouponOffer {
		public String id;
		public String name;
		public double changePoint;
		public double discountMoney;
		public double minAmount;
		public String validStart = "";
		public String validEnd = "";
	}

	/** 充值单；支付由支付宝、微信的替身完成，它们从不付款，所以一直是未支付 */
	public static class RechargeOrder {
		public String orderNum;
		public String userName;
		public double amount;
		public String payTypeId;
		public String createTime;
		public boolean paid;
	}

	/** 账户明细：积分、红积分、现金、创客收益（两种）。amount 为正是收入，为负是支出 */
	public static class Record {
		public String userName;
		public String account;
		public String type;
		public double amount;
		public String time;
	}

	public static final String POINTS = "points";
	public static final String RED_POINTS = "red";
	public static final String CASH = "cash";
	/** 创客收益：趣秒（num 1）、趣豆（num 2） */
	public static final String PROFIT_1 = "profit1";
	public static final String PROFIT_2 = "profit2";

	/** 意见反馈 */
	public static class Opinion {
		public String userName;
		public String content;
		public String contact;
		public String source;
		public String time;
	}

	/** 配置项（GetConfig），如客服电话 contactphone */
	public static class Config {
		public String value;
		public String description = "";
	}

	/** 购物车的一行 */
	public static class CartLine {
		public String id;
		public String userName;
		public String productId;
		public String skuId;
		public int amount;
	}

	public static class OrderLine {
		public String productId;
		public String skuId;
		public String productName;
		public String specText = "";
		public String pic = "";
		public int priceType;
		public double price;
		public double pointPrice;
		public int amount;
	}

	public static final int ORDER_UNPAID = 2;
	public static final int ORDER_PAID = 3;
	public static final int ORDER_SHIPPED = 4;
	public static final int ORDER_RETURN = 5;
	public static final int ORDER_DONE = 6;
	public static final int ORDER_CLOSED = 7;

	public static class Order {
		public String orderNum;
		public String userName;
		public String vendorId;
		public String vendorName;
		public List<OrderLine> lines = new ArrayList<OrderLine>();
		public String consignee = "";
		public String tel = "";
		public String address = "";
		public int payTypeId;
		public String invoice = "";
		public String remark = "";
		public String couponId = "0";
		public double proTotal;
		public double pointTotal;
		public double couponDiscount;
		public double freight;
		public double realTotal;
		/** ORDER_UNPAID ... ORDER_CLOSED */
		public int state = ORDER_UNPAID;
		public String createTime;
		/** 微信预支付单号，取过才有 */
		public String prepayId = "";
	}

	public static class PayType {
		public String id;
		public String name;
		public boolean isDefault;
	}

	public static class VersionInfo {
		public String versionNo;
		public String description = "";
		public boolean forceToUpdate;
		/** 安装包的文件名，由服务器在 /apk/ 下提供 */
		public String apkName = "app.apk";
	}

	/** 支付宝、微信的配置（GetWebAlipayConfig），都是占位的值 */
	public static class PayConfig {
		public String partnerId;
		public String sellerNo;
		public String privateKey;
		public String alipayPublicKey;
		public String notifyUrl;
		public int validationCodeEffectionTime = 30;
		public int pageSize = 10;
		public double studentPriceDiscount = 1;
		public String weiXinAppId;
		public String weiXinPartnerId;
		public String weiXinPartnerKey;
		public String weiXinPaySignKey;
		public String weiXinNotifyUrl;
	}

	public final Map<String, Category> categories = new LinkedHashMap<String, Category>();
	public final Map<String, Product> products = new LinkedHashMap<String, Product>();
	public final Map<String, Shop> shops = new LinkedHashMap<String, Shop>();
	/** 广告位id（如 BANNER、F1、REMCOMMENTDATION）-> 其中的内容 */
	public final Map<String, List<Advert>> plates = new LinkedHashMap<String, List<Advert>>();
	public final Map<String, Channel> channels = new LinkedHashMap<String, Channel>();
	/** 热门搜索词：商品的、店铺的 */
	public final List<String> hotSearches = new ArrayList<String>();
	public final List<String> hotShopSearches = new ArrayList<String>();
	/** 用户名 -> 用户 */
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final List<CartLine> cart = new ArrayList<CartLine>();
	/** 订单号 -> 订单，按下单先后 */
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** 充值单号 -> 充值单（用户一侧的充值单，微信预支付也认它们） */
	public final Map<String, RechargeOrder> rechargeOrders = new LinkedHashMap<String, RechargeOrder>();
	/** 手机号 -> 最近发出的6位验证码（不发短信，测试从这里读） */
	public final Map<String, String> codes = new LinkedHashMap<String, String>();
	/** 验证码已核对过、可以重设登录密码的手机号 */
	public final Set<String> verifiedPhones = new LinkedHashSet<String>();
	/** 地区id -> 地区 */
	public final Map<String, Region> regions = new LinkedHashMap<String, Region>();
	public final List<CouponOffer> couponOffers = new ArrayList<CouponOffer>();
	/** 账户明细，按发生先后 */
	public final List<Record> records = new ArrayList<Record>();
	public final List<Opinion> opinions = new ArrayList<Opinion>();
	/** 配置的键 -> 配置 */
	public final Map<String, Config> configs = new LinkedHashMap<String, Config>();
	/** 上传的图片：名称 -> 内容，地址为 img(名称) */
	public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	/** 关于我们（SelectAppAbout） */
	public String aboutText = "";
	public String aboutPic = "";
	public final List<PayType> payTypes = new ArrayList<PayType>();
	public final VersionInfo version = new VersionInfo();
	public final PayConfig payConfig = new PayConfig();
	/** 每天签到得到的积分 */
	public double signPoints = 10;
	/** 服务器地址，如 http://127.0.0.1:PORT，图片和安装包的地址以它开头 */
	public String baseUrl = "";

	private long nextId = 1000;

	/** 新的id（数字文本） */
	public synchronized String newId() {
		return String.valueOf(++nextId);
	}

	/** 新的订单号：日期时间加序号 */
	public synchronized String newOrderNum() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (++nextId);
	}

	/** 服务器上的图片地址，name 如 "p1" */
	public String img(String name) {
		return baseUrl + "/img/" + name + ".png";
	}

	public User user(String userName) {
		return userName == null ? null : users.get(userName);
	}

	public User userById(String userId) {
		for (User u : users.values()) {
			if (u.id.equals(userId)) {
				return u;
			}
		}
		return null;
	}

	/** 用户名或手机号 */
	public User userByAccount(String account) {
		User u = user(account);
		if (u != null) {
			return u;
		}
		for (User x : users.values()) {
			if (x.phone.length() > 0 && x.phone.equals(account)) {
				return x;
			}
		}
		return null;
	}

	/** 记一笔账户明细，时间为现在 */
	public Record record(User u, String account, String type, double amount) {
		return record(u, account, type, amount, now());
	}

	public Record record(User u, String account, String type, double amount, String time) {
		Record r = new Record();
		r.userName = u.userName;
		r.account = account;
		r.type = type;
		r.amount = amount;
		r.time = time;
		records.add(r);
		return r;
	}

	public User userByInviteNumber(String inviteNumber) {
		for (User u : users.values()) {
			if (u.inviteNumber.length() > 0 && u.inviteNumber.equals(inviteNumber)) {
				return u;
			}
		}
		return null;
	}

	public List<CartLine> cartOf(String userName) {
		List<CartLine> list = new ArrayList<CartLine>();
		for (CartLine c : cart) {
			if (c.userName.equals(userName)) {
				list.add(c);
			}
		}
		return list;
	}

	public CartLine cartLine(String id) {
		for (CartLine c : cart) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** 分类本身和它下面所有分类的id */
	public Set<String> categoryAndBelow(String categoryId) {
		Set<String> ids = new LinkedHashSet<String>();
		ids.add(categoryId);
		boolean grown = true;
		while (grown) {
			grown = false;
			for (Category c : categories.values()) {
				if (ids.contains(c.parentId) && ids.add(c.id)) {
					grown = true;
				}
			}
		}
		return ids;
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
