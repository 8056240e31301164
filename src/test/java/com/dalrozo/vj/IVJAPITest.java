package com.dalrozo.vj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrozo.vj.listener.IVJAPI;
import com.dalrozo.vj.listener.IVJData;
import com.dalrozo.vj.stub.TaskWallServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class IVJAPITest extends VjTestBase {

	@Test
	public void initReportsTheAppidStatus() throws Exception {
		// midStute follows the latest init, so the valid appid must come first for the unknown one
		// to be seen clearing it.
		assertEquals(IVJAPI.VJ_SUCCESS, initApi(TaskWallServer.VALID_APPID));
		assertTrue(IVJAPI.midStute);
		assertEquals(IVJAPI.VJ_APPID_INVALID, initApi("nosuchapp"));
		assertFalse(IVJAPI.midStute);
		// An empty appid is refused on the device with a toast and VJ_ERROR, not VJ_APPID_INVALID.
		assertEquals(IVJAPI.VJ_ERROR, initApi(""));
		assertEquals("appid 不能为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headlessLoadDataAndShared() throws Exception {
		initApi(TaskWallServer.VALID_APPID);
		final Object[] got = new Object[2];
		IVJData cb = new IVJData() {
			public void succee(JSONObject json) {
				got[0] = json;
			}

			public void fault(String code, String msg) {
				got[1] = code;
			}
		};
		// Without granted permissions loadData fails before it returns, with code "1001", so no
		// await is needed.
		IVJAPI.loadData(app, "user1", cb);
		assertEquals("1001", got[1]);

		grant();
		IVJAPI.loadData(app, "user1", cb);
		await(() -> got[0] != null);
		JSONObject data = (JSONObject) got[0];
		assertEquals(TaskWallServer.PAGE_SIZE, data.getJSONArray("data").length());
		assertEquals("1", data.getString("isNextPage"));
		assertEquals("元", data.getString("unit"));

		// Reset so the await waits for this call's reply rather than seeing the previous one.
		got[0] = null;
		IVJAPI.shared(app, "http://example.com/a", "好文", cb);
		await(() -> got[0] != null);
		JSONObject answer = (JSONObject) got[0];
		assertEquals("1", answer.getString("result"));
		assertEquals("http://example.com/a", answer.getString("url"));
		// the rid stored by loadData goes with the share
		assertEquals("r1", answer.getString("rid"));

		// the server's refusal (no optional_resp) still reaches the caller
		got[0] = null;
		IVJAPI.loadData(app, "", cb);
		await(() -> got[0] != null);
		assertEquals("", ((JSONObject) got[0]).getString("isNextPage"));
	}
}
