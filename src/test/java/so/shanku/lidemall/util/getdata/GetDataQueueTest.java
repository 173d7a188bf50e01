/*
 * Sends requests through GetDataQueue and GetServicesDataUtil to the local product service, and
 * checks that the callback receives a successful entity whose info is JSON with "Info" equal to
 * "[p3]". This holds with or without a Params_key entry. It also sends a direct GetData.doPost to
 * a socket that never answers and expects the handler to receive msgTimeOut. Finally, it checks
 * how ShowGetDataError turns Code values into true or false and shows the server's Msg as a toast.
 */
package so.shanku.lidemall.util.getdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;


import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonParseHelper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import so.shanku.lidemall.AppRunner;
import so.shanku.lidemall.R;
import so.shanku.lidemall.Screens;

@RunWith(AppRunner.class)
public class GetDataQueueTest {

	@Test
	public void paramsGoUnderTheirKeyAndTheAnswerArrivesWithoutItsXmlShell() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The Params_key entry names "pnCode" as the parameter that carries the value.
		params.put(GetDataQueue.Params_key, "pnCode");
		params.put("pnCode", "691000003");
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductIdByPnCode");
		queue.setParamsNoJson(params);
		final GetServicesDataQueue[] loaded = new GetServicesDataQueue[1];
		// The callback runs asynchronously, so the entity is kept in an array and awaited below.
		queue.setCallBack(entity -> loaded[0] = entity);
		GetServicesDataUtil.init().getData(queue);
		Screens.await(() -> loaded[0] != null);

		assertTrue(loaded[0].isOk());
		// Info starting with "{" shows that the body reached the callback as JSON.
		assertTrue(loaded[0].getInfo().startsWith("{"));
		assertEquals("[p3]", JsonParseHelper.getJsonMap(loaded[0].getInfo()).getString("Info"));
	}

	@Test
	public void paramsWithoutAKeyGoAsPlainFields() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pnCode", "691000003");
		GetDataQueue queue = new GetDataQueue();
		queue.setActionName("/ProudctWebService.asmx/GetProductIdByPnCode");
		queue.setParamsNoJson(params);
		final GetServicesDataQueue[] loaded = new GetServicesDataQueue[1];
		queue.setCallBack(entity -> loaded[0] = entity);
		GetServicesDataUtil.init().getData(queue);
		Screens.await(() -> loaded[0] != null);

		assertEquals("[p3]", JsonParseHelper.getJsonMap(loaded[0].getInfo()).getString("Info"));
	}

	@Test
	public void aServerThatNeverAnswersEndsInTheTimeoutMessage() throws Exception {
		Handler handler = new Handler(Looper.getMainLooper());
		// Port 0 picks any free port on the loopback address. Nothing ever accepts on this socket,
		// so the request never gets an answer.
		try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread post = new Thread(() -> GetData.doPost(handler,
					"http://127.0.0.1:" + stalled.getLocalPort() + "/ShoppingCartWebService.asmx/Getpaymoney", null, 1));
			// The thread is a daemon so that, if it stays blocked, it cannot keep the JVM running.
			post.setDaemon(true);
			post.start();
			// The join waits at most 30 seconds; the handler must then hold a msgTimeOut message.
			post.join(30000);
			assertTrue(handler.hasMessages(R.id.msgTimeOut));
		}
	}

	@Test
	public void aFailureCodeShowsTheServersMessage() {
		Application app = RuntimeEnvironment.getApplication();
		// Code -1 makes isOK false and shows Msg as a toast, while Code 0 makes it true.
		assertFalse(ShowGetDataError.isOK(app, "{\"Code\":-1,\"Msg\":\"密码错误\"}"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(ShowGetDataError.isOK(app, "{\"Code\":0,\"Msg\":\"\"}"));
		// isCodeIsNot1 gives false for Code 1 and shows that response's Msg as a toast.
		assertFalse(ShowGetDataError.isCodeIsNot1(app, "{\"Code\":1,\"Msg\":\"没有找到\"}"));
		assertEquals("没有找到", ShadowToast.getTextOfLatestToast());
	}
}
