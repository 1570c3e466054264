/*
 * Replacement for the shop's servers, which cannot be had here: the mobile API (app_index.php), the
 * wallet API (es_refund/api/...), the ad image and the WeChat head pictures. It answers whatever
 * host or address a URL names, as the JVM's proxy setting (http.proxyHost, http.proxyPort) brings
 * every request to it. Users, balances, FAQ, ads and version come from shop-data.json beside it;
 * what the app posts (feedback, withdrawals, new users) is kept while it runs. It prints each SMS
 * code that it "sends".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer implements HttpHandler {
	public static final String DATA_FILE = "stubs/stubserver/shop-data.json";
	private final HttpServer server;
	private final JSONObject data;
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Random random = new Random();
	/** Drawn once at start, so that no request waits for it. */
	private final byte[] adImage, headImage;

	private ShopServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
		adImage = draw(new Color(0x8E24AA));
		headImage = draw(new Color(0x00897B));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts on the port (0 for a free one) of 127.0.0.1. */
	public static ShopServer start(int port) throws IOException, JSONException {
		System.setProperty("java.awt.headless", "true");
		return new ShopServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The code last sent to the mobile, as a user would read it off the SMS. */
	public synchronized String captchaFor(String mobile) {
		return captchas.get(mobile);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			Map<String, String> form = form(exchange.getRequestBody());
			if (path.endsWith("/app_index.php")) {
				body = appIndex(form).toString().getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/es_refund/api/")) {
				body = wallet(path.substring("/es_refund/api/".length()), form).toString().getBytes(StandardCharsets.UTF_8);
			} else {
				body = image(exchange.getRequestURI().toString());
				type = "image/png";
			}
		} catch (JSONException e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private JSONObject appIndex(Map<String, String> form) throws JSONException {
		String m = String.valueOf(form.get("m"));
		JSONObject reply = new JSONObject().put("status", 0);
		if (m.equals("get_install_img")) {
			JSONObject ads = data.getJSONObject("ads");
			reply.put("status", 1).put("adv_url", ads.getString("adv_url")).put("content", ads.getJSONArray("content").toString());
		} else if (m.equals("get_version") && "android".equals(form.get("app_type"))) {
			JSONObject content = new JSONObject().put("version", data.getString("version")).put("app_path", data.getString("app_path"));
			reply.put("status", 1).put("content", content.toString());
		} else if (m.equals("get_question")) {
			reply.put("status", 1).put("content", data.getJSONArray("questions"));
		} else if (m.equals("search")) {
			String keywords = decode(form.get("keywords"));
			if (!keywords.isEmpty()) {
				reply.put("status", 1).put("search_url", "search.php?keywords=" + urlEncode(keywords));
			}
		} else if (m.equals("feedback")) {
			String content = decode(form.get("msg_content"));
			if (!content.isEmpty()) {
				data.append("feedback", new JSONObject().put("user_id", form.get("user_id")).put("content", content));
				System.out.println("[shop server] feedback from " + form.get("user_id") + ": " + content);
				reply.put("status", 1);
			}
		} else if (m.equals("send_captcha")) {
			String mobile = String.valueOf(form.get("mobile"));
			if (mobile.matches("1\\d{10}")) {
				String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
				captchas.put(mobile, code);
				System.out.println("[shop server] SMS code for " + mobile + ": " + code);
				reply.put("status", 1);
			}
		} else if (m.equals("login")) {
			String mobile = String.valueOf(form.get("mobile"));
			String code = captchas.get(mobile);
			if (code != null && code.equals(form.get("captcha"))) {
				captchas.remove(mobile);
				JSONObject user = find("users", "mobile", mobile);
				if (user == null) {
					user = newUser(mobile);
				}
				reply.put("status", 1).put("user_id", user.getString("user_id")).put("key", user.getString("key"));
			}
		} else if (m.equals("wx_login")) {
			JSONObject wx = find("wechat", "code", String.valueOf(form.get("code")));
			if (wx != null) {
				JSONObject user = find("users", "user_id", wx.getString("user_id"));
				reply.put("status", 1).put("user_id", user.getString("user_id")).put("key", user.getString("key"));
				for (String name : new String[] { "openid", "unionid", "nickname", "headimgurl" }) {
					reply.put(name, wx.getString(name));
				}
			}
		}
		return reply;
	}

	/**
	 * The wallet API: paraStr holds module, data and sign, where data is the Base64 of
	 * "info" + Base64(request JSON) and sign the MD5 of that text. Code "0" is success.
	 */
	private JSONObject wallet(String api, Map<String, String> form) throws JSONException {
		JSONObject para = new JSONObject(String.valueOf(form.get("paraStr")));
		String module = api.equals("smy/getbyuid") ? "GET_REFUND" : api.equals("apply/save") ? "APPLY_SAVE" : api.equals("apply/getbyuid") ? "APPLY_GET" : "";
		if (module.isEmpty() || !module.equals(para.optString("module"))) {
			return new JSONObject().put("code", "1").put("msg", "unknown module");
		}
		String content = decode(para.optString("data"));
		if (!content.startsWith("info") || !md5(content).equals(para.optString("sign"))) {
			return new JSONObject().put("code", "2").put("msg", "sign error");
		}
		JSONObject info = new JSONObject(decode(content.substring(4)));
		JSONObject user = find("users", "user_id", info.optString("userid"));
		JSONObject reply = new JSONObject().put("code", "0");
		if (module.equals("GET_REFUND")) {
			if (user == null) {
				return reply.put("content", JSONObject.NULL);
			}
			JSONObject sums = new JSONObject();
			for (String name : new String[] { "activitytotal", "refundingtotal", "lasttotal" }) {
				sums.put(name, user.getString(name));
			}
			return reply.put("content", sums.toString());
		}
		if (module.equals("APPLY_GET")) {
			JSONArray applications = user == null ? null : user.optJSONArray("applications");
			return reply.put("content", (applications == null ? new JSONArray() : applications).toString());
		}
		double amount;
		try {
			amount = Double.parseDouble(info.optString("amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (user == null || amount <= 0 || amount > user.getDouble("activitytotal")) {
			return new JSONObject().put("code", "3").put("msg", "amount refused");
		}
		user.put("activitytotal", money(user.getDouble("activitytotal") - amount));
		user.put("refundingtotal", money(user.getDouble("refundingtotal") + amount));
		user.append("applications", new JSONObject().put("datetime", String.valueOf(System.currentTimeMillis()))
				.put("username", decode(info.optString("username"))).put("amount", info.optString("amount"))
				.put("alipay", info.optString("alipay")).put("phone", info.optString("phone"))
				.put("remark", info.optString("remark")).put("status", "0"));
		return reply;
	}

	/** The ad image or a WeChat head picture; null for any other URL. */
	private byte[] image(String url) throws JSONException {
		JSONObject ads = data.getJSONObject("ads");
		JSONArray content = ads.getJSONArray("content");
		for (int i = 0; i < content.length(); i++) {
			if (url.endsWith("/" + ads.getString("adv_url") + "/" + content.getJSONObject(i).getString("ad_code"))) {
				return adImage;
			}
		}
		return find("wechat", "headimgurl", url) == null ? null : headImage;
	}

	/** A PNG of one plain block of colour. */
	private static byte[] draw(Color color) throws IOException {
		BufferedImage picture = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = picture.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 240, 160);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(picture, "png", png);
		return png.toByteArray();
	}

	private JSONObject newUser(String mobile) throws JSONException {
		JSONObject user = new JSONObject().put("user_id", String.valueOf(data.getJSONArray("users").length() + 1))
				.put("mobile", mobile).put("key", "k" + Integer.toHexString(random.nextInt()))
				.put("activitytotal", "0.00").put("refundingtotal", "0.00").put("lasttotal", "0.00");
		data.getJSONArray("users").put(user);
		return user;
	}

	private JSONObject find(String list, String name, String value) throws JSONException {
		JSONArray items = data.getJSONArray(list);
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(name).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, len);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	/** Base64 back to text; what does not decode reads as "". */
	private static String decode(String base64) {
		try {
			return new String(Base64.getDecoder().decode(base64 == null ? "" : base64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

}
