/*
 * Stand-in for the shop's web service ProudctWebService.asmx (products and adverts), written from this
 * app's callers: HomePageActivity, HomeIndexActivity, IndexActivity (GetAdContentList,
 * GetThePositionVerticalMapProductPage), HomepageProductActivity / HomepageShopListActivity
 * (GetAdContentByPinDaoIdList), ProductAdvertisListActivity (GetAdContentByPlateInfoIdList),
 * ProductListActivity / SeachResultActivity (GetProductList), MyProductInfoActivity (GetProductById,
 * GetProductByproidandSpec) and the scan screen com.brareza.Zxing.Demo.MainActivity
 * (GetProductIdByPnCode).
 */
package shopserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProudctWebService extends WebService {

	/** GetProductList 的 OrderType：按销量 */
	public static final int ORDER_BY_SALES = 1;
	/** GetProductList 的 OrderType：按上架先后（默认） */
	public static final int ORDER_BY_NEW = 2;
	/** GetProductList 的 OrderType：按价格 */
	public static final int ORDER_BY_PRICE = 3;

	public ProudctWebService(Store store) {
		super(store);
		action("GetAdContentList", this::getAdContentList);
		action("GetThePositionVerticalMapProductPage", this::getThePositionVerticalMapProductPage);
		action("GetAdContentByPlateInfoIdList", this::getAdContentByPlateInfoIdList);
		action("GetAdContentByPinDaoIdList", this::getAdContentByPinDaoIdList);
		action("GetProductList", this::getProductList);
		action("GetProductById", this::getProductById);
		action("GetProductByproidandSpec", this::getProductByproidandSpec);
		action("GetProductIdByPnCode", this::getProductIdByPnCode);
	}

	/** 首页的各个广告位，Info 为一个对象的数组 */
	private String getAdContentList(Params p) {
		Map<String, Object> home = map(
				"GetMobileHomeBannerList", plateJson("BANNER"),
				"GetMobileHomeSaleList", plateJson("SALE"),
				"GetMobileSalpaleList", plateJson("SALPALE"),
				"GetMobileF1List", plateJson("F1"),
				"GetMobileF2List", plateJson("F2"),
				"GetMobileF3List", plateJson("F3"),
				"GetMobileF4List", plateJson("F4"),
				"GetMobileProductsList", plateJson("REMCOMMENTDATION"),
				"GetMobileHomeFlashList", plateJson("FLASH"),
				"GetMobileHomeFindList", plateJson("FIND"),
				"GetMobileHomeOverflowList", plateJson("OVERFLOW"),
				"HomePurchase", map("GetMobileHomePurchaseList", plateJson("PURCHASE"),
						"remainingTime", secondsToMidnight()));
		return ok("获取成功", one(home));
	}

	private static long secondsToMidnight() {
		java.time.LocalDateTime now = java.time.LocalDateTime.now();
		return java.time.Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay()).getSeconds();
	}

	/** 广告位的内容分页：PlateInfoId, PageIndex（从1开始）, PageSize */
	private String getThePositionVerticalMapProductPage(Params p) {
		String plateId = p.str("PlateInfoId");
		if (!store.plates.containsKey(plateId)) {
			return fail("没有这个广告位");
		}
		return ok("获取成功", page(plateJson(plateId), p.integer("PageIndex", 1), p.integer("PageSize", 10)));
	}

	/** 广告位（或商品频道）里的商品：PlateInfoId */
	private String getAdContentByPlateInfoIdList(Params p) {
		String id = p.str("PlateInfoId");
		List<Object> list = new ArrayList<Object>();
		if (store.plates.containsKey(id)) {
			for (Store.Advert a : store.plates.get(id)) {
				Store.Product pr = store.products.get(a.productId);
				if (a.redirectType == 4 && pr != null && pr.online) {
					list.add(productCard(pr));
				}
			}
		} else if (store.channels.containsKey(id) && !store.channels.get(id).shops) {
			for (String pid : store.channels.get(id).ids) {
				Store.Product pr = store.products.get(pid);
				if (pr != null && pr.online) {
					list.add(productCard(pr));
				}
			}
		} else {
			return fail("没有这个广告位");
		}
		return ok("获取成功", list);
	}

	/** 频道里的商品或店铺：ChannelId（可带 PageIndex, PageSize） */
	private String getAdContentByPinDaoIdList(Params p) {
		Store.Channel ch = store.channels.get(p.str("ChannelId"));
		if (ch == null) {
			return fail("没有这个频道");
		}
		List<Object> list = new ArrayList<Object>();
		for (String id : ch.ids) {
			if (ch.shops) {
				Store.Shop s = store.shops.get(id);
				if (s != null) {
					list.add(shopCard(s));
				}
			} else {
				Store.Product pr = store.products.get(id);
				if (pr != null && pr.online) {
					list.add(productCard(pr));
				}
			}
		}
		return ok("获取成功", page(list, p.integer("PageIndex", 1), p.integer("PageSize", 0)));
	}

	/**
	 * 商品列表：KeyWords（名称、分类名、店铺名里找，空格分开的词都要有）, StrCategoryIds（逗号分开，含下级分类）,
	 * VendorId/VendorID（店铺；这时 StrCategoryIds 也可以是店铺里的分类id）, OrderType（1 销量，2 新品，3 价格）,
	 * Sequence（true 升序）, PageIndex, PageSize
	 */
	private String getProductList(Params p) {
		String vendorId = p.str("VendorId", "VendorID");
		String categoryIds = p.str("StrCategoryIds");
		Store.Shop shop = store.shops.get(vendorId);
		boolean shopType = shop != null && shop.types.containsKey(categoryIds);
		List<Store.Product> found = search(p.str("KeyWords"), shopType ? "" : categoryIds, vendorId,
				shopType ? categoryIds : "");
		sort(found, p.integer("OrderType", ORDER_BY_NEW), p.bool("Sequence"));
		List<Object> list = new ArrayList<Object>();
		for (Store.Product pr : page(found, p.integer("PageIndex", 1), p.integer("PageSize", 10))) {
			list.add(productCard(pr));
		}
		return ok("获取成功", list);
	}

	/** 上架的商品中按条件找；各条件为空时不限 */
	List<Store.Product> search(String keyWords, String categoryIds, String vendorId, String shopTypeId) {
		Set<String> cats = null;
		if (categoryIds.length() > 0) {
			cats = new LinkedHashSet<String>();
			for (String c : categoryIds.split(",")) {
				if (c.trim().length() > 0) {
					cats.addAll(store.categoryAndBelow(c.trim()));
				}
			}
		}
		List<String> words = new ArrayList<String>();
		for (String w : keyWords.trim().split("\\s+")) {
			if (w.length() > 0) {
				words.add(w);
			}
		}
		List<Store.Product> out = new ArrayList<Store.Product>();
		for (Store.Product pr : store.products.values()) {
			if (!pr.online || (cats != null && !cats.contains(pr.categoryId))
					|| (vendorId.length() > 0 && !vendorId.equals(pr.vendorId))
					|| (shopTypeId.length() > 0 && !shopTypeId.equals(pr.shopTypeId))) {
				continue;
			}
			Store.Category c = store.categories.get(pr.categoryId);
			Store.Shop s = store.shops.get(pr.vendorId);
			String text = pr.name + " " + pr.salesName + " " + (c == null ? "" : c.name) + " "
					+ (s == null ? "" : s.name);
			boolean all = true;
			for (String w : words) {
				all &= text.toLowerCase().contains(w.toLowerCase());
			}
			if (all) {
				out.add(pr);
			}
		}
		return out;
	}

	static void sort(List<Store.Product> list, int orderType, boolean ascending) {
		Comparator<Store.Product> c;
		if (orderType == ORDER_BY_SALES) {
			c = Comparator.comparingInt(x -> x.saleNum);
		} else if (orderType == ORDER_BY_PRICE) {
			c = Comparator.comparingDouble(x -> x.defaultSku() == null ? 0 : x.defaultSku().price);
		} else {
			c = Comparator.comparingInt(x -> x.seq);
		}
		list.sort(ascending ? c : c.reversed());
	}

	/** 商品详情：proId, userName（看是否收藏）。Info 为一个对象的数组 */
	private String getProductById(Params p) {
		Store.Product pr = store.products.get(p.str("proId", "productId"));
		if (pr == null || !pr.online) {
			return fail("商品不存在或已下架");
		}
		Store.User u = store.user(p.str("userName"));
		Store.Shop shop = store.shops.get(pr.vendorId);
		Store.Sku k = pr.defaultSku();
		Map<String, Object> m = productCard(pr);
		List<Object> pics = new ArrayList<Object>();
		for (String path : pr.pics) {
			pics.add(map("Path", path));
		}
		m.put("productPicList", pics);
		List<Object> specs = new ArrayList<Object>();
		for (Store.SpecGroup g : pr.specs) {
			List<Object> values = new ArrayList<Object>();
			for (Store.SpecValue v : g.values) {
				values.add(map("Id", v.id, "Name", v.name, "IsChecked", k != null && k.specValueIds.contains(v.id)));
			}
			specs.add(map("Name", g.name, "svLst", values));
		}
		m.put("SpecLst", specs);
		m.put("totalSum", pr.commentNum);
		m.put("Score", pr.score);
		m.put("ShopMainImage", shop == null ? "" : shop.logo);
		m.put("userAttentionCount", u != null && u.favouriteProducts.contains(pr.id) ? 1 : 0);
		return ok("获取成功", one(m));
	}

	/** 选定规格的库存单位：proId, Spec（规格值id，逗号分开，可以逗号结尾） */
	private String getProductByproidandSpec(Params p) {
		Store.Product pr = store.products.get(p.str("proId"));
		if (pr == null) {
			return fail("商品不存在或已下架");
		}
		Set<String> chosen = new LinkedHashSet<String>();
		for (String id : Arrays.asList(p.str("Spec").split(","))) {
			if (id.trim().length() > 0) {
				chosen.add(id.trim());
			}
		}
		for (Store.Sku k : pr.skus) {
			if (k.specValueIds.equals(chosen)) {
				return ok("获取成功", one(map("ProductSKU_Id", k.id, "ProductId", pr.id, "Stock", k.stock,
						"ProductPic", k.pic, "PriceType", pr.priceType, "PointPrice", points(k.pointPrice),
						"ShowPrice", money(k.price), "MarketPrice", money(k.marketPrice),
						"Gname", pr.specText(k))));
			}
		}
		return fail("没有这个规格的商品");
	}

	/** 扫码：pnCode。Info 为文本 "[商品id]"（调用者取方括号里的部分） */
	private String getProductIdByPnCode(Params p) {
		String code = p.str("pnCode");
		for (Store.Product pr : store.products.values()) {
			if (pr.online && pr.pnCode.equals(code)) {
				return ok("获取成功", "[" + pr.id + "]");
			}
		}
		return answer(1, "没有找到该商品", "");
	}
}
