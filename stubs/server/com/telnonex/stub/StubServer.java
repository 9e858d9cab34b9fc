/*
 * Stand-in for the shop chain's servers, which can't be had here: crm.store.example (login, the
 * api_forward business codes, stock, box scan, password, barcodes, stocktake and order upload),
 * www.feedback.example (defect feedback) and the picture hosts image.shop.example and
 * image.store.example. stubs/hosts points those names at 127.0.0.1, where this server listens on
 * port 80 and, for https, on port 443 with the self-signed certificate in stubs/server.p12. Its
 * data is seeded from stubs/data.json and kept in memory while it runs; every answer is computed
 * from the request and that data.
 */
package com.telnonex.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.telnonex.store.util.AES;
import com.telnonex.store.util.Md5;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	/** The seed's shape: every table is a list of rows of text. */
	public static class Data {
		public Map<String, String> version;
		public List<Map<String, String>> users, shops, products, stock, retail, quickOrder, points, feedback,
				uploads = new ArrayList<>(), orders = new ArrayList<>(), scans = new ArrayList<>();
		public List<Box> boxes;
	}

	public static class Box {
		public String CN, BOX_CODE, UNIT_CODE, JIAGE_TYPE, PARENT;
		public List<Map<String, String>> lines;
	}

	private static final String[] FORWARD_CODES = { "162", "129", "130", "484", "502", "641", "622", "624", "625",
			"481", "1602" };
	private static final Gson GSON = new Gson();
	private static Data data;
	private static HttpServer server;
	private static HttpsServer https;

	/**
	 * Starts the server once per JVM and seeds its data afresh from stubs/data.json at each call;
	 * returns the data, which tests may read or change.
	 */
	public static synchronized Data start() throws Exception {
		try (Reader in = new InputStreamReader(new java.io.FileInputStream(new File("stubs/data.json")),
				StandardCharsets.UTF_8)) {
			data = GSON.fromJson(in, Data.class);
		}
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", StubServer::handle);
			server.start();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (java.io.FileInputStream in = new java.io.FileInputStream("stubs/server.p12")) {
				keys.load(in, "stubpass".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "stubpass".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			https.createContext("/", StubServer::handle);
			https.start();
		}
		return data;
	}

	/** Stops the server, as when the network is down; start() brings it back. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			https.stop(0);
			server = null;
		}
	}

	private static synchronized void handle(HttpExchange ex) {
		try {
			String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
			String path = ex.getRequestURI().getPath();
			if (host.startsWith("image.")) {
				picture(ex, path.substring(1));
				return;
			}
			if (host.startsWith("crm.") && !(ex instanceof HttpsExchange)) {
				throw new Refused("crm answers over https only");
			}
			Map<String, String> p = params(ex);
			Object answer;
			if (host.equals("www.feedback.example")) {
				answer = feedback(path, p);
			} else {
				answer = crm(path, p);
			}
			send(ex, answer == null ? 404 : 200, GSON.toJson(answer == null ? result(false, "无此接口") : answer));
		} catch (Refused r) {
			send(ex, 403, GSON.toJson(result(false, r.getMessage())));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, GSON.toJson(result(false, String.valueOf(e))));
		}
	}

	private static Object crm(String path, Map<String, String> p) throws Exception {
		switch (path) {
		case "/api/dslr_login.action": {
			Map<String, String> user = user(p.get("username"), p.get("role"));
			if (user == null || !user.get("password").equals(p.get("password"))) {
				return result(false, "用户名或密码错误");
			}
			Map<String, String> r = result(true, "登录成功");
			r.put("unit_code", user.get("username"));
			r.put("vendee_code", user.get("vendee_code"));
			return r;
		}
		case "/api/api_forward.action":
			return forward(code(p.get("key")), p);
		case "/api/ilahui_stock.action": {
			if (!Md5.md5(p.get("key")).equals(p.get("ckc"))) {
				throw new Refused("校验失败");
			}
			List<String> shops = quoted(p.get("key"));
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> s : data.stock) {
				if (s.get("PROD_CODE").equals(p.get("prod_code")) && shops.contains(s.get("UNIT_CODE"))) {
					rows.add(row("PROD_CODE", s.get("PROD_CODE"), "PROD_NAME", product(s.get("PROD_CODE")).get("name"),
							"UNIT_CODE", s.get("UNIT_CODE"), "UNIT_NAME", shop(s.get("UNIT_CODE")).get("NAME"), "QTY",
							s.get("QTY")));
				}
			}
			return rows;
		}
		case "/api/dslr_scan.action": {
			Box box = box(AES.decrypt(p.get("code")));
			if (box == null || !box.UNIT_CODE.equals(p.get("unit_code"))) {
				return result(false, "箱号不存在或不属于门店");
			}
			data.scans.add(row("CN", box.CN, "UNIT_CODE", p.get("unit_code")));
			return result(true, "扫描成功");
		}
		case "/api/dslr_app_password_update.action": {
			Map<String, String> user = user(p.get("id"), p.get("role"));
			if (user == null || !user.get("password").equals(p.get("oldPassword"))) {
				return result(false, "旧密码错误");
			}
			user.put("password", p.get("newPassword"));
			return result(true, "密码修改成功");
		}
		case "/evangelsoft/prod_code_dslr_2019.action": {
			int start = Integer.parseInt(p.get("start")), end = Integer.parseInt(p.get("end"));
			List<Map<String, String>> rows = new ArrayList<>();
			for (int i = Math.max(start, 1); i <= Math.min(end, data.products.size()); i++) {
				Map<String, String> pr = data.products.get(i - 1);
				rows.add(row("id", pr.get("id"), "intl_bc", pr.get("intl_bc"), "prod_code", pr.get("prod_code"),
						"prod_id", pr.get("prod_id")));
			}
			return rows;
		}
		case "/evangelsoft/pandianbiao_2019.action": {
			if (shop(p.get("unit_code")) == null) {
				return result(false, "门店不存在");
			}
			List<Map<String, Object>> stock = lines(p.get("json"), "stock");
			data.uploads.removeIf(u -> u.get("unit_code").equals(p.get("unit_code")));
			int total = 0;
			for (Map<String, Object> s : stock) {
				int qty = new BigDecimal(s.get("qty").toString()).intValue();
				data.uploads.add(row("unit_code", p.get("unit_code"), "prod_id", s.get("prod_id").toString(), "qty",
						String.valueOf(qty)));
				total += qty;
			}
			return result(true, "上传成功,共" + stock.size() + "条,数量" + total);
		}
		case "/dslr/dslr_dingdan.action": {
			List<Map<String, Object>> cart = lines(p.get("json"), "cart_dtl");
			if (shop(p.get("vdewarehcode")) == null || cart.isEmpty()) {
				return result(false, "订单无效");
			}
			String number = "SO" + new SimpleDateFormat("yyyyMMdd").format(new java.util.Date())
					+ String.format("%03d", data.orders.size() + 1);
			for (Map<String, Object> c : cart) {
				data.orders.add(row("number", number, "vendeecode", p.get("vendeecode"), "prod_id",
						c.get("prod_id").toString(), "qty", String.valueOf(new BigDecimal(c.get("qty").toString()).intValue())));
			}
			return result(true, number);
		}
		default:
			return null;
		}
	}

	private static Object forward(String code, Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		switch (code) {
		case "162":
			rows.add(data.version);
			break;
		case "129": {
			Box box = box(p.get("cn"));
			if (box != null) {
				rows.add(row("BOX_CODE", box.BOX_CODE, "UNIT_CODE", box.UNIT_CODE, "JIAGE_TYPE", box.JIAGE_TYPE));
			}
			break;
		}
		case "130": {
			List<String> parents = quoted(p.get("cns"));
			for (Box box : data.boxes) {
				if (parents.contains(box.PARENT)) {
					rows.add(row("CN", box.CN, "BOX_CODE", box.BOX_CODE));
				}
			}
			break;
		}
		case "484": {
			Map<String, String> shop = shop(p.get("unit_code"));
			if (shop != null) {
				rows.add(row("UNIT_TYPE", shop.get("UNIT_TYPE")));
			}
			break;
		}
		case "502": {
			Map<String, String> pr = product(p.get("PROD_CODE"));
			if (pr != null && !pr.get("pic").isEmpty()) {
				rows.add(row("PIC", pr.get("pic")));
			}
			break;
		}
		case "641":
		case "622": {
			Map<String, String> user = user(p.get("unit_code"), code.equals("622") ? "1" : "0");
			for (String s : user == null ? new String[0] : user.get("shops").split(",")) {
				rows.add(row("CUST_NO", s, "NAME", shop(s).get("NAME")));
			}
			break;
		}
		case "624": {
			Map<String, Map<String, String>> days = new TreeMap<>();
			for (Map<String, String> r : retail(p)) {
				Map<String, String> day = days.computeIfAbsent(r.get("FSCL_DATE"),
						d -> row("FSCL_DATE", d, "UNIT_CODE", r.get("UNIT_CODE"), "UNIT_NAME",
								shop(r.get("UNIT_CODE")).get("NAME"), "TTL_QTY", "0", "TTL_VAL", "0"));
				day.put("TTL_QTY", String.valueOf(Integer.parseInt(day.get("TTL_QTY")) + Integer.parseInt(r.get("QTY"))));
				day.put("TTL_VAL", new BigDecimal(day.get("TTL_VAL")).add(new BigDecimal(r.get("VAL"))).toString());
			}
			rows.addAll(days.values());
			break;
		}
		case "625":
			for (Map<String, String> r : retail(p)) {
				rows.add(row("FSCL_DATE", r.get("FSCL_DATE"), "RLB_NUM", r.get("RLB_NUM"), "PROD_CODE", r.get("PROD_CODE"),
						"PROD_NAME", product(r.get("PROD_CODE")).get("name"), "QTY", r.get("QTY"), "DISC_RATE",
						r.get("DISC_RATE"), "VAL", r.get("VAL")));
			}
			break;
		case "481": {
			List<String> codes = quoted(p.get("box_code"));
			for (Box box : data.boxes) {
				if (codes.contains(box.BOX_CODE)) {
					for (Map<String, String> l : box.lines) {
						BigDecimal price = new BigDecimal(l.get("PRICE"));
						rows.add(row("PROD_CODE", l.get("PROD_CODE"), "PROD_NAME", product(l.get("PROD_CODE")).get("name"),
								"QTY", l.get("QTY"), "PRICE", price.toString(), "VAL",
								price.multiply(new BigDecimal(l.get("QTY"))).toString(), "COLOR_NAME", l.get("COLOR_NAME"),
								"SPEC_NAME", l.get("SPEC_NAME")));
					}
				}
			}
			break;
		}
		case "1602":
			for (Map<String, String> q : data.quickOrder) {
				Map<String, String> r = new LinkedHashMap<>(q);
				Map<String, String> pr = product(q.get("PROD_CODE"));
				r.put("PROD_NAME", pr.get("name"));
				r.put("INTL_BC", pr.get("intl_bc"));
				rows.add(r);
			}
			break;
		}
		return rows;
	}

	private static Object feedback(String path, Map<String, String> p) {
		switch (path) {
		case "/cycle/feedbackDetailAppList.action": {
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> f : data.feedback) {
				if (f.get("CUST_NO").equals(p.get("cust_no"))) {
					Map<String, String> r = new LinkedHashMap<>(f);
					Map<String, String> pr = product(f.get("PROD_CODE"));
					r.put("PROD_NAME", pr == null ? "" : pr.get("name"));
					rows.add(r);
				}
			}
			return rows;
		}
		case "/cycle/feedbackDetailAppDelete.action":
			for (Map<String, String> f : data.feedback) {
				if (f.get("ID").equals(p.get("id"))) {
					if (!f.get("STATUS").equals("0")) {
						return result(false, "已审核的反馈不能删除");
					}
					data.feedback.remove(f);
					return result(true, "删除成功");
				}
			}
			return result(false, "反馈不存在");
		case "/cycle/FeedbackPointAppList.action":
			return data.points;
		case "/cycle/feedback_detail_save.action": {
			if (!AES.encrypt(p.get("cust_no")).equals(p.get("keyword"))) {
				throw new Refused("校验失败");
			}
			Map<String, String> pr = product(p.get("barcode"));
			int id = 0;
			for (Map<String, String> f : data.feedback) {
				id = Math.max(id, Integer.parseInt(f.get("ID")));
			}
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			String today = day.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 7);
			data.feedback.add(row("ID", String.valueOf(id + 1), "CUST_NO", p.get("cust_no"), "PROD_CODE",
					pr == null ? p.get("barcode") : pr.get("prod_code"), "FEEDBACK_DATE", today, "OUTDATE",
					day.format(c.getTime()), "IMAGE", p.get("img"), "REMARKS", p.get("content"), "TH_REMARKS", "",
					"STATUS", "0", "POINT_ID", p.get("feedbackPointId")));
			return result(true, "提交成功");
		}
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- look-ups

	private static String code(String key) {
		for (String code : FORWARD_CODES) {
			if (AES.encryptIlahui(code).equals(key)) {
				return code;
			}
		}
		throw new Refused("无效的接口编号");
	}

	private static Map<String, String> user(String name, String role) {
		for (Map<String, String> u : data.users) {
			if (u.get("username").equals(name) && u.get("role").equals(role)) {
				return u;
			}
		}
		return null;
	}

	private static Map<String, String> shop(String code) {
		return find(data.shops, "CUST_NO", code);
	}

	/** A product by its code or its barcode. */
	private static Map<String, String> product(String code) {
		Map<String, String> pr = find(data.products, "prod_code", code);
		return pr != null ? pr : find(data.products, "intl_bc", code);
	}

	private static Box box(String cn) {
		for (Box b : data.boxes) {
			if (b.CN.equals(cn)) {
				return b;
			}
		}
		return null;
	}

	private static List<Map<String, String>> retail(Map<String, String> p) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> r : data.retail) {
			String d = r.get("FSCL_DATE");
			if (r.get("UNIT_CODE").equals(p.get("unit_code")) && d.compareTo(p.get("start_date")) >= 0
					&& d.compareTo(p.get("end_date")) <= 0) {
				rows.add(r);
			}
		}
		return rows;
	}

	private static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
		for (Map<String, String> r : rows) {
			if (r.get(column).equals(value)) {
				return r;
			}
		}
		return null;
	}

	/** "'A','B'" to [A, B]. */
	private static List<String> quoted(String list) {
		List<String> values = new ArrayList<>();
		for (String v : list.split(",")) {
			values.add(v.trim().replace("'", ""));
		}
		return values;
	}

	private static List<Map<String, Object>> lines(String json, String name) {
		Map<String, List<Map<String, Object>>> body = GSON.fromJson(json,
				new TypeToken<Map<String, List<Map<String, Object>>>>() {
				}.getType());
		return body.get(name);
	}

	private static Map<String, String> row(String... pairs) {
		Map<String, String> row = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}

	private static Map<String, String> result(boolean ok, String message) {
		return row("bool", String.valueOf(ok), "message", message);
	}

	// ---------------------------------------------------------------- HTTP

	/** Query string, url-encoded form or multipart form fields. */
	private static Map<String, String> params(HttpExchange ex) throws Exception {
		Map<String, String> p = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			String boundary = "--" + type.replaceAll(".*boundary=", "").replace("\"", "");
			for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split > 0 && part.contains("name=\"")) {
					String name = part.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
					p.put(name, part.substring(split + 4, part.length() - 2));
				}
			}
		} else {
			query = query == null ? body : query + "&" + body;
		}
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				p.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
			}
		}
		return p;
	}

	private static void picture(HttpExchange ex, String name) throws Exception {
		List<String> known = new ArrayList<>();
		for (Map<String, String> pr : data.products) {
			known.add(pr.get("pic"));
		}
		for (Map<String, String> f : data.feedback) {
			known.add(f.get("IMAGE"));
		}
		if (name.isEmpty() || !known.contains(name)) {
			send(ex, 404, "");
			return;
		}
		// Every known picture is one 64-pixel square in a colour taken from its name, where the
		// real picture hosts return the stored image.
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(Arrays.hashCode(name.getBytes()) & 0xffffff));
		g.fillRect(0, 0, 64, 64);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		ex.getResponseHeaders().set("Content-Type", "image/png");
		ex.sendResponseHeaders(200, png.size());
		try (OutputStream out = ex.getResponseBody()) {
			png.writeTo(out);
		}
	}

	private static void send(HttpExchange ex, int status, String body) {
		try {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			ex.close();
		}
	}

	/** A request that the real server refuses (HTTP 403). */
	private static class Refused extends RuntimeException {
		Refused(String message) {
			super(message);
		}
	}
}
