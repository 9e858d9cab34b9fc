/*
 * Wraps the app's HTTP calls to two backend hosts. Each public method builds a map of string form
 * fields and posts it through httpPost as multipart, or posts a prepared url-encoded entity
 * through httpPost2, then parses the reply body as JSON. Most lookups go to the one forwarding
 * action and differ only in the key field, which is AES.encryptIlahui applied to a fixed code
 * string. Replies become Maps, Lists or entity objects through Gson or Jackson's ObjectMapper, and
 * uploads return an org.json JSONObject. Every call blocks for up to 30 seconds per timeout, so it
 * has to run off the Android main thread.
 */
package com.telnonex.store.api;

import com.telnonex.store.entity.Box;
import com.telnonex.store.entity.Product;
import com.telnonex.store.entity.QuickOrder;
import com.telnonex.store.util.AES;
import com.telnonex.store.util.Md5;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class API {
	
	/**
	 * Base for every action except the feedback ones. Paths are appended with no leading slash, so
	 * the trailing slash here is needed.
	 */
	private static final String API_URL = "https://crm.store.example/";
	/**
	 * Base for the feedback actions under cycle/.
	 */
	private static final String DH_URL = "http://www.feedback.example/";

	/**
	 * Posts the three credentials as form fields and reads the reply as a flat string-to-string
	 * map, so the reply has to be a JSON object or Gson throws.
	 */
	public static Map login(String username, String password, String role) throws ClientProtocolException,  IOException, JSONException{
		Map<String,String> map = new HashMap<String, String>();
		map.put("username", username);
		map.put("password", password);
		map.put("role", role);
		
		String json = httpPost(API_URL+"api/dslr_login.action", map);

		Gson gson = new Gson();  
		return gson.fromJson(json, new TypeToken<Map<String,String>>(){}.getType());
	}
	public static Map version() throws ClientProtocolException,  IOException, JSONException{
		
		Map<String,String> map = new HashMap<String, String>();
		map.put("key", AES.encryptIlahui("162"));

		String json = httpPost(API_URL+"api/api_forward.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		// The forwarding action answers with a JSON array and only its first element is returned,
		// so an empty array makes get(0) throw IndexOutOfBoundsException.
		return (Map) objectMapper.readValue(json, List.class).get(0);
	}
	
	
	//goods
	public static List<Map<String, Object>> kucun(String code, String key) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		map.put("prod_code", code);
		// ckc carries Md5.md5 of the same value that is also sent unchanged as key, so both fields
		// come from the one argument.
		map.put("ckc", Md5.md5(key));
		map.put("key", key);
		
		String json = httpPost(API_URL+"api/ilahui_stock.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	
	public static Map<String, String> findSelfBox(String code) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		Map<String, String> resultMap = new HashMap<String, String>();
		map.put("cn", code);
		map.put("key", AES.encryptIlahui("129"));
		
		String json = httpPost(API_URL+"api/api_forward.action", map);
		
		ObjectMapper objectMapper = new ObjectMapper();
		List<Map<String, String>> rows=objectMapper.readValue(json, List.class);
		// Unlike version, an empty array gives back the empty map made above instead of throwing,
		// and any rows after the first are dropped.
		if (rows.size()>0) {
			resultMap=rows.get(0);
		}
		return resultMap;
	}
	
	public static Map<String, String> findUnitType(String unit_code) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		Map<String, String> resultMap = new HashMap<String, String>();
		map.put("unit_code", unit_code);
		map.put("key", AES.encryptIlahui("484"));
		
		String json = httpPost(API_URL+"api/api_forward.action", map);
		
		ObjectMapper objectMapper = new ObjectMapper();
		List<Map<String, String>> rows=objectMapper.readValue(json, List.class);
		// Follows the same rule as findSelfBox: the first row, or an empty map.
		if (rows.size()>0) {
			resultMap=rows.get(0);
		}
		return resultMap;
	}
	public static Map<String, String> findGoodsImg(String prod_code) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		Map<String, String> resultMap = new HashMap<String, String>();
		map.put("PROD_CODE", prod_code);
		map.put("key", AES.encryptIlahui("502"));
		
		String json = httpPost(API_URL+"api/api_forward.action", map);
		
		ObjectMapper objectMapper = new ObjectMapper();
		List<Map<String, String>> rows=objectMapper.readValue(json, List.class);
		// Follows the same rule again: the first image row, or an empty map when none exists.
		if (rows.size()>0) {
			resultMap=rows.get(0);
		}
		return resultMap;
	}
	
	/**
	 * Posts to its own scan action with no key field and expects a JSON object back.
	 */
	public static Map<String, String> scanBoxMark(String code, String unit_code) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		map.put("code", code);
		map.put("unit_code", unit_code);
		
		String json = httpPost(API_URL+"api/dslr_scan.action", map);
		Gson gson = new Gson();  
		return gson.fromJson(json, new TypeToken<Map<String,String>>(){}.getType());
	}

	public static List<Map<String, String>> findChildBox(String cnnStrs) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		// The joined string is sent unchanged as the single cns field, and the whole reply array
		// is returned.
		map.put("cns", cnnStrs);
		map.put("key", AES.encryptIlahui("130"));
		
		String json = httpPost(API_URL+"api/api_forward.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	//shops
	
	
	public static List<Map<String, String>> findshop(String unit_code, String key) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		map.put("unit_code", unit_code);
		// Here the caller chooses the code string that is encrypted into key, so one method can
		// run several shop queries.
		map.put("key", AES.encryptIlahui(key));
		
		String json = httpPost(API_URL+"api/api_forward.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	public static List<Map<String, Object>> lingshouEveryday(String start_date, String end_date, String shop_code) throws ClientProtocolException, IOException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("start_date", start_date);
		map.put("end_date", end_date);
		map.put("unit_code", shop_code);	// 渠道
		map.put("key", AES.encryptIlahui("624"));
		
		String json = httpPost(API_URL + "api/api_forward.action", map);

		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	public static List<Map<String, Object>> lingshouDtl(String start_date, String end_date, String shop_code) throws ClientProtocolException, IOException {
		Map<String, String> map = new HashMap<String, String>();
		map.put("start_date", start_date);
		map.put("end_date", end_date);
		map.put("unit_code", shop_code);	// 渠道
		// The fields are identical to lingshouEveryday, and the two calls differ only in the code
		// encrypted into key.
		map.put("key", AES.encryptIlahui("625"));
		
		String json = httpPost(API_URL + "api/api_forward.action", map);

		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	
	
	public static List<Box> boxChaxun(String code, String unit_type) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		map.put("box_code", code);
		map.put("unit_type", unit_type);
		map.put("key", AES.encryptIlahui("481"));
		
		String json = httpPost(API_URL+"api/api_forward.action", map);
		Gson gson = new Gson();
		// Gson fills each Box by matching JSON keys to its field names.
		return gson.fromJson(json, new TypeToken<List<Box>>(){}.getType());
	}
	
	public static List<Product> products(Integer start,Integer end) throws ClientProtocolException,  IOException, JSONException{
		Map<String,String> map = new HashMap<String, String>();

		// The paging bounds go in the query string, so the multipart body has no parts. A null
		// start or end is written as the text null.
		String json = httpPost(API_URL+"evangelsoft/prod_code_dslr_2019.action"+"?start="+start+"&end="+end, map);

		Gson gson = new Gson();  
		return gson.fromJson(json, new TypeToken<List<Product>>(){}.getType());
	}
	
	public static List<QuickOrder> quickOrderTemplate() throws ClientProtocolException,  IOException, JSONException{
		Map<String,String> map = new HashMap<String, String>();
		map.put("key", AES.encryptIlahui("1602"));  // 1602 为快速下单了模板

		String json = httpPost(API_URL+"api/api_forward.action", map);

		Gson gson = new Gson();  
		// Gson fills each QuickOrder by field name, so the template's JSON keys must match
		// QuickOrder's fields.
		return gson.fromJson(json, new TypeToken<List<QuickOrder>>(){}.getType());
	}
	
	// 上传采集数据
	public static JSONObject uploadCaiji(UrlEncodedFormEntity uee) throws ClientProtocolException,  IOException, JSONException{
		
		// The prepared entity is posted unchanged, and a reply that is not a JSON object makes the
		// JSONObject constructor throw JSONException.
		String json = httpPost2(API_URL+"evangelsoft/pandianbiao_2019.action", uee);
		
		return new JSONObject(json);
	}
	// 快速下单
	public static JSONObject uploadQuickOrder(UrlEncodedFormEntity uee) throws ClientProtocolException,  IOException, JSONException{
		
		// Uses the same transport and reply handling as uploadCaiji, only with a different action.
		String json = httpPost2(API_URL+"dslr/dslr_dingdan.action", uee);
		
		return new JSONObject(json);
	}

	// 密码修改
	public static Map<String,String> passwordChange(String unit_code, String oldPassword, String newPassword, String role) throws ClientProtocolException,  IOException{

		Map<String,String> map = new HashMap<String, String>();
		// The unit code is sent under both idd and id.
		map.put("idd", unit_code);
		map.put("id", unit_code);
		map.put("oldPassword", oldPassword);
		map.put("newPassword", newPassword);
		map.put("role", role);
		
		String json = httpPost(API_URL+"api/dslr_app_password_update.action", map);

		Gson gson = new Gson();  
		return gson.fromJson(json, new TypeToken<Map<String,String>>(){}.getType());
	}

	public static List<Map<String, Object>> findFeedbackList(String unit_code) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		// Feedback calls go to the second host and send the unit code as cust_no.
		map.put("cust_no", unit_code);
		
		String json = httpPost(DH_URL+"cycle/feedbackDetailAppList.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	
	public static Map<String, String> feedbackDelete(String id) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		map.put("id", id);
		
		String json = httpPost(DH_URL+"cycle/feedbackDetailAppDelete.action", map);
		Gson gson = new Gson();  
		return gson.fromJson(json, new TypeToken<Map<String,String>>(){}.getType());
	}
	
	
	public static List<Map<String, Object>> findPointList() throws ClientProtocolException,  IOException{
		// An empty map still produces a multipart body, just one with no parts.
		Map<String,String> map = new HashMap<String, String>();
		
		String json = httpPost(DH_URL+"cycle/FeedbackPointAppList.action", map);
		ObjectMapper objectMapper = new ObjectMapper();
		return objectMapper.readValue(json, List.class);
	}
	
	public static Map<String, String> feedbackSave(String barcode, String imageurl, String remarks, String unit_code, String point_id) throws ClientProtocolException,  IOException{
		Map<String,String> map = new HashMap<String, String>();
		map.put("cust_no", unit_code);
		map.put("barcode", barcode);
		map.put("img", imageurl);
		map.put("content", remarks);
		map.put("feedbackPointId", point_id);
		// keyword uses AES.encrypt, a different helper from the encryptIlahui used for the key
		// fields.
		map.put("keyword", AES.encrypt(unit_code));
		
		String json = httpPost(DH_URL+"cycle/feedback_detail_save.action", map);

		Gson gson = new Gson();  
		return gson.fromJson(json, new TypeToken<Map<String,String>>(){}.getType());
	}
	
	
//**************************************************base*********************************************
	
	public static String httpPost(String url,Map<String,String> map) throws ClientProtocolException,  IOException{
		HttpPost httpPost = new HttpPost(url);
		
		// Each entry becomes a UTF-8 text part. A null value makes toString throw
		// NullPointerException before any request is sent.
		MultipartEntity entity = new MultipartEntity();

		// Parts follow HashMap iteration order, so field order in the body need not match the
		// order of the put calls.
		for (String key : map.keySet()) {
			StringBody stringBody = new StringBody(map.get(key).toString(),Charset.forName("UTF-8"));
			entity.addPart(key, stringBody);
		}
		
		httpPost.setEntity(entity);
		
		// A client is fetched on every call, and both timeouts are set on it before execute.
		HttpClient httpClient = HttpUtils.getTrustAllClient();
		// 30000 ms applies both to opening the connection and to waiting for data on the socket.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		
		HttpResponse httpResp = httpClient.execute(httpPost);
		// The body is read as UTF-8 whatever the status code, so an error page reaches the
		// caller's JSON parser as is.
		String json = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
		System.out.println(json);
		return json;
	}
	
	public static String httpPost2(String url,UrlEncodedFormEntity uee) throws ClientProtocolException,  IOException{
		// Uses the same transport and timeouts as httpPost, but sends the caller's url-encoded
		// entity instead of a multipart body built from a map.
		HttpPost httpPost = new HttpPost(url);
		
		httpPost.setEntity(uee);
		
		HttpClient httpClient = HttpUtils.getTrustAllClient();
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
		
		HttpResponse httpResp = httpClient.execute(httpPost);
		String json = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
		System.out.println(json);
		return json;
	}
}
