/*
 * Stand-in for the shop's web service ProudctCategroyWebService.asmx (product categories), written
 * from this app's caller ProductActivity and its adapters (ProductType1ListAdapter1,
 * ProductType2ListAdapter1): the top categories, each with its SubCategoryList, whose entries carry
 * their own SubCategoryList (id, name, CategotyMobilePic at every level).
 */
package shopserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProudctCategroyWebService extends WebService {

	public ProudctCategroyWebService(Store store) {
		super(store);
		action("GetProudctCategroyList", this::getProudctCategroyList);
	}

	private String getProudctCategroyList(Params p) {
		return ok("获取成功", children(""));
	}

	private List<Object> children(String parentId) {
		List<Object> list = new ArrayList<Object>();
		for (Store.Category c : store.categories.values()) {
			if (c.parentId.equals(parentId)) {
				Map<String, Object> m = map("id", c.id, "name", c.name, "CategotyMobilePic", c.pic);
				m.put("SubCategoryList", children(c.id));
				list.add(m);
			}
		}
		return list;
	}
}
