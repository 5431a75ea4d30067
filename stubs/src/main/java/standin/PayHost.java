// Stand-in (stubs/): the pay API host, a small HTTP server on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stand-in for the pay API host (BConstant.getPayApiCnHost): a small HTTP server on 127.0.0.1.
 * Callers reach it through the library's payCnHost parameter.
 * - appv2/channels: the channel config it holds ({"code":200,"result":{...}}), its flash_url
 *   pointing back at itself.
 * - payment/create: a new order for each call (RET 0, ORDER) with what that pmode's channel reads.
 * - flash_pay_order: the order query; ret "1" for an order it made, else "0".
 * - behavior/pay: statistics, kept as received.
 * - img/NAME: the file NAME from the image folder it was given.
 * Every request is kept, with its path under "path", for a run to read.
 */
public class PayHost {
	private final HttpServer server;
	private final File imageDir;
	private final AtomicInteger orderCount = new AtomicInteger();
	private final List<Map<String, String>> received = Collections
			.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, String> orders = new ConcurrentHashMap<String, String>();
	public volatile int updated = 1;
	public volatile String payMoney = "";
	public volatile String payList;

	public static PayHost start(File imageDir) throws IOException {
		return new PayHost(imageDir);
	}

	private PayHost(File imageDir) throws IOException {
		this.imageDir = imageDir;
		// Port 0 lets the system pick a free port. payList is built only after this, because it
		// embeds url().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		payList = "[{pmode:'4', payName:'zhifubao', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'zhifubao', showVaule:''},"
				+ "{pmode:'0', payName:'sms', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'sms', showVaule:''},"
				+ "{pmode:'33', payName:'caifutong', payType:'sdk', payUrl:'', isImgLocal:1, imageUrl:'caifutong', showVaule:''},"
				+ "{pmode:'36', payName:'chongzhika', payType:'web', payUrl:'" + url() + "card.html', isImgLocal:0, imageUrl:'"
				+ url() + "img/chongzhika.png', showVaule:'95%'}]";
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests received at path (e.g. "behavior/pay"), oldest first. */
	public List<Map<String, String>> requests(String path) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (received) {
			for (Map<String, String> request : received) {
				if (path.equals(request.get("path"))) {
					list.add(request);
				}
			}
		}
		return list;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> params = new HashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
		params.put("path", path);
		received.add(params);
		try {
			if (path.startsWith("img/")) {
				File file = new File(imageDir, path.substring(4));
				if (!file.isFile()) {
					send(exchange, 404, "text/plain", "no such image".getBytes("UTF-8"));
				} else {
					send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
				}
				return;
			}
			JSONObject body;
			if (path.equals("appv2/channels")) {
				body = ok(channels());
			} else if (path.equals("payment/create")) {
				body = ok(createOrder(params));
			} else if (path.equals("flash_pay_order")) {
				// Any order this host created answers "1", and no payment is checked. A missing
				// pid becomes "null" through the + "" and answers "0".
				body = new JSONObject().put("ret", orders.containsKey(params.get("pid") + "") ? "1" : "0");
			} else if (path.equals("behavior/pay")) {
				body = ok(new JSONObject());
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
				return;
			}
			send(exchange, 200, "application/json", body.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private JSONObject channels() throws Exception {
		return new JSONObject().put("updated", updated).put("payList", payList)
				.put("flash_url", url() + "flash_pay_order").put("alipay_url", url() + "alipay")
				.put("union_url", url() + "unicom").put("payMoney", payMoney);
	}

	private JSONObject createOrder(Map<String, String> p) throws Exception {
		String pmode = p.get("pmode");
		boolean valid = pmode != null && !pmode.isEmpty() && isNumber(p.get("amt"));
		// The id is 14 digits of local time to the second, then a six-digit running count, so the
		// first order ends in 000001. The 20/131 branch reads those first 14 characters back as
		// the order time.
		String order = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%06d", orderCount.incrementAndGet());
		JSONObject r = new JSONObject().put("RET", valid ? 0 : 1).put("ORDER", order);
		// An invalid request still uses up a count and gets an ORDER, but that order is not
		// stored, so flash_pay_order answers "0" for it.
		if (!valid) {
			return r;
		}
		orders.put(order, pmode);
		String amt = p.get("amt");
		String appid = p.get("appid") + "";
		if (pmode.equals("33")) {
			r.put("TOKENID", sign("token", order));
		} else if (pmode.equals("20") || pmode.equals("131")) {
			String time = order.substring(0, 14);
			r.put("merchantId", "M" + appid).put("merchantOrderId", order)
					.put("merchantOrderTime", time).put("sign", sign("M" + appid, order, time));
		} else if (pmode.equals("4")) {
			r.put("ORDERINFO", "out_trade_no=" + order + "&total_fee=" + amt + "&sign=" + sign(order, amt));
		} else if (pmode.equals("31")) {
			r.put("FeeType", "02").put("CPID", appid).put("CPServiceID", p.get("sid") + "")
					.put("ConsumeCode", p.get("ptype") + "").put("FID", "1000").put("PackageID", "")
					.put("CPSign", sign(appid, order).substring(0, 8)).put("CPParam", order);
		} else if (pmode.equals("109")) {
			r.put("woAppid", appid).put("cpcode", p.get("sid") + "").put("cpid", "cp" + appid)
					.put("vacCode", "vac" + p.get("ptype")).put("consumeCode", order.substring(order.length() - 12))
					.put("company", "pay host stand-in").put("phone", "").put("gamename", "tractor");
		} else if (pmode.equals("117")) {
			r.put("APPID", appid).put("APSECRET", sign("secret", appid)).put("appCode", "ac" + p.get("ptype"))
					.put("channelId", "0");
		} else if (pmode.equals("28")) {
			r.put("telphone", "1066" + p.get("sid")).put("command", "P" + p.get("ptype"));
		}
		return r;
	}

	private static boolean isNumber(String s) {
		try {
			Double.parseDouble(s);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String sign(String... parts) {
		// This is a plain string hash, not a cryptographic signature. The & 0x7fffffff keeps it
		// non-negative, and the zero padding makes it at least eight characters, so the
		// substring(0, 8) in the 31 branch cannot fail.
		return Integer.toHexString(String.join("|", parts).hashCode() & 0x7fffffff) + "00000000";
	}

	private static JSONObject ok(JSONObject result) throws Exception {
		return new JSONObject().put("code", 200).put("result", result);
	}

	private static void parse(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return bos.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
