/*
 * Stand-in for the servers the app talks to, which can't be had here (README: "Stand-ins"):
 * the SOAP web service (/WebService/UHomeMobileAppService.asmx and U_home2Service.asmx), the
 * picture host and the update download host, in one small HTTP server on 127.0.0.1.
 * Its state is seeded from stubs/server/data.txt and kept in memory; static files (pictures,
 * the version JSON and its download) come from stubs/server/www.
 *
 *   java stubs/server/standin/UHomeStandIn.java [port]      (port 80 by default)
 */

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers each request in one handler. A POST to a path ending in .asmx is parsed as a SOAP
 * envelope: the first element in the body names the operation, and its child elements become a
 * flat parameter map, where xsi:nil gives null. The reply is wrapped in an <op>Response/<op>Result
 * envelope. Any other request returns an uploaded picture or a file under stubs/server/www, else
 * 404; a failure gives 500. All data lives in the public lists and maps, seeded by load() from
 * data.txt when the constructor runs, and the replies read and change them under the instance's
 * lock. Apart from ProviderLogin and GetAdByProID, an operation is refused unless its Cur_Sign
 * came from a login since the last password change and its ProviderID matches the provider.
 * Picture paths go back as URLs on the Host header the request came with.
 */
public class UHomeStandIn implements AutoCloseable {
	static final String DIR = "stubs/server";
	/** order states as the app groups them (ui.OrderList) */
	static final List<String> NEW = List.of("0", "100");
	static final List<String> IN_SEND = List.of("1", "6", "5", "105", "7", "101", "106", "107");
	static final List<String> FINISH = List.of("2", "102");
	static final List<String> UNFINISH = List.of("-1", "109", "3", "4", "8", "103", "104", "108");

	public final Map<String, String> provider = new LinkedHashMap<>();
	public final List<Map<String, String>> mtypes = new ArrayList<>();
	public final List<Map<String, String>> bases = new ArrayList<>();
	public final List<Map<String, String>> merchandise = new ArrayList<>();
	public final List<Map<String, String>> orders = new ArrayList<>();
	public final List<Map<String, String>> items = new ArrayList<>();
	public final List<Map<String, String>> activities = new ArrayList<>();
	public final List<Map<String, String>> adverts = new ArrayList<>();
	/** messages sent to residents: ShopListNO, HouseID, ProAnswer */
	public final List<Map<String, String>> answers = new ArrayList<>();
	/** uploaded pictures by path */
	public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	public final Set<String> signs = new HashSet<>();
	public final Set<String> reported = new HashSet<>();
	private HttpServer server;

	public static void main(String[] args) throws Exception {
		UHomeStandIn s = new UHomeStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("stand-in listening on 127.0.0.1:" + s.server.getAddress().getPort());
	}

	public UHomeStandIn(int port) throws IOException {
		load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	@Override
	public void close() {
		server.stop(0);
	}

	/** seed data: one record a line, "kind|field=value|..."; a time "today-N..." is N days before today */
	void load() throws IOException {
		Map<String, List<Map<String, String>>> kinds = Map.of("mtype", mtypes, "base", bases, "merchandise",
				merchandise, "order", orders, "item", items, "activity", activities, "advert", adverts);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		for (String line : Files.readAllLines(new File(DIR, "data.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, String> r = parts[0].equals("provider") ? provider : new LinkedHashMap<>();
			for (int i = 1; i < parts.length; i++) {
				String[] kv = parts[i].split("=", 2);
				String v = kv[1];
				if (v.startsWith("today-")) {
					int days = Integer.parseInt(v.substring(6, v.indexOf('T')));
					v = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - days * 86400000L))
							+ v.substring(v.indexOf('T'));
				}
				r.put(kv[0], v.replace("today", today));
			}
			if (kinds.containsKey(parts[0])) {
				kinds.get(parts[0]).add(r);
			}
		}
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body;
			String type = "text/xml; charset=utf-8";
			String path = ex.getRequestURI().getPath();
			if ("POST".equals(ex.getRequestMethod()) && path.endsWith(".asmx")) {
				body = soap(ex).getBytes(StandardCharsets.UTF_8);
			} else {
				String name = path.substring(1);
				body = uploads.get(name);
				File f = new File(DIR + "/www", name);
				if (body == null && f.isFile()) {
					body = Files.readAllBytes(f.toPath());
				}
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
					return;
				}
				type = "application/octet-stream";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	String soap(HttpExchange ex) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		Element body = child(f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement());
		Element call = child(body);
		String op = call.getLocalName();
		Map<String, String> p = new HashMap<>();
		for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element e = (Element) n;
				p.put(e.getLocalName(), "true".equals(e.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")) ? null : e.getTextContent());
			}
		}
		String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		String result;
		synchronized (this) {
			result = op.equals("GetAdByProID") ? list("Advertisement", adverts, host) : reply(op, p, host);
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body><"
				+ op + "Response xmlns=\"" + call.getNamespaceURI() + "\"><" + op + "Result>" + result + "</" + op
				+ "Result></" + op + "Response></soap:Body></soap:Envelope>";
	}

	/** the isOk / message / tag reply of an operation of UHomeMobileAppService.asmx */
	String reply(String op, Map<String, String> p, String host) {
		if (op.equals("ProviderLogin")) {
			if (!provider.get("LoginName").equals(p.get("LoginName")) || !provider.get("LoginPwd").equals(p.get("LogginPwd"))) {
				return ok(false, "账号或密码错误", "");
			}
			String sign = UUID.randomUUID().toString();
			signs.add(sign);
			return ok(true, "登录成功", providerTag(sign, host));
		}
		if (!signs.contains(p.get("Cur_Sign")) || !provider.get("Pro_ID").equals(p.get("ProviderID"))) {
			return ok(false, "登录已失效，请重新登录", "");
		}
		switch (op) {
		case "ProviderChangePassword":
			if (!provider.get("LoginPwd").equals(p.get("OldPwd"))) {
				return ok(false, "旧密码错误", "");
			}
			provider.put("LoginPwd", p.get("NewPwd"));
			signs.clear();
			return ok(true, "密码修改成功", "");
		case "ProviderChangeProvderInfo":
			for (String k : List.of("Pro_Name", "EM_Name", "EM_Mobile", "Pro_Tel", "Pro_Address", "Pro_Prompt", "Pro_Remark")) {
				provider.put(k, p.get(k));
			}
			return ok(true, "资料修改成功", providerTag(p.get("Cur_Sign"), host));
		case "ProviderUploadPic":
			uploads.put(p.get("FileName"), Base64.getDecoder().decode(p.get("picByte")));
			return ok(true, "上传成功", "");
		case "ProviderGetShopListPageShow":
			return ok(true, "", show("NewShopList", "新订单", count(orders, inStates(NEW)))
					+ show("InSendShopList", "送货中订单", count(orders, inStates(IN_SEND)))
					+ show("FinishShopList", "已完成订单", count(orders, inStates(FINISH)))
					+ show("UnFinishShopList", "未完成订单", count(orders, inStates(UNFINISH))));
		case "ProviderGetShopListAppSP": {
			List<Map<String, String>> found = select(orders, inStates(Arrays.asList(p.get("SearchTypeLs").split(","))));
			found.sort(Comparator.comparing((Map<String, String> o) -> o.get("SL_DateTime")).reversed());
			return ok(true, "", list("ShopList", page(found, p), host));
		}
		case "ProviderGetShopListDetailByNO":
			return ok(true, "", list("ShopListDetail", page(select(items, i -> i.get("SD_ShopListNO").equals(p.get("ShopListNO"))), p), host));
		case "ProviderChangeShopListState1": {
			Map<String, String> o = find(orders, "ShopListNO", p.get("ShopListNO"));
			if (o == null) {
				return ok(false, "订单不存在", "");
			}
			o.put("SL_State", p.get("ShopListState"));
			return ok(true, "操作成功", "");
		}
		case "ProviderSendU9ForParm":
			answers.add(Map.of("ShopListNO", p.get("ShopListNO"), "HouseID", String.valueOf(p.get("HouseID")), "ProAnswer", p.get("ProAnswer")));
			return ok(true, "发送成功", "");
		case "ProviderGetQueueNews":
			return ok(true, "", "<string>" + news(NEW) + "</string><string>" + news(List.of("-1")) + "</string>");
		case "ProviderGetMovementCall":
			return ok(true, "", list("MovementCall", activities, host));
		case "ProviderGetMerPageShow":
			return ok(true, "", show("RecommendMerchandise", "推荐商品", count(merchandise, m -> m.get("M_IsStroe").equals("true")))
					+ show("OnSellMerchandise", "上架商品", count(merchandise, onSell("1")))
					+ show("UnOnSellMerchandise", "下架商品", count(merchandise, onSell("0")))
					+ show("UnEnableMerchandise", "待审核商品", count(merchandise, m -> m.get("M_Enable").equals("false"))));
		case "ProviderGetRecommendMerchandise":
		case "ProviderGetRecommendMerchandise_JoinMType":
			return merchandiseList(m -> m.get("M_IsStroe").equals("true"), p, host);
		case "ProviderGetIsOnSellMerchandise":
		case "ProviderGetIsOnSellMerchandise_JoinMType":
			return merchandiseList(onSell(p.get("IsOnSell")), p, host);
		case "ProviderGetIsEnableMerchandise":
		case "ProviderGetIsEnableMerchandise_JoinMType":
			return merchandiseList(m -> m.get("M_Enable").equals("1".equals(p.get("m_Enable")) ? "true" : "false"), p, host);
		case "ProviderGetMerchandiseByName":
			return merchandiseList(m -> m.get("M_Name").contains(p.get("MerName")), p, host);
		case "ProviderUpdateListMerchandise":
			for (String id : p.get("lstMerID").split(",")) {
				Map<String, String> m = find(merchandise, "M_AutoID", id);
				if (m == null) {
					continue;
				}
				switch (p.get("U_Type")) {
				case "1": m.put("M_IsStroe", "true"); break;
				case "2": m.put("M_IsStroe", "false"); break;
				case "3": m.put("M_IsOnSell", "1"); break;
				case "4": m.put("M_IsOnSell", "0"); break;
				case "5": merchandise.remove(m); break;
				}
			}
			return ok(true, "操作成功", "");
		case "ProviderGetMerchandiseType":
			return ok(true, "", list("MerchandiseType", mtypes, host));
		case "ProviderGetParentProductBaseType":
			return ok(true, "", list("ProductBaseType", select(bases, b -> b.get("PBT_ParentID").equals("0")), host));
		case "ProviderGetProductBaseTypeByParentID":
			return ok(true, "", list("ProductBaseType", select(bases, b -> b.get("PBT_ParentID").equals(p.get("ParentID"))), host));
		case "ProviderGetProductBaseTypeByAutoID": {
			Map<String, String> b = find(bases, "PBT_AutoID", p.get("AutoID"));
			return b == null ? ok(false, "分类不存在", "") : ok(true, "", fields(b, host));
		}
		case "ProviderAddMerchandise":
		case "ProviderUpdateMerchandise": {
			Map<String, String> m;
			if (op.equals("ProviderAddMerchandise")) {
				int id = 1;
				for (Map<String, String> x : merchandise) {
					id = Math.max(id, Integer.parseInt(x.get("M_AutoID")) + 1);
				}
				m = new LinkedHashMap<>();
				m.put("M_AutoID", String.valueOf(id));
				m.put("M_ProviderID", provider.get("Pro_ID"));
				m.put("M_Enable", "false");
				m.put("M_IsOnSell", "0");
				m.put("M_Base64PicPath", "Merchandise/m" + id + ".jpg");
				merchandise.add(m);
			} else {
				m = find(merchandise, "M_AutoID", p.get("Mer_AutoID"));
				if (m == null) {
					return ok(false, "商品不存在", "");
				}
				m.put("M_IsOnSell", p.get("IsOnSell"));
			}
			m.put("M_Name", p.get("MerName"));
			m.put("M_Price", p.get("MerPrice"));
			m.put("M_Unit", p.get("MerUnit"));
			m.put("M_Remark", p.get("MerRemark"));
			m.put("M_MerchandiseTypeID", p.get("MerchandiseTypeID"));
			m.put("M_UpdateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
			m.put("M_IsStroe", p.get("IsStroe"));
			m.put("M_OriginalPrice", p.get("MerOriginalPrice"));
			m.put("M_Cost_Price", p.get("MerCostPrice"));
			m.put("M_ProductBaseType", p.get("MerProductBaseType") == null ? "" : p.get("MerProductBaseType"));
			return ok(true, "提交成功", op.equals("ProviderAddMerchandise") ? m.get("M_Base64PicPath") : "");
		}
		default:
			return ok(false, "未知的操作 " + op, "");
		}
	}

	String merchandiseList(Predicate<Map<String, String>> kind, Map<String, String> p, String host) {
		Predicate<Map<String, String>> filter = p.get("MerTypeID") == null ? kind
				: kind.and(m -> m.get("M_MerchandiseTypeID").equals(p.get("MerTypeID")));
		List<Map<String, String>> found = select(merchandise, filter);
		found.sort(Comparator.comparing((Map<String, String> m) -> m.get("M_UpdateTime")).reversed());
		return ok(true, "", list("Merchandise", page(found, p), host));
	}

	Predicate<Map<String, String>> onSell(String isOnSell) {
		return m -> m.get("M_IsOnSell").equals(isOnSell) && m.get("M_Enable").equals("true");
	}

	Predicate<Map<String, String>> inStates(List<String> states) {
		return o -> states.contains(o.get("SL_State"));
	}

	/** orders of the states not reported before: "count;NO;NO" */
	String news(List<String> states) {
		List<String> nos = new ArrayList<>();
		for (Map<String, String> o : select(orders, inStates(states))) {
			if (reported.add(o.get("SL_State") + "/" + o.get("ShopListNO"))) {
				nos.add(o.get("ShopListNO"));
			}
		}
		return nos.isEmpty() ? "" : nos.size() + ";" + String.join(";", nos);
	}

	String providerTag(String sign, String host) {
		Map<String, String> tag = new LinkedHashMap<>();
		tag.put("Cur_Sign", sign);
		for (Map.Entry<String, String> e : provider.entrySet()) {
			if (!e.getKey().startsWith("Login")) {
				tag.put(e.getKey(), e.getValue());
			}
		}
		return fields(tag, host);
	}

	/** index/count paging as the app sends it: page "index" of "count" rows, a negative index for all */
	static List<Map<String, String>> page(List<Map<String, String>> rows, Map<String, String> p) {
		int index = Integer.parseInt(p.get("index"));
		int count = Integer.parseInt(p.get("count"));
		if (index < 0) {
			return rows;
		}
		return rows.subList(Math.min(rows.size(), index * count), Math.min(rows.size(), (index + 1) * count));
	}

	static List<Map<String, String>> select(List<Map<String, String>> rows, Predicate<Map<String, String>> filter) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> r : rows) {
			if (filter.test(r)) {
				found.add(r);
			}
		}
		return found;
	}

	static int count(List<Map<String, String>> rows, Predicate<Map<String, String>> filter) {
		return select(rows, filter).size();
	}

	static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
		for (Map<String, String> r : rows) {
			if (r.get(key).equals(value)) {
				return r;
			}
		}
		return null;
	}

	static String show(String type, String name, int number) {
		return "<PageShow><PS_Name>" + name + "</PS_Name><PS_Type>" + type + "</PS_Type><PS_Number>" + number
				+ "</PS_Number></PageShow>";
	}

	/** a tag that is plain text is typed as a string; one of elements is written as it is */
	static String ok(boolean isOk, String message, String tag) {
		return "<isOk>" + isOk + "</isOk><message>" + esc(message) + "</message>"
				+ (tag.startsWith("<") || tag.isEmpty() ? "<tag>" + tag + "</tag>"
						: "<tag xsi:type=\"xsd:string\">" + esc(tag) + "</tag>");
	}

	static String list(String element, List<Map<String, String>> rows, String host) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> r : rows) {
			sb.append('<').append(element).append('>').append(fields(r, host)).append("</").append(element).append('>');
		}
		return sb.toString();
	}

	/** a picture path (a field ending in PicPath) is given as a URL on the host the request came to */
	static String fields(Map<String, String> r, String host) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : r.entrySet()) {
			String v = e.getValue() == null ? "" : e.getValue();
			if (e.getKey().endsWith("PicPath") && !v.isEmpty()) {
				v = host + v;
			}
			sb.append('<').append(e.getKey()).append('>').append(esc(v)).append("</").append(e.getKey()).append('>');
		}
		return sb.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Element child(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}
}
