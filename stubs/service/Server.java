// Stands in for the app's web service: SOAP at /appService.asmx and /commonService.asmx, uploaded pictures by GET,
// plus plain Java tracker (report, alarm, setCommandReply) and operator (approveInsurance, rejectInsurance) interfaces.
// It has no geocoder: a bike's address is its reported position as text (北纬… 东经…).
package service;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirio.ElectricCar2.globle.Const;
import com.selvirio.ElectricCar2.utile.DecodeUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Server {
	static final String[] CAR = { "band", "model", "frame", "motor", "color", "voltage", "battery", "price", "buytime" };
	static final String[] INSU = { "name", "idcard", "phone", "email", "frame", "motor", "band", "model", "color",
			"voltage", "battery", "price", "buytime", "elecode", "idfront", "idback", "certificate", "invoice", "front",
			"back", "left", "right" };
	static final List<String> SWITCHES = Arrays.asList("sk", "oe", "lr", "or", "oc", "se", "ns");
	static final Map<String, String[]> ALARMS = new HashMap<String, String[]>();
	static {
		ALARMS.put("2", new String[] { "oc", "车辆驶出电子栅栏" });
		ALARMS.put("3", new String[] { "lr", "电瓶电压过低" });
		ALARMS.put("6", new String[] { "or", "车辆主电源被断开" });
		ALARMS.put("7", new String[] { "sk", "车辆发生震动" });
		ALARMS.put("9", new String[] { "oe", "设备离线" });
	}

	/** Per-device state. */
	static class Dev {
		int id, user;
		String sn, start = "0000-00-00", end = "0000-00-00", safeState = "0", safeMsg = "";
		JSONObject car = new JSONObject(), set, fence, insu, policy;
		List<JSONObject> reps = new ArrayList<JSONObject>(), alarms = new ArrayList<JSONObject>(),
				cmds = new ArrayList<JSONObject>();
		long seen;
		boolean out;
	}

	static class Err extends RuntimeException {
		final int state;

		Err(int state, String msg) {
			super(msg);
			this.state = state;
		}
	}

	static final String DATA = System.getProperty("service.data", "stubs/service/data.json");
	private final HttpServer http;
	private final JSONObject data;
	private final Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
	private final Map<Integer, Dev> devs = new LinkedHashMap<Integer, Dev>();
	private final Map<Integer, JSONObject> codes = new HashMap<Integer, JSONObject>();
	private final Map<String, byte[]> pics = new HashMap<String, byte[]>();
	/** The SOAP methods received, in order. */
	public final List<String> calls = java.util.Collections.synchronizedList(new ArrayList<String>());
	/** Stored feedback and install appointments (request parameters without key). */
	public final List<JSONObject> feedback = new ArrayList<JSONObject>(), orders = new ArrayList<JSONObject>();
	private final Random rnd = new Random();
	private int seq = 1000;
	private long picSeq = System.currentTimeMillis();
	private boolean cmdExecute = true;
	private String cmdResponse = "执行成功";
	private long cmdDelay = 2000;

	private Server(int port) throws Exception {
		data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		for (Object o : data.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			u.put("contacts", new JSONArray());
			users.put(u.getIntValue("id"), u);
		}
		for (Object o : data.getJSONArray("devices")) {
			JSONObject j = (JSONObject) o;
			Dev d = new Dev();
			d.id = j.getIntValue("id");
			d.sn = j.getString("sn");
			d.user = j.getIntValue("user");
			if (d.user > 0) {
				d.start = j.getString("start");
				d.end = j.getString("end");
				d.car = j.getJSONObject("car");
				d.set = defaults();
			}
			devs.put(d.id, d);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", ex -> {
			try {
				handle(ex);
			} catch (Throwable e) {
				e.printStackTrace();
				ex.sendResponseHeaders(500, -1);
			} finally {
				ex.close();
			}
		});
		http.start();
	}

	public static Server start(int port) {
		try {
			return new Server(port);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8088).port());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		if ("GET".equals(ex.getRequestMethod())) {
			byte[] b;
			synchronized (this) {
				b = path.startsWith("/upload/") ? pics.get(path.substring(8)) : null;
			}
			java.nio.file.Path art = Paths.get(DATA).resolveSibling("pics").resolve(Paths.get(path).getFileName().toString());
			if (b == null && Files.isRegularFile(art)) {
				b = Files.readAllBytes(art);
			}
			if (b == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			send(ex, b);
			return;
		}
		if (!"POST".equals(ex.getRequestMethod())
				|| !(path.equals("/appService.asmx") || path.equals("/commonService.asmx"))) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Node body = f.newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagNameNS("*", "Body").item(0);
		Element req = body == null ? null : next(body.getFirstChild());
		if (req == null) {
			ex.sendResponseHeaders(400, -1);
			return;
		}
		String m = req.getLocalName();
		calls.add(m);
		Map<String, String> p = new HashMap<String, String>();
		for (Element e = next(req.getFirstChild()); e != null; e = next(e.getNextSibling())) {
			p.put(e.getLocalName(), e.getTextContent());
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		JSONObject r = new JSONObject();
		try {
			if (!DecodeUtil.encode(m, Const.key).equals(p.get("key"))) {
				throw new Err(-1, "接口校验失败");
			}
			Object d;
			synchronized (this) {
				d = call(m, p, host == null ? "127.0.0.1:" + port() : host);
			}
			r.put("state", 0);
			r.put("message", "成功");
			r.put("data", d);
		} catch (Err e) {
			r.put("state", e.state);
			r.put("message", e.getMessage());
			r.put("data", new JSONObject());
		} catch (RuntimeException e) {
			e.printStackTrace();
			r.put("state", -1);
			r.put("message", "服务器错误");
			r.put("data", new JSONObject());
		}
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
				+ m + "Response xmlns=\"http://tempuri.org/\"><" + m + "Result>" + esc(JSON.toJSONString(r)) + "</" + m
				+ "Result></" + m + "Response></soap:Body></soap:Envelope>";
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		send(ex, xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, byte[] b) throws Exception {
		ex.sendResponseHeaders(200, b.length);
		OutputStream o = ex.getResponseBody();
		o.write(b);
		o.close();
	}

	private static Element next(Node n) {
		while (n != null && !(n instanceof Element)) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---- SOAP methods ----

	private Object call(String m, Map<String, String> p, String host) {
		JSONObject ok = new JSONObject();
		switch (m) {
		case "getBunner": {
			JSONArray all = data.getJSONObject("banners").getJSONArray(s(p, "type"));
			JSONArray a = new JSONArray();
			for (int i = 0; all != null && i < Math.min(all.size(), num(p.get("count"), all.size())); i++) {
				a.add(all.get(i));
			}
			return a;
		}
		case "getMsgList": {
			JSONArray all = data.getJSONObject("msgs").getJSONArray(s(p, "type"));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = 0; all != null && i < all.size(); i++) {
				JSONObject o = (JSONObject) all.getJSONObject(i).clone();
				if (!o.getBooleanValue("member") || "1".equals(p.get("islogin"))) {
					o.remove("member");
					l.add(o);
				}
			}
			return page(l, p);
		}
		case "serviceMap":
			return data.getJSONArray("servicePoints");
		case "getVerCode": {
			String mobile = mobile(s(p, "mobile"));
			String code = String.format("%04d", rnd.nextInt(10000));
			JSONObject c = new JSONObject();
			c.put("mobile", mobile);
			c.put("code", code);
			// The SMS the phone receives; SMSContent takes the 4 characters after the first ':'.
			c.put("sms", "【示例出行】您的验证码:" + code + "，30分钟内有效，请勿泄露。");
			c.put("t", System.currentTimeMillis());
			int id = ++seq;
			codes.put(id, c);
			ok.put("verID", id);
			return ok;
		}
		case "registMember": {
			String mobile = mobile(s(p, "mobile"));
			if (byMobile(mobile) != null) {
				throw new Err(-1, "该手机号已注册");
			}
			checkCode(p.get("verid"), p.get("code"), mobile);
			if (s(p, "psw").isEmpty()) {
				throw new Err(-1, "请设置密码");
			}
			JSONObject u = new JSONObject();
			u.put("id", ++seq);
			u.put("mobile", mobile);
			u.put("pwd", p.get("psw"));
			u.put("name", s(p, "name"));
			u.put("sex", "1".equals(p.get("sex")) ? "1" : "0");
			u.put("headimg", s(p, "headimg"));
			u.put("rec", s(p, "rec"));
			u.put("contacts", new JSONArray());
			users.put(u.getIntValue("id"), u);
			return ok;
		}
		case "userLogin": {
			JSONObject u = byMobile(s(p, "mobile"));
			if (u == null || !u.getString("pwd").equals(p.get("upwd"))) {
				throw new Err(-1, "手机号或密码错误");
			}
			Dev d = devOf(u.getIntValue("id"));
			ok.put("usName", u.getString("name"));
			ok.put("usID", u.getString("id"));
			ok.put("usHeadImg", u.getString("headimg"));
			ok.put("usSex", u.getString("sex"));
			ok.put("deviceid", d == null ? "-1" : "" + d.id);
			ok.put("devicetime", d == null ? "0000-00-00" : d.end);
			ok.put("safeTime", d == null || d.policy == null ? "0000-00-00" : d.policy.getString("end"));
			ok.put("safeState", d == null ? "0" : d.safeState);
			ok.put("snnum", d == null ? "" : d.sn);
			ok.put("starttime", d == null ? "0000-00-00" : d.start);
			return ok;
		}
		case "forgetPwd": {
			JSONObject u = byMobile(s(p, "mobile"));
			if (u == null) {
				throw new Err(-1, "该手机号未注册");
			}
			checkCode(p.get("verid"), p.get("code"), u.getString("mobile"));
			if (s(p, "pwd").isEmpty()) {
				throw new Err(-1, "请设置密码");
			}
			u.put("pwd", p.get("pwd"));
			return ok;
		}
		case "chgPwd": {
			JSONObject u = user(p.get("usid"));
			if (!u.getString("pwd").equals(p.get("opwd"))) {
				throw new Err(-1, "原密码错误");
			}
			if (s(p, "npwd").isEmpty()) {
				throw new Err(-1, "请设置新密码");
			}
			u.put("pwd", p.get("npwd"));
			return ok;
		}
		case "chgData": {
			JSONObject u = user(p.get("usid"));
			if ("0".equals(p.get("type"))) {
				u.put("headimg", s(p, "value"));
			} else if ("1".equals(p.get("type")) && ("0".equals(p.get("value")) || "1".equals(p.get("value")))) {
				u.put("sex", p.get("value"));
			} else {
				throw new Err(-1, "修改类型错误");
			}
			return ok;
		}
		case "faceForPush": {
			JSONObject u = user(p.get("usid"));
			for (String k : new String[] { "regid", "alias", "tags" }) {
				u.put(k, s(p, k));
			}
			return ok;
		}
		case "upPic": {
			byte[] b;
			try {
				InputStream in = new GZIPInputStream(
						new ByteArrayInputStream(Base64.getMimeDecoder().decode(s(p, "fileByte"))));
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					o.write(buf, 0, n);
				}
				b = o.toByteArray();
			} catch (Exception e) {
				throw new Err(-1, "图片上传失败");
			}
			String fn = s(p, "fileName");
			String name = "p" + (++picSeq) + (fn.matches(".*\\.[A-Za-z]{3,4}") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
			pics.put(name, b);
			ok.put("thumname", "http://" + host + "/upload/" + name);
			return ok;
		}
		case "snCheck": {
			Dev d = bySn(p.get("snNum"));
			if (d.user > 0) {
				throw new Err(-1, "该设备已开通");
			}
			return ok;
		}
		case "dvcOpen": {
			Dev d = bySn(p.get("snNum"));
			JSONObject u = user(p.get("usID"));
			if (d.user > 0) {
				throw new Err(-1, "该设备已开通");
			}
			if (devOf(u.getIntValue("id")) != null) {
				throw new Err(-1, "您已开通过设备");
			}
			d.user = u.getIntValue("id");
			d.car = car(p);
			if (d.car.getString("buytime").isEmpty()) {
				d.car.put("buytime", date(0));
			}
			d.start = date(0);
			d.end = date(data.getIntValue("serviceYears"));
			d.set = defaults();
			d.safeState = "0";
			return ok;
		}
		case "getElectricDetails": {
			Dev d = dev(p);
			JSONObject o = live(d);
			o.putAll(d.car);
			return o;
		}
		case "editElcInfo": {
			Dev d = dev(p);
			d.car = car(p);
			return ok;
		}
		case "getTracking":
			return live(dev(p));
		case "getHistory": {
			Dev d = dev(p);
			long a = time(s(p, "start"), false), z = time(s(p, "end"), true);
			if (a < 0 || z < 0) {
				throw new Err(-1, "时间格式错误");
			}
			List<JSONObject> in = new ArrayList<JSONObject>();
			for (JSONObject r : d.reps) {
				if (r.getLongValue("t") >= a && r.getLongValue("t") <= z) {
					in.add(r);
				}
			}
			JSONArray arr = new JSONArray();
			for (int i = 0; i < in.size(); i++) {
				JSONObject r = in.get(i), o = new JSONObject();
				boolean stop = r.getDoubleValue("s") <= 0;
				if (stop && i > 0 && in.get(i - 1).getDoubleValue("s") <= 0) {
					continue;
				}
				o.put("lat", r.get("lat"));
				o.put("lng", r.get("lng"));
				o.put("c", r.get("c"));
				o.put("s", r.get("s"));
				o.put("stop", stop ? 1 : 0);
				String pt = "";
				if (stop) {
					int j = i;
					while (j + 1 < in.size() && in.get(j).getDoubleValue("s") <= 0) {
						j++;
					}
					long min = (in.get(j).getLongValue("t") - r.getLongValue("t")) / 60000;
					pt = min < 60 ? min + "分钟" : min / 60 + "小时" + min % 60 + "分钟";
				}
				o.put("pt", pt);
				arr.add(o);
			}
			return arr;
		}
		case "sendCommand": {
			Dev d = dev(p);
			String t = s(p, "cdtype");
			if (!t.equals("DY") && !t.equals("HFY")) {
				throw new Err(-1, "指令类型错误");
			}
			JSONObject c = new JSONObject();
			c.put("cqid", "" + (++seq));
			c.put("type", t);
			c.put("name", t.equals("DY") ? "远程断电" : "恢复通电");
			c.put("result", "0");
			c.put("response", "");
			c.put("sendtime", now());
			c.put("responsetime", "");
			c.put("t", System.currentTimeMillis());
			d.cmds.add(c);
			ok.put("cqid", c.getString("cqid"));
			return ok;
		}
		case "commandStatus": {
			for (JSONObject c : settle(dev(p))) {
				if (c.getString("cqid").equals(p.get("cqid"))) {
					ok.put("result", c.getString("result"));
					ok.put("name", c.getString("name"));
					return ok;
				}
			}
			throw new Err(-1, "指令不存在");
		}
		case "getCommandList": {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : settle(dev(p))) {
				JSONObject o = (JSONObject) c.clone();
				o.remove("t");
				o.remove("type");
				o.remove("cqid");
				l.add(0, o);
			}
			return page(l, p);
		}
		case "getSafeSetting":
			return dev(p).set;
		case "setSafeSetting": {
			Dev d = dev(p);
			String t = s(p, "type"), v = s(p, "value");
			if (!(SWITCHES.contains(t) && (v.equals("0") || v.equals("1"))
					|| (t.equals("fe") || t.equals("rs")) && v.matches("\\d+"))) {
				throw new Err(-1, "设置项错误");
			}
			d.set.put(t, v);
			return ok;
		}
		case "setGeofence": {
			Dev d = dev(p);
			int r = num(p.get("radius"), 0);
			if (r <= 0) {
				throw new Err(-1, "栅栏半径错误");
			}
			JSONObject l = live(d);
			fence(d, l.getDoubleValue("lat"), l.getDoubleValue("lng"), r, "电子栅栏");
			return ok;
		}
		case "getGeofence": {
			Dev d = dev(p);
			if (d.fence == null) {
				throw new Err(1, "暂无电子栅栏");
			}
			return d.fence;
		}
		case "rmeGeofence": {
			Dev d = dev(p);
			if (d.fence == null || !d.fence.getString("gfid").equals(p.get("gfid"))) {
				throw new Err(-1, "电子栅栏不存在");
			}
			d.fence = null;
			d.out = false;
			return ok;
		}
		case "getExceptionMsg": {
			Dev d = dev(p);
			boolean done = "1".equals(p.get("type"));
			String kind = s(p, "kind");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject a : d.alarms) {
				if (a.getBooleanValue("done") == done && (kind.isEmpty() || kind.equals("0") || kind.equals(a.get("kind")))) {
					JSONObject o = (JSONObject) a.clone();
					o.remove("done");
					l.add(0, o);
				}
			}
			return page(l, p);
		}
		case "ignoreException":
		case "safeConfirm": {
			Dev d = dev(p);
			List<String> ids = Arrays.asList(s(p, "exid").split(","));
			for (JSONObject a : d.alarms) {
				if (ids.contains(a.getString("exid"))) {
					a.put("done", true);
				}
			}
			return ok;
		}
		case "insuOpen": {
			Dev d = dev(p);
			if (!("0".equals(p.get("verid")) && d.insu != null)) {
				checkCode(p.get("verid"), p.get("vercode"), p.get("phone"));
			}
			if (s(p, "name").isEmpty() || s(p, "idcard").isEmpty()) {
				throw new Err(-1, "请填写投保人信息");
			}
			d.insu = new JSONObject();
			for (String k : INSU) {
				d.insu.put(k, s(p, k));
			}
			// The insured's sex as the detail screen shows it: the ID number's 17th digit (15-digit form: last) is odd for men.
			String id = s(p, "idcard");
			d.insu.put("sex", (id.charAt(id.length() == 18 ? 16 : id.length() - 1) - '0') % 2 == 1 ? "男" : "女");
			d.safeState = "2";
			d.safeMsg = "";
			d.policy = null;
			return ok;
		}
		case "insuStatus": {
			Dev d = dev(p);
			ok.put("safeState", d.safeState);
			ok.put("msg", d.safeMsg);
			return ok;
		}
		case "getInsuDetail": {
			Dev d = dev(p);
			if (d.insu == null) {
				throw new Err(-1, "暂无投保信息");
			}
			return d.insu;
		}
		case "getInsu": {
			Dev d = dev(p);
			if (d.policy == null) {
				throw new Err(-1, "暂无保单信息");
			}
			return d.policy;
		}
		case "getSpareList":
			return page(user(p.get("usid")).getJSONArray("contacts").toJavaList(JSONObject.class), p);
		case "addSpareContact": {
			JSONObject u = user(p.get("usid"));
			if (s(p, "name").isEmpty()) {
				throw new Err(-1, "请输入联系人姓名");
			}
			JSONObject c = new JSONObject();
			c.put("scid", "" + (++seq));
			c.put("name", p.get("name"));
			c.put("phone", mobile(s(p, "phone")));
			c.put("relation", s(p, "relation"));
			u.getJSONArray("contacts").add(c);
			return ok;
		}
		case "rmeSpareContact": {
			JSONArray l = user(p.get("usid")).getJSONArray("contacts");
			for (int i = 0; i < l.size(); i++) {
				if (l.getJSONObject(i).getString("scid").equals(p.get("scid"))) {
					l.remove(i);
					return ok;
				}
			}
			throw new Err(-1, "联系人不存在");
		}
		case "feedBack": {
			user(p.get("usid"));
			if (s(p, "msg").trim().isEmpty()) {
				throw new Err(-1, "请输入反馈内容");
			}
			feedback.add(params(p));
			return ok;
		}
		case "insAppOrder": {
			if (s(p, "name").isEmpty()) {
				throw new Err(-1, "请输入姓名");
			}
			mobile(s(p, "phone"));
			orders.add(params(p));
			return ok;
		}
		default:
			throw new Err(-1, "接口不存在");
		}
	}

	// ---- helpers ----

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null ? "" : v;
	}

	private static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static JSONObject params(Map<String, String> p) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>(p));
		o.remove("key");
		o.put("time", now());
		return o;
	}

	private static JSONArray page(List<JSONObject> all, Map<String, String> p) {
		int pg = Math.max(1, num(p.get("page"), 1)), ps = Math.max(1, num(p.get("pagesize"), 10));
		JSONArray a = new JSONArray();
		for (int i = (pg - 1) * ps; i < Math.min(all.size(), pg * ps); i++) {
			a.add(all.get(i));
		}
		return a;
	}

	private static String mobile(String m) {
		if (!m.matches("1\\d{10}")) {
			throw new Err(-1, "手机号码格式不正确");
		}
		return m;
	}

	private void checkCode(String verid, String code, String mobile) {
		JSONObject c = codes.get(num(verid, -1));
		if (c == null || !c.getString("code").equals(code) || mobile != null && !c.getString("mobile").equals(mobile)
				|| System.currentTimeMillis() - c.getLongValue("t") > 30 * 60000L) {
			throw new Err(-1, "验证码错误");
		}
	}

	private JSONObject byMobile(String mobile) {
		for (JSONObject u : users.values()) {
			if (u.getString("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject user(String id) {
		JSONObject u = users.get(num(id, -1));
		if (u == null) {
			throw new Err(-1, "用户不存在");
		}
		return u;
	}

	private Dev devOf(int user) {
		for (Dev d : devs.values()) {
			if (d.user == user) {
				return d;
			}
		}
		return null;
	}

	private Dev dev(Map<String, String> p) {
		Dev d = devs.get(num(p.get("dvcid"), -1));
		if (d == null || d.user == 0) {
			throw new Err(-1, "设备不存在或未开通");
		}
		return d;
	}

	private Dev bySn(String enc) {
		for (Dev d : devs.values()) {
			if (DecodeUtil.encode(d.sn, "YOUR_KEY").equals(enc)) {
				return d;
			}
		}
		throw new Err(-1, "设备号不存在");
	}

	private Dev sn(String sn) {
		for (Dev d : devs.values()) {
			if (d.sn.equals(sn)) {
				return d;
			}
		}
		throw new IllegalArgumentException("unknown SN " + sn);
	}

	private static JSONObject car(Map<String, String> p) {
		JSONObject c = new JSONObject();
		for (String k : CAR) {
			c.put(k, s(p, k));
		}
		c.put("image", s(p, "img"));
		return c;
	}

	private static JSONObject defaults() {
		JSONObject o = new JSONObject();
		for (String k : SWITCHES) {
			o.put(k, "1");
		}
		o.put("fe", "0");
		o.put("rs", "100");
		return o;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static String date(int years) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, years);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	/** Parses "yyyy-MM-dd[ HH:mm[:ss]]"; a bare date as end of range means the whole day. -1 if unreadable. */
	private static long time(String v, boolean end) {
		for (String f : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
			try {
				SimpleDateFormat sf = new SimpleDateFormat(f, Locale.US);
				sf.setLenient(false);
				long t = sf.parse(v.trim()).getTime();
				return f.length() == 10 && end ? t + 86399999L : f.length() == 16 && end ? t + 59999L : t;
			} catch (Exception e) {
				// next format
			}
		}
		return -1;
	}

	private static double dist(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 12742000 * Math.asin(Math.sqrt(a));
	}

	/** Live data: latest report (by fix time) or defaults; offline after data's offlineMinutes without reports. */
	private JSONObject live(Dev d) {
		JSONObject o = new JSONObject();
		JSONObject r = d.reps.isEmpty() ? null : d.reps.get(d.reps.size() - 1);
		o.put("lat", r == null ? data.getDoubleValue("defaultLat") : r.getDoubleValue("lat"));
		o.put("lng", r == null ? data.getDoubleValue("defaultLng") : r.getDoubleValue("lng"));
		o.put("speed", r == null ? 0 : r.getDoubleValue("s"));
		o.put("course", r == null ? "0" : r.getString("c"));
		boolean off = r == null || System.currentTimeMillis() - d.seen > data.getIntValue("offlineMinutes") * 60000L;
		o.put("status", off ? 3 : r.getDoubleValue("s") > 0 ? 2 : 1);
		o.put("address", r == null ? "" : "北纬" + r.getDoubleValue("lat") + "° 东经" + r.getDoubleValue("lng") + "°");
		o.put("time", r == null ? "" : r.getString("time"));
		o.put("acc", r == null ? "" : r.getString("acc"));
		o.put("state1", r == null ? "" : r.getString("state1"));
		o.put("state2", r == null ? "" : r.getString("state2"));
		double total = 0, today = 0;
		String day = date(0);
		for (int i = 1; i < d.reps.size(); i++) {
			JSONObject a = d.reps.get(i - 1), b = d.reps.get(i);
			double km = dist(a.getDoubleValue("lat"), a.getDoubleValue("lng"), b.getDoubleValue("lat"),
					b.getDoubleValue("lng")) / 1000;
			total += km;
			if (a.getString("time").startsWith(day)) {
				today += km;
			}
		}
		o.put("today", String.format(Locale.ROOT, "%.1f", today));
		o.put("total", String.format(Locale.ROOT, "%.1f", total));
		return o;
	}

	private void fence(Dev d, double lat, double lng, int radius, String name) {
		d.fence = new JSONObject();
		d.fence.put("gfid", "" + (++seq));
		d.fence.put("lat", lat);
		d.fence.put("lng", lng);
		d.fence.put("radius", radius);
		d.fence.put("name", name);
		d.fence.put("time", now());
		d.out = false;
	}

	private void addAlarm(Dev d, String kind, String txt) {
		String[] k = ALARMS.get(kind);
		if (k == null) {
			throw new IllegalArgumentException("unknown alarm kind " + kind);
		}
		if (d.set != null && "0".equals(d.set.getString(k[0]))) {
			return;
		}
		JSONObject a = new JSONObject();
		a.put("exid", "" + (++seq));
		a.put("kind", kind);
		a.put("txt", txt == null ? k[1] : txt);
		a.put("time", now());
		a.put("done", false);
		d.alarms.add(a);
	}

	/** A command's result, the same in commandStatus and getCommandList: "0" no answer yet, "1" refused, "2" executed. */
	private List<JSONObject> settle(Dev d) {
		// No tracker answers here: a command still at "0" takes the reply set by setCommandReply
		// once cmdDelay ms have passed, and only when commandStatus or getCommandList looks at it.
		for (JSONObject c : d.cmds) {
			if ("0".equals(c.getString("result")) && System.currentTimeMillis() - c.getLongValue("t") >= cmdDelay) {
				c.put("result", cmdExecute ? "2" : "1");
				c.put("response", cmdResponse);
				c.put("responsetime", now());
			}
		}
		return d.cmds;
	}

	// ---- tracker interface ----

	/**
	 * A tracker's position report. time "yyyy-MM-dd HH:mm:ss" (null = now); acc, power (state1) and signal (state2)
	 * are display texts. Out-of-fence alarms and the auto fence are derived here.
	 */
	public synchronized void report(String sn, double lat, double lng, double speed, int course, String time,
			String acc, String power, String signal) {
		Dev d = sn(sn);
		JSONObject r = new JSONObject();
		r.put("lat", lat);
		r.put("lng", lng);
		r.put("s", speed);
		r.put("c", course);
		r.put("time", time == null ? now() : time);
		long t = time(r.getString("time"), false);
		if (t < 0) {
			throw new IllegalArgumentException("bad time " + time);
		}
		r.put("t", t);
		r.put("acc", acc == null ? "" : acc);
		r.put("state1", power == null ? "" : power);
		r.put("state2", signal == null ? "" : signal);
		int i = d.reps.size();
		while (i > 0 && d.reps.get(i - 1).getLongValue("t") > t) {
			i--;
		}
		d.reps.add(i, r);
		d.seen = System.currentTimeMillis();
		if (i < d.reps.size() - 1 || d.user == 0) {
			return;
		}
		if (d.fence != null) {
			boolean out = dist(lat, lng, d.fence.getDoubleValue("lat"), d.fence.getDoubleValue("lng")) > d.fence
					.getIntValue("radius");
			if (out && !d.out) {
				addAlarm(d, "2", null);
			}
			d.out = out;
		} else if (num(d.set.getString("fe"), 0) > 0 && speed <= 0) {
			int j = i;
			while (j > 0 && d.reps.get(j - 1).getDoubleValue("s") <= 0) {
				j--;
			}
			if (t - d.reps.get(j).getLongValue("t") >= num(d.set.getString("fe"), 0) * 60000L) {
				fence(d, lat, lng, num(d.set.getString("rs"), 100), "自动栅栏");
			}
		}
	}

	/** A tracker event: kind "3" low voltage, "6" power cut, "7" shock, "9" offline, "2" out of fence; txt null = default text. */
	public synchronized void alarm(String sn, String kind, String txt) {
		addAlarm(sn(sn), kind, txt);
	}

	/** How the tracker answers remote power commands: executed (result "2") or refused ("1"), text, after delayMs. */
	public synchronized void setCommandReply(boolean execute, String response, long delayMs) {
		cmdExecute = execute;
		cmdResponse = response == null ? "" : response;
		cmdDelay = delayMs;
	}

	/** Latest verification code sent to a mobile (only the SMS carries it; the getVerCode reply does not), or null. */
	public synchronized String lastCode(String mobile) {
		return last(mobile, "code");
	}

	/** Text of the latest verification SMS sent to a mobile, or null. */
	public synchronized String lastSms(String mobile) {
		return last(mobile, "sms");
	}

	private String last(String mobile, String key) {
		String c = null;
		int id = -1;
		for (Map.Entry<Integer, JSONObject> e : codes.entrySet()) {
			if (e.getValue().getString("mobile").equals(mobile) && e.getKey() > id) {
				id = e.getKey();
				c = e.getValue().getString(key);
			}
		}
		return c;
	}

	/** A copy of a user's account as the service keeps it (faceForPush adds regid, alias and tags), or null. */
	public synchronized JSONObject account(int id) {
		JSONObject u = users.get(id);
		return u == null ? null : (JSONObject) u.clone();
	}

	// ---- operator interface ----

	/** Approves the device's pending application: state "1", policy data for getInsu; end is "yyyy-MM-dd". */
	public synchronized void approveInsurance(String sn, String insured, String start, String end, String signer,
			String insunum, String detail) {
		Dev d = sn(sn);
		if (d.insu == null) {
			throw new IllegalStateException("no insurance application for " + sn);
		}
		d.policy = new JSONObject();
		d.policy.put("name", insured == null ? d.insu.getString("name") : insured);
		d.policy.put("start", start);
		d.policy.put("end", end);
		d.policy.put("signer", signer);
		d.policy.put("insunum", insunum);
		d.policy.put("detail", detail == null ? "" : detail);
		d.policy.put("img1", d.insu.getString("idfront"));
		d.policy.put("img2", d.insu.getString("idback"));
		d.safeState = "1";
		d.safeMsg = "";
	}

	/** Replaces the banners of a getBunner type with the given JSON array (imgUrl, linkUrl, adType). */
	public synchronized void setBanners(String type, String json) {
		data.getJSONObject("banners").put(type, JSON.parseArray(json));
	}

	/** Rejects the device's application: state "-1" with the reason (HTML allowed). */
	public synchronized void rejectInsurance(String sn, String reason) {
		Dev d = sn(sn);
		if (d.insu == null) {
			throw new IllegalStateException("no insurance application for " + sn);
		}
		d.policy = null;
		d.safeState = "-1";
		d.safeMsg = reason;
	}
}
