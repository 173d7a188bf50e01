/*
 * Sends requests through GetDataUtil and records what its callback receives: the result flag, the
 * tag that was passed with the request, and the entity's code and info. The known login action
 * with demo credentials succeeds with code "0" and the user's data in info, while an unknown
 * action reports an error. The callback fills got later, so each test waits for its first slot
 * before it asserts.
 */
package so.shanku.utilslibrary.httputils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.Screens;

@RunWith(AppRunner.class)
public class GetDataUtilTest {

	private final Object[] got = new Object[4];
	private final GetDataUtil util = new GetDataUtil((flag, tag, entity) -> {
		got[0] = flag;
		got[1] = tag;
		got[2] = entity.getCode();
		got[3] = entity.getInfo();
	});

	@Test
	public void postedJsonParamsComeBackAsCodeMsgAndInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserAccount", "demo");
		params.put("Password", "123456");
		util.doPostMap("/UserWebService.asmx/CheckLogin", "userInfo", params, 7);
		Screens.await(() -> got[0] != null);

		assertEquals(GetDataUtil.ICallBackResult.ACTION_SUCCESS, got[0]);
		assertEquals(7, got[1]);
		assertEquals("0", got[2]);
		assertTrue((String) got[3], ((String) got[3]).contains("\"UserName\":\"demo\""));
	}

	@Test
	public void twoRequestsOnOneInstanceComeBackWithTheirOwnTags() {
		Map<Object, Integer> flags = new HashMap<Object, Integer>();
		// Both requests share one instance, and the map keyed by tag shows that each reply reaches
		// its own request: 7 succeeds and 8 fails.
		GetDataUtil both = new GetDataUtil((flag, tag, entity) -> flags.put(tag, flag));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserAccount", "demo");
		params.put("Password", "123456");
		both.doPostMap("/UserWebService.asmx/CheckLogin", "userInfo", params, 7);
		both.doPost("/UserWebService.asmx/NoSuchAction", 8);
		Screens.settle();

		assertEquals(Integer.valueOf(GetDataUtil.ICallBackResult.ACTION_SUCCESS), flags.get(7));
		assertEquals(Integer.valueOf(GetDataUtil.ICallBackResult.ACTION_ERR), flags.get(8));
	}

	@Test
	public void aFailedRequestReportsAnErrorWithEmptyFields() {
		util.doPost("/UserWebService.asmx/NoSuchAction", 8);
		Screens.await(() -> got[0] != null);

		assertEquals(GetDataUtil.ICallBackResult.ACTION_ERR, got[0]);
		assertEquals(8, got[1]);
		// On an error the code is an empty string, not null.
		assertEquals("", got[2]);
	}
}
