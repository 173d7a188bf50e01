/*
 * Stand-in for the shop's web service ShopWebService.asmx (shops, the cart count, hot searches),
 * written from this app's callers: HomePageActivity / MyProductInfoActivity (GetUserShopCartNum),
 * SearchShopActivity (SearchShopByShopName), ProductInfoShopInfoActivity (ShopHomeTemplate),
 * ShopInfoDetailActivity (ShopInfo), ShopinfoTypeActivity (ShopTypeContents), SeachResultActivity
 * (ShopTypeSearchProduct) and SeachActivity (GetHotSeachList, GetDataConfing.Action_GetHotSearchProductList).
 */
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopWebService extends WebService {

	/** 销量到这个数的算热销 */
	public static final int HOT_SALE_NUM = 100;
	/** 全店最新上架的这么多件算新品 */
	public static final int NEW_COUNT = 4;

	private final ProudctWebService products;

	public ShopWebService(Store store) {
		super(store);
		products = new ProudctWebService(store);
		action("GetUserShopCartNum", this::getUserShopCartNum);
		action("SearchShopByShopName", this::searchShopByShopName);
		action("ShopHomeTemplate", this::shopHomeTemplate);
		action("ShopInfo", this::shopInfo);
		action("ShopTypeContents", this::shopTypeContents);
		action("ShopTypeSearchProduct", this::shopTypeSearchProduct);
		action("GetHotSeachList", this::getHotSeachList);
	}

	/** 购物车里商品的件数：UserId */
	private String getUserShopCartNum(Params p) {
		Store.User u = store.userById(p.str("UserId"));
		if (u == null) {
			return fail("请先登录");
		}
		int num = 0;
		for (Store.CartLine c : store.cartOf(u.userName)) {
			num += c.amount;
		}
		return ok("获取成功", one(map("ShopCartNum", num)));
	}

	/** 按店铺名（或经营类目）找店铺：ShopName, PageIndex, PageSize */
	private String searchShopByShopName(Params p) {
		String key = p.str("ShopName").toLowerCase();
		List<Object> list = new ArrayList<Object>();
		for (Store.Shop s : store.shops.values()) {
			if ((s.name + " " + s.businessCategory).toLowerCase().contains(key)) {
				list.add(shopCard(s));
			}
		}
		return ok("获取成功", page(list, p.integer("PageIndex", 1), p.integer("PageSize", 10)));
	}

	/** 店铺首页：StoreID, userName（看是否已关注） */
	private String shopHomeTemplate(Params p) {
		Store.Shop s = store.shops.get(p.str("StoreID", "storeID", "VendorId"));
		if (s == null) {
			return fail("店铺不存在");
		}
		Store.User u = store.user(p.str("userName"));
		List<Store.Product> newest = products.search("", "", s.id, "");
		ProudctWebService.sort(newest, ProudctWebService.ORDER_BY_NEW, false);
		List<Store.Product> hot = new ArrayList<Store.Product>();
		List<Store.Product> pointsOnly = new ArrayList<Store.Product>();
		for (Store.Product pr : newest) {
			if (pr.saleNum >= HOT_SALE_NUM) {
				hot.add(pr);
			}
			if (pr.priceType == 3) {
				pointsOnly.add(pr);
			}
		}
		ProudctWebService.sort(hot, ProudctWebService.ORDER_BY_SALES, false);
		Map<String, Object> home = map(
				"F1TitleType", "新品上架", "F1ProductContents", shopProducts(page(newest, 1, NEW_COUNT)),
				"F2TitleType", "热销推荐", "F2ProductContents", shopProducts(hot),
				"F3TitleType", "积分兑换", "F3ProductContents", shopProducts(pointsOnly));
		List<Object> banner = new ArrayList<Object>();
		banner.add(map("Path", s.banner, "Title", s.name, "PlateInfoId", "REMCOMMENTDATION"));
		return ok("获取成功", one(map("StoreName", s.name, "ShopFeature", s.feature, "UrlLink", s.banner,
				"ShopMainImage", s.logo, "Score", s.score, "IsCollection", u != null && u.favouriteShops.contains(s.id),
				"Banner", banner, "HomeContents", home)));
	}

	private List<Object> shopProducts(List<Store.Product> list) {
		List<Object> out = new ArrayList<Object>();
		for (Store.Product pr : list) {
			Map<String, Object> m = productCard(pr);
			m.put("ProductContentID", pr.id);
			m.put("ImagePath", pr.pics.isEmpty() ? "" : pr.pics.get(0));
			out.add(m);
		}
		return out;
	}

	/** 店铺信息：storeID, userName */
	private String shopInfo(Params p) {
		Store.Shop s = store.shops.get(p.str("storeID", "StoreID"));
		if (s == null) {
			return fail("店铺不存在");
		}
		Store.User u = store.user(p.str("userName"));
		int all = 0;
		int hot = 0;
		int fresh = 0;
		int maxSeq = 0;
		for (Store.Product pr : store.products.values()) {
			maxSeq = Math.max(maxSeq, pr.seq);
		}
		for (Store.Product pr : products.search("", "", s.id, "")) {
			all++;
			hot += pr.saleNum >= HOT_SALE_NUM ? 1 : 0;
			fresh += pr.seq > maxSeq - NEW_COUNT ? 1 : 0;
		}
		return ok("获取成功", one(map("ShopName", s.name, "WapLogoPath", s.logo, "Score", s.score,
				"ShopFeatures", s.feature, "VendorInfo", s.businessCategory, "BusinessTime", s.businessTime,
				"LegalAdress", s.address, "LegalNumber", s.phone, "allProductNum", all, "hotProductNum", hot,
				"newProductNum", fresh, "IsAddVendor", u != null && u.favouriteShops.contains(s.id))));
	}

	/** 店铺里的商品分类：storeID */
	private String shopTypeContents(Params p) {
		Store.Shop s = store.shops.get(p.str("storeID", "StoreID", "ShopVendorID"));
		if (s == null) {
			return fail("店铺不存在");
		}
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String> t : s.types.entrySet()) {
			list.add(map("ShopTypeID", t.getKey(), "ShopTypeName", t.getValue()));
		}
		return ok("获取成功", list);
	}

	/**
	 * 店铺里的商品：VendorID, KeyWords, StrCategoryIds（店铺分类id，或商品分类id）, OrderType, Sequence,
	 * PageIndex, PageSize（同 GetProductList）
	 */
	private String shopTypeSearchProduct(Params p) {
		Store.Shop s = store.shops.get(p.str("VendorID", "VendorId"));
		if (s == null) {
			return fail("店铺不存在");
		}
		String typeOrCategory = p.str("StrCategoryIds");
		boolean shopType = s.types.containsKey(typeOrCategory);
		List<Store.Product> found = products.search(p.str("KeyWords"), shopType ? "" : typeOrCategory, s.id,
				shopType ? typeOrCategory : "");
		ProudctWebService.sort(found, p.integer("OrderType", ProudctWebService.ORDER_BY_NEW), p.bool("Sequence"));
		List<Object> list = new ArrayList<Object>();
		for (Store.Product pr : page(found, p.integer("PageIndex", 1), p.integer("PageSize", 10))) {
			list.add(productCard(pr));
		}
		return ok("获取成功", list);
	}

	/** 热门搜索：SeachType 2 为商品，1 为店铺 */
	private String getHotSeachList(Params p) {
		List<Object> list = new ArrayList<Object>();
		for (String w : store.hotSearches) {
			list.add(map("SearchContent", w, "SeachType", 2));
		}
		for (String w : store.hotShopSearches) {
			list.add(map("SearchContent", w, "SeachType", 1));
		}
		return ok("获取成功", list);
	}
}
