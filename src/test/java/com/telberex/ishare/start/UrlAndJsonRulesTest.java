/*
 * Checks, under Robolectric so that SaxJson's toast can be read back, the exact strings StringUtil
 * builds from the bases in AppConstants and the shapes SaxJson returns. The first test writes the
 * static base URLs before every call. The second relies on ShadowToast to see the message of a
 * failed envelope. The third pins how JSON values of each kind turn into strings.
 */
package com.telberex.ishare.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telberex.ishare.util.AppConstants;
import com.telberex.ishare.util.SaxJson;
import com.telberex.ishare.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/**
 * The rules every server call rests on: how StringUtil joins a base, a path and its arguments, and how SaxJson
 * unwraps the new API's envelope and reads objects and arrays into string maps.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlAndJsonRulesTest {

	@Test
	public void urlsJoinBasePathAndArgsWithSlashes() {
		// Both bases end in a slash, so each expected URL below shows how the joiners treat
		// slashes already present in the path or the arguments.
		AppConstants.BASE_URL = "http://h/";
		AppConstants.API_URL = "http://h/api/";
		assertEquals("http://h/json_brand2/select_tag", StringUtil.getUrlPath("json_brand2/select_tag"));
		assertEquals("http://h/api/select_sex_submit/1/864", StringUtil.getAPIUrlPath("select_sex_submit", "1", "864"));
		// five args, as given: empty ones and ones holding slashes stay
		assertEquals("http://h/api/home/index/1/5///", StringUtil.getAPIUrlPath("home/index", "1", "5", "", "", ""));
		// The argument "//hot" keeps its own two slashes after the one the joiner adds, giving
		// three in a row.
		assertEquals("http://h/x/2///hot", StringUtil.getUrlPath("x", "2", "//hot"));
		// a leading slash is not doubled, a trailing one not repeated
		assertEquals("http://h/json_brand2/baidu_location_convert",
				StringUtil.getUrlPath("/json_brand2/baidu_location_convert"));
		// The path's trailing slash serves as the separator before "864", so only one slash
		// appears.
		assertEquals("http://h/json_brand2/sync_phonecode/864", StringUtil.getUrlPath("json_brand2/sync_phonecode/", "864"));
		// nulls do not throw
		assertEquals("http://h/baidu_push/bind_uid/null", StringUtil.getUrlPath("baidu_push/bind_uid", (String) null));
		// A null picture path yields the bare base, not "null" appended as getUrlPath does for a
		// null argument.
		assertEquals("http://h/", StringUtil.getPictureUrlPath(null));
		assertEquals("http://h/uploads/a.png", StringUtil.getPictureUrlPath("uploads/a.png"));
		// the base is read at call time
		AppConstants.BASE_URL = "http://other/";
		assertEquals("http://other/json_profile/login_state", StringUtil.getUrlPath("json_profile/login_state"));
	}

	@Test
	public void envelopeGivesTheObjectOrShowsTheMessage() {
		// The leading byte order mark is skipped, and the envelope's "object" comes back as its
		// raw JSON text.
		assertEquals("{\"a\":1}", SaxJson.parseSaxConnectFirst("\uFEFF{\"is_successful\":true,\"object\":{\"a\":1}}"));
		// The byte[] overload gives the same result, here for an array payload.
		assertEquals("[1,2]", SaxJson.parseSaxConnectFirst("{\"is_successful\":true,\"object\":[1,2]}".getBytes()));
		// When is_successful is false, message_code is shown as a toast and null is returned; the
		// next line reads that toast back.
		assertNull(SaxJson.parseSaxConnectFirst("{\"is_successful\":false,\"object\":null,\"message_code\":\"请先登录\"}"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// Text that is not JSON, an empty string, and an envelope with no is_successful all return
		// null.
		assertNull(SaxJson.parseSaxConnectFirst("<html>"));
		assertNull(SaxJson.parseSaxConnectFirst(""));
		assertNull(SaxJson.parseSaxConnectFirst("{\"object\":1}"));
	}

	@Test
	public void mapsAndListsHoldStrings() {
		// Every value becomes a string: numbers and booleans as their text, JSON null as the empty
		// string, and nested objects or arrays as compact JSON.
		HashMap<String, String> m = SaxJson.getMap4JsonObject("{\"n\":3,\"b\":true,\"z\":null,\"o\":{\"k\":\"v\"},\"l\":[1]}");
		assertEquals("3", m.get("n"));
		assertEquals("true", m.get("b"));
		assertEquals("", m.get("z"));
		assertEquals("{\"k\":\"v\"}", m.get("o"));
		assertEquals("[1]", m.get("l"));
		// An absent key gives null, unlike a JSON null, which gives "". Unparsable or null input
		// gives a null map rather than throwing.
		assertNull(m.get("missing"));
		assertNull(SaxJson.getMap4JsonObject("not json"));
		assertNull(SaxJson.getMap4JsonObject(null));

		// The array under "items" is read element by element, and each object's null field again
		// becomes "".
		List<HashMap<String, String>> l = SaxJson.getListMap4JsonArray("{\"items\":[{\"name\":\"a\"},{\"name\":null}]}",
				"items");
		assertEquals(2, l.size());
		assertEquals("a", l.get(0).get("name"));
		assertEquals("", l.get(1).get("name"));
		// A bare array with a null key yields a list equal to the keyed read above.
		assertEquals(l, SaxJson.getListMapByJSON("[{\"name\":\"a\"},{\"name\":null}]", null));
		// An empty key means the input itself is the array.
		assertEquals(1, SaxJson.getListMap4JsonArray("[{\"tc_id\":\"7\"}]", "").size());
		// A key that is absent gives an empty list, not null.
		assertEquals(0, SaxJson.getListMap4JsonArray("{\"other\":[]}", "items").size());
	}
}
