/*
 * Stand-in for the maker's SOAP servers (MemberWService, AssignLocationService, ContactWService,
 * FireWallWService and TemplateUploadWService on hosts *.example:8000), for running the app on
 * this machine. It listens on 127.0.0.1 only and answers SOAP 1.1 over HTTP: it dispatches on the
 * URL path and the local name of the Body's first element, takes the operation's parameters from
 * that element's children, and answers <opResponse><return>text</return></opResponse>, the text
 * in the format that the app's callers parse (fields split on ';', records on ']'). A request it
 * cannot read or an operation it does not have gets a SOAP Fault.
 *
 * One store, in memory, serves every path: the users (registered here, with their passwords,
 * profiles, security questions, tokens and friends), the audit codes, the uploaded backup files,
 * the check-ins with their photos and the reports. The firewall lists and the templates are the
 * server's own data, in ServerLists.
 *
 * Start: start(port) (0 takes any free port), or main with the port as its argument; the app
 * reaches it when the system property pimsky.server is set to getUrl().
 */
package cn.miritix.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SoapServer {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	private static final String SVC_MEMBER = "/svc/services/MemberWService";
	private static final String APP_MEMBER = "/app/services/MemberWService";
	private static final String LOCATION = "/app/services/AssignLocationService";
	private static final String CONTACT = "/svc/services/ContactWService";
	private static final String FIREWALL = "/svc/services/FireWallWService";
	private static final String TEMPLATE = "/svc/services/TemplateUploadWService";

	private static final long DAY = 24L * 60 * 60 * 1000;

	/** A registered user; name and phone are the same number. */
	private static class Member {
		String name;
		String pwd;
		String nickname;
		String email;
		String sex;
		/** The profile picture as hex, "" for none. */
		String pic = "";
		String sign;
		/** The friend-sky number given at registration. */
		String number;
		/** The token of the last logon, null when logged out. */
		String token;
		String appVersion;
		String appMarket;
		/** Security questions: id to {question, answer}, in the order set. */
		Map<Integer, String[]> questions = new LinkedHashMap<Integer, String[]>();
		int nextQuestionId = 1;
		/** Set by a passed checkUserProblemAnswer, used by a reset (modifyPassword flag "1"). */
		boolean resetAllowed;
		Set<String> friends = new LinkedHashSet<String>();
		/** Friend requests to this user: requester to note. */
		Map<String, String> requests = new LinkedHashMap<String, String>();
	}

	/** A backup file as uploaded, per user and file type. */
	private static class Backup {
		byte[] data;
		int count;
		String date;
		/** Where the next download chunk starts, and the token of the user reading it. */
		int offset;
		String reader;
	}

	/** An upload in progress: the blocks received so far. */
	private static class Upload {
		String date;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
	}

	private static class CheckIn {
		int seq;
		String owner;
		long time;
		String memo;
		String privacy;
		double lon;
		double lat;
		String region;
		/** The photo, null for none; complete once photoSize bytes have come. */
		ByteArrayOutputStream photo;
		int photoSize;
	}

	private final Map<String, Member> members = new HashMap<String, Member>();
	private final Map<String, String> auditCodes = new HashMap<String, String>();
	private final Map<String, Backup> backups = new HashMap<String, Backup>();
	private final Map<String, Upload> uploads = new HashMap<String, Upload>();
	private final List<CheckIn> checkIns = new ArrayList<CheckIn>();
	/** Check-ins whose photo is still coming, per user. */
	private final Map<String, CheckIn> photoUploads = new HashMap<String, CheckIn>();
	/** Reports: {user, phone, content, method, time}. */
	private final List<String[]> reports = new ArrayList<String[]>();
	private int nextNumber = 100001;
	private int nextSeq = 1;
	private final Random random = new Random();

	private final HttpServer http;
	private final ExecutorService executor;

	private SoapServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "SoapServer");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(executor);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
	}

	/** Starts a server on 127.0.0.1 at the port given, or at any free port for 0. */
	public static SoapServer start(int port) throws IOException {
		SoapServer server = new SoapServer(port);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for the system property pimsky.server: http://127.0.0.1:PORT. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
	}

	/** Starts the server at the port given as the argument (any free port without one) and prints its URL. */
	public static void main(String[] args) throws IOException {
		SoapServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.getUrl());
		System.out.flush();
	}

	// ---- HTTP and SOAP ----

	private void serve(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			byte[] body = readAll(exchange.getRequestBody());
			Map<String, String> params = new HashMap<String, String>();
			String[] op = parse(body, params);
			String result;
			synchronized (this) {
				result = call(exchange.getRequestURI().getPath(), op[1], params);
			}
			if (result == null) {
				status = 500;
				reply = fault("soapenv:Client", "No operation " + op[1] + " at "
						+ exchange.getRequestURI().getPath());
			} else {
				String ns = op[0].length() > 0 ? " xmlns:ns=\"" + escape(op[0]) + "\"" : "";
				String tag = (op[0].length() > 0 ? "ns:" : "") + op[1] + "Response";
				reply = envelope("<" + tag + ns + "><return>" + escape(result) + "</return></"
						+ tag + ">");
			}
		} catch (Exception e) {
			status = 500;
			reply = fault("soapenv:Server", String.valueOf(e));
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Reads a SOAP 1.1 request: returns {namespace, local name} of the Body's first element and
	 * puts its children's text in params by local name (null for xsi:nil).
	 */
	private static String[] parse(byte[] body, Map<String, String> params)
			throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.TRUE);
		XMLStreamReader r = factory.createXMLStreamReader(new ByteArrayInputStream(body));
		r.nextTag();
		r.require(XMLStreamConstants.START_ELEMENT, ENV, "Envelope");
		while (true) {
			if (r.nextTag() != XMLStreamConstants.START_ELEMENT) {
				throw new XMLStreamException("SOAP request without Body");
			}
			if (ENV.equals(r.getNamespaceURI()) && "Body".equals(r.getLocalName())) {
				break;
			}
			skip(r);
		}
		if (r.nextTag() != XMLStreamConstants.START_ELEMENT) {
			throw new XMLStreamException("SOAP Body without operation");
		}
		String ns = r.getNamespaceURI() == null ? "" : r.getNamespaceURI();
		String[] op = {ns, r.getLocalName()};
		while (r.nextTag() == XMLStreamConstants.START_ELEMENT) {
			String name = r.getLocalName();
			boolean nil = "true".equals(r.getAttributeValue(XSI, "nil"));
			String text = r.getElementText();
			params.put(name, nil ? null : text);
		}
		return op;
	}

	private static void skip(XMLStreamReader r) throws XMLStreamException {
		int depth = 1;
		while (depth > 0) {
			int type = r.next();
			if (type == XMLStreamConstants.START_ELEMENT) {
				depth++;
			} else if (type == XMLStreamConstants.END_ELEMENT) {
				depth--;
			}
		}
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"" + ENV + "\"><soapenv:Body>" + body
				+ "</soapenv:Body></soapenv:Envelope>";
	}

	private static String fault(String code, String text) {
		return envelope("<soapenv:Fault><faultcode>" + code + "</faultcode><faultstring>"
				+ escape(text) + "</faultstring></soapenv:Fault>");
	}

	/** Escapes text for XML, dropping the characters XML 1.0 cannot hold. */
	private static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '"') {
				sb.append("&quot;");
			} else if (c == '\r') {
				sb.append("&#13;");
			} else if (c >= 0x20 || c == '\t' || c == '\n') {
				if (c != 0xFFFE && c != 0xFFFF) {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The reply text of an operation, or null when the path has no such operation. */
	private String call(String path, String op, Map<String, String> p) {
		if (SVC_MEMBER.equals(path)) {
			if ("checkPhoneNumber".equals(op)) {
				return checkPhoneNumber(p.get("phoneNumer"));
			} else if ("registerWithPhone".equals(op)) {
				return registerWithPhone(p);
			} else if ("passwordSave".equals(op)) {
				return passwordSave(p.get("phoneNumer"), p.get("questionContent"),
						p.get("answerContent"));
			} else if ("getUserProblem".equals(op)) {
				return getUserProblem(p.get("phoneNumber"));
			} else if ("checkUserProblemAnswer".equals(op)) {
				return checkUserProblemAnswer(p.get("phoneNumber"), p.get("questAndAnswer"));
			} else if ("modifyPassword".equals(op)) {
				return modifyPassword(p.get("username"), p.get("oldPassword"),
						p.get("newPassword"), p.get("token"), p.get("flag"));
			} else if ("updateMemberInfo".equals(op)) {
				return updateMemberInfo(p);
			}
		} else if (APP_MEMBER.equals(path)) {
			if ("getAuditCode".equals(op)) {
				return getAuditCode(p.get("username"));
			} else if ("logon".equals(op)) {
				return logon(p.get("username"), p.get("password"), p.get("auditCode"));
			} else if ("getAllMemberInfo".equals(op)) {
				return getAllMemberInfo(p.get("username"), p.get("token"), p.get("friendName"));
			} else if ("saveVersionAndMarket".equals(op)) {
				return saveVersionAndMarket(p.get("logonCode"), p.get("app_version"),
						p.get("app_market"));
			} else if ("getUserStatus".equals(op)) {
				return getUserStatus(p.get("username"));
			} else if ("logout".equals(op)) {
				return logout(p.get("username"), p.get("token"));
			}
		} else if (LOCATION.equals(path)) {
			if ("saveSignateInfo4String".equals(op)) {
				return saveSignateInfo(p);
			} else if ("getSignateInfoInDays".equals(op)) {
				return getSignateInfoInDays(p);
			} else if ("getSignateInfo4String".equals(op)) {
				return getSignateInfo(p);
			} else if ("getSignateInfoByName".equals(op)) {
				return getSignateInfoByName(p);
			} else if ("deleteSignateInfo".equals(op)) {
				return deleteSignateInfo(p.get("infoSeq"), p.get("username"), p.get("token"));
			} else if ("getSignateInfoByInfoSeq".equals(op)) {
				return getSignateInfoByInfoSeq(p.get("username"), p.get("token"), p.get("infoSeq"));
			} else if ("addWillBeFriend".equals(op)) {
				return addWillBeFriend(p.get("name"), p.get("token"), p.get("username"),
						p.get("memoInfo"));
			} else if ("hasBeenFriend".equals(op)) {
				return hasBeenFriend(p.get("username"), p.get("token"), p.get("friendName"));
			} else if ("willReceivedBeFriend".equals(op)) {
				return willReceivedBeFriend(p.get("username"), p.get("token"), p.get("friendName"));
			} else if ("receiveBeFriend".equals(op)) {
				return receiveBeFriend(p.get("username"), p.get("token"), p.get("friendName"),
						p.get("isReceive"));
			} else if ("deleteHasBeenFriend".equals(op)) {
				return deleteHasBeenFriend(p.get("username"), p.get("token"), p.get("friendName"));
			}
		} else if (CONTACT.equals(path)) {
			if ("uploadInfo4String".equals(op)) {
				return uploadInfo(p);
			} else if ("downloadInfo4String".equals(op)) {
				return downloadInfo(p);
			} else if ("deleteContactInfo".equals(op)) {
				return deleteContactInfo(p.get("username"), p.get("token"), p.get("fileType"));
			}
		} else if (FIREWALL.equals(path)) {
			if ("downloadFilterUserList".equals(op)) {
				return downloadFilterUserList(p.get("username"), p.get("token"), p.get("userType"));
			} else if ("downloadKeywordList".equals(op)) {
				return downloadKeywordList(p.get("username"), p.get("token"));
			} else if ("infoAgainst".equals(op)) {
				return infoAgainst(p.get("username"), p.get("token"), p.get("phone"),
						p.get("content"), p.get("method"));
			}
		} else if (TEMPLATE.equals(path)) {
			if ("getTemplateInfos".equals(op)) {
				return getTemplateInfos(p.get("firstCategory"), p.get("secondCategory"),
						toInt(p.get("pageSize"), 0), toInt(p.get("page"), 1),
						toInt(p.get("orderBy"), 0));
			}
		}
		return null;
	}

	// ---- MemberWService (/svc): registration, security questions, password, profile ----

	private String checkPhoneNumber(String phone) {
		if (empty(phone)) {
			return "-4";
		} else if (!isPhone(phone)) {
			return "-6";
		} else if (members.containsKey(phone)) {
			return "-1";
		}
		return "0";
	}

	/** number;0 with the new friend-sky number, or ;code. */
	private String registerWithPhone(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		String nickname = p.get("nickname");
		String pic = p.get("picStr");
		String code = auditCodes.get(phone);
		if (empty(phone)) {
			return ";-4";
		} else if (!isPhone(phone)) {
			return ";-6";
		} else if (members.containsKey(phone)) {
			return ";-5";
		} else if (empty(p.get("pwd"))) {
			return ";-2";
		} else if (code == null || !code.equals(p.get("auditCode"))) {
			return ";-9";
		} else if (nickname != null && (nickname.indexOf(';') >= 0 || nickname.indexOf(']') >= 0)) {
			return ";-10";
		} else if (pic != null && pic.length() > 0 && fromHex(pic) == null) {
			return ";-11";
		}
		Member m = new Member();
		m.name = phone;
		m.pwd = p.get("pwd");
		m.nickname = nickname;
		m.email = p.get("email");
		m.sex = p.get("sex");
		m.pic = pic == null ? "" : pic;
		m.number = String.valueOf(nextNumber++);
		members.put(phone, m);
		return m.number + ";0";
	}

	/**
	 * Questions and answers are records split on ']', in the same order. A question "id;text"
	 * replaces question id, a plain one is added.
	 */
	private String passwordSave(String phone, String questions, String answers) {
		Member m = members.get(phone);
		if (empty(phone)) {
			return "-1";
		} else if (m == null) {
			return "-9";
		} else if (empty(questions)) {
			return "-2";
		} else if (empty(answers)) {
			return "-3";
		}
		List<String> qs = records(questions);
		List<String> as = records(answers);
		if (qs.isEmpty()) {
			return "-2";
		} else if (as.size() < qs.size()) {
			return "-3";
		}
		for (int i = 0; i < qs.size(); i++) {
			String q = qs.get(i);
			int sep = q.indexOf(';');
			int id = sep > 0 ? toInt(q.substring(0, sep), -1) : -1;
			if (id >= 0 && m.questions.containsKey(id)) {
				m.questions.put(id, new String[] {q.substring(sep + 1), as.get(i)});
			} else {
				m.questions.put(m.nextQuestionId++, new String[] {q, as.get(i)});
			}
		}
		return "0";
	}

	/** id;question;0 records, or ;;code. */
	private String getUserProblem(String phone) {
		Member m = members.get(phone);
		if (empty(phone)) {
			return ";;-1";
		} else if (m == null) {
			return ";;-3";
		} else if (m.questions.isEmpty()) {
			return ";;-4";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Integer, String[]> q : m.questions.entrySet()) {
			sb.append(q.getKey()).append(';').append(field(q.getValue()[0])).append(";0]");
		}
		return sb.toString();
	}

	/** questAndAnswer: id;answer records split on ']'; all must match. */
	private String checkUserProblemAnswer(String phone, String questAndAnswer) {
		Member m = members.get(phone);
		if (empty(phone)) {
			return "-1";
		} else if (m == null) {
			return "-3";
		} else if (empty(questAndAnswer)) {
			return "-4";
		} else if (m.questions.isEmpty()) {
			return "-6";
		}
		List<String> list = records(questAndAnswer);
		if (list.isEmpty()) {
			return "-4";
		}
		for (String qa : list) {
			int sep = qa.indexOf(';');
			int id = sep > 0 ? toInt(qa.substring(0, sep), -1) : -1;
			if (id < 0) {
				return "-5";
			}
			String[] q = m.questions.get(id);
			if (q == null || !q[1].equals(qa.substring(sep + 1))) {
				return "-7";
			}
		}
		m.resetAllowed = true;
		return "0";
	}

	/** Flag "0" changes the password with the old one and the token; "1" resets it after a passed answer. */
	private String modifyPassword(String name, String oldPwd, String newPwd, String token,
			String flag) {
		Member m = members.get(name);
		if (m == null) {
			return "-4";
		}
		if ("1".equals(flag)) {
			if (empty(newPwd)) {
				return "-5";
			} else if (!m.resetAllowed) {
				return "-9";
			}
			m.pwd = newPwd;
			m.resetAllowed = false;
			return "0";
		}
		if (!tokenOk(m, token)) {
			return "-1";
		} else if (!m.pwd.equals(oldPwd)) {
			return "-3";
		} else if (empty(newPwd)) {
			return "-5";
		} else if (newPwd.equals(oldPwd)) {
			return "-2";
		}
		m.pwd = newPwd;
		return "0";
	}

	private String updateMemberInfo(Map<String, String> p) {
		String phone = p.get("phoneNumber");
		Member m = members.get(phone);
		if (empty(phone)) {
			return "-1";
		} else if (m == null) {
			return "-3";
		} else if (!tokenOk(m, p.get("token"))) {
			return "-2";
		}
		String pic = p.get("picStr");
		if (pic != null && pic.length() > 0 && fromHex(pic) == null) {
			return "-9";
		}
		m.nickname = p.get("nickname");
		m.email = p.get("email");
		m.sex = p.get("sex");
		m.sign = p.get("sign");
		if (pic != null) {
			m.pic = pic;
		}
		return "0";
	}

	// ---- MemberWService (/app): audit code, logon, profile, status, logout ----

	/** Four new digits, d,d,d,d;0, which the next logon or registration of that name must give. */
	private String getAuditCode(String name) {
		StringBuilder code = new StringBuilder();
		StringBuilder reply = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			int d = random.nextInt(10);
			code.append(d);
			reply.append(i > 0 ? "," : "").append(d);
		}
		auditCodes.put(name == null ? "" : name, code.toString());
		return reply.append(";0").toString();
	}

	/** token;name;nickname;friendSkyNumber, or a code. */
	private String logon(String name, String pwd, String auditCode) {
		String code = auditCodes.get(name == null ? "" : name);
		Member m = members.get(name);
		if (empty(auditCode)) {
			return "-6";
		} else if (code == null || !code.equals(auditCode)) {
			return "-5";
		} else if (m == null) {
			return "-1";
		} else if (!m.pwd.equals(pwd)) {
			return "-2";
		}
		m.token = UUID.randomUUID().toString().replace("-", "");
		return m.token + ";" + m.name + ";" + field(m.nickname) + ";" + m.number;
	}

	/**
	 * nickname;sex;picture hex;sign;email;0 of the user, or of friendName when given; "null" for
	 * an unset sign or email. Errors are ;;;;code.
	 */
	private String getAllMemberInfo(String name, String token, String friendName) {
		Member m = members.get(name);
		if (m == null) {
			return ";;;;3";
		} else if (!tokenOk(m, token)) {
			return ";;;;2";
		}
		Member who = empty(friendName) ? m : findUser(friendName);
		if (who == null) {
			return ";;;;4";
		}
		return field(who.nickname) + ";" + field(who.sex) + ";" + who.pic + ";"
				+ orNull(who.sign) + ";" + orNull(who.email) + ";0";
	}

	private String saveVersionAndMarket(String name, String version, String market) {
		Member m = members.get(name);
		if (m == null) {
			return "-1";
		}
		m.appVersion = version;
		m.appMarket = market;
		return "0";
	}

	/** name;status: 0 logged in, 1 logged out, -1 no such user. */
	private String getUserStatus(String name) {
		Member m = members.get(name);
		return name + ";" + (m == null ? "-1" : m.token == null ? "1" : "0");
	}

	private String logout(String name, String token) {
		Member m = members.get(name);
		if (m == null) {
			return "-1";
		} else if (!tokenOk(m, token)) {
			return "-2";
		}
		m.token = null;
		return "0";
	}

	// ---- AssignLocationService: check-ins ----

	/**
	 * Saves a check-in. A photo comes as hex in photoStr with its size in photoStrSize, in one
	 * block or several; while bytes are missing the reply is the count received, and the blocks
	 * that follow go to the same check-in. 0 when saved.
	 */
	private String saveSignateInfo(Map<String, String> p) {
		String name = p.get("username");
		Member m = members.get(name);
		if (m == null) {
			return "-3";
		} else if (!tokenOk(m, p.get("token"))) {
			return "-1";
		}
		int size = toInt(p.get("photoStrSize"), 0);
		byte[] block = null;
		if (size > 0) {
			block = fromHex(p.get("photoStr"));
			if (block == null) {
				return "-9";
			}
		}
		CheckIn c = size > 0 ? photoUploads.get(name) : null;
		if (c == null) {
			c = new CheckIn();
			c.seq = nextSeq++;
			c.owner = name;
			c.time = System.currentTimeMillis();
			c.memo = p.get("memoInfo");
			c.privacy = p.get("privateConfig");
			c.lon = toDouble(p.get("longitude"), 0);
			c.lat = toDouble(p.get("latitude"), 0);
			c.region = p.get("regionArea");
			if (size > 0) {
				c.photo = new ByteArrayOutputStream();
				c.photoSize = size;
			}
		}
		if (block != null) {
			c.photo.write(block, 0, block.length);
			if (c.photo.size() < c.photoSize) {
				photoUploads.put(name, c);
				return String.valueOf(c.photo.size());
			}
			photoUploads.remove(name);
		}
		checkIns.add(c);
		return "0";
	}

	/**
	 * The check-ins of the last days (none or -1: all), filtered by privateConfig (or, in the form
	 * without it, signateDate) and by the circle around longitude/latitude when given.
	 */
	private String getSignateInfoInDays(Map<String, String> p) {
		Member viewer = members.get(p.get("username"));
		if (viewer == null) {
			return ";;;;;;;;;;-3";
		} else if (!tokenOk(viewer, p.get("token"))) {
			return ";;;;;;;;;;;-1";
		}
		String filter = p.containsKey("privateConfig") ? p.get("privateConfig") : p.get("signateDate");
		return listCheckIns(viewer, toInt(filter, 7), toInt(p.get("days"), -1), null, p);
	}

	/**
	 * The check-ins of the last signateDate days (empty: all), filtered as getSignateInfoInDays.
	 * With an empty username, the public check-ins, without a login.
	 */
	private String getSignateInfo(Map<String, String> p) {
		String name = p.get("username");
		Member viewer = null;
		if (!empty(name)) {
			viewer = members.get(name);
			if (viewer == null) {
				return ";;;;;;;;;;-3";
			} else if (!tokenOk(viewer, p.get("token"))) {
				return ";;;;;;;;;;;-1";
			}
		}
		String date = p.get("signateDate");
		int days = -1;
		if (!empty(date)) {
			days = toInt(date, Integer.MIN_VALUE);
			if (days == Integer.MIN_VALUE) {
				return ";;;;;;;;;;-2";
			}
		}
		return listCheckIns(viewer, toInt(p.get("privateConfig"), 7), days, null, p);
	}

	/** The check-ins of friendName that the user may see. */
	private String getSignateInfoByName(Map<String, String> p) {
		Member viewer = members.get(p.get("username"));
		if (viewer == null) {
			return ";;;;;;;;;;-3";
		} else if (!tokenOk(viewer, p.get("token"))) {
			return ";;;;;;;;;;;-1";
		}
		Member owner = findUser(p.get("friendName"));
		if (owner == null) {
			return ";;;;;;;;;;-3";
		}
		return listCheckIns(viewer, 7, -1, owner.name, p);
	}

	/**
	 * The page beginNum..endNum (from 0, both included) of the check-ins the viewer may see, newest
	 * first. filter is a sum of 1 (own check-ins), 2 (friends') and 4 or 8 (others'); without a
	 * viewer only public ones are seen. A record: seq;name;time;memo;privacy;longitude;latitude;
	 * photo ("1" when it has one);;;;region;the owner's picture hex;the owner's phone;the count of
	 * all that match. ;;;;;;;;;;;-4 when the page is empty.
	 */
	private String listCheckIns(Member viewer, int filter, int days, String owner,
			Map<String, String> p) {
		long since = days > 0 ? System.currentTimeMillis() - days * DAY : Long.MIN_VALUE;
		double lon = toDouble(p.get("longitude"), Double.NaN);
		double lat = toDouble(p.get("latitude"), Double.NaN);
		double radius = toDouble(p.get("radious"), Double.NaN);
		double kmPerDegree = toDouble(p.get("dimenssion"), 111);
		List<CheckIn> found = new ArrayList<CheckIn>();
		for (int i = checkIns.size() - 1; i >= 0; i--) {
			CheckIn c = checkIns.get(i);
			if (c.time < since || (owner != null && !owner.equals(c.owner))
					|| !visible(c, viewer)) {
				continue;
			}
			int kind = viewer == null ? 12 : c.owner.equals(viewer.name) ? 1
					: viewer.friends.contains(c.owner) ? 2 : 12;
			if ((filter & kind) == 0) {
				continue;
			}
			if (!Double.isNaN(lon) && !Double.isNaN(lat) && !Double.isNaN(radius)) {
				double dy = c.lat - lat;
				double dx = (c.lon - lon) * Math.cos(Math.toRadians(lat));
				if (Math.sqrt(dx * dx + dy * dy) * kmPerDegree > radius) {
					continue;
				}
			}
			found.add(c);
		}
		int begin = Math.max(0, toInt(p.get("beginNum"), 0));
		int end = Math.min(found.size() - 1, toInt(p.get("endNum"), begin + 9));
		if (begin > end) {
			return ";;;;;;;;;;;-4";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder sb = new StringBuilder();
		for (int i = begin; i <= end; i++) {
			CheckIn c = found.get(i);
			Member m = members.get(c.owner);
			sb.append(c.seq).append(';').append(c.owner).append(';')
					.append(format.format(c.time)).append(';').append(field(c.memo)).append(';')
					.append(field(c.privacy)).append(';').append(c.lon).append(';')
					.append(c.lat).append(';').append(c.photo != null ? "1" : "").append(";;;;")
					.append(field(c.region)).append(';').append(m == null ? "" : m.pic)
					.append(';').append(c.owner).append(';').append(found.size()).append(']');
		}
		return sb.toString();
	}

	/** "保密" is for the owner alone, "仅好友可见" for the owner and friends, anything else for all. */
	private boolean visible(CheckIn c, Member viewer) {
		if (viewer != null && c.owner.equals(viewer.name)) {
			return true;
		} else if ("保密".equals(c.privacy)) {
			return false;
		} else if ("仅好友可见".equals(c.privacy)) {
			return viewer != null && viewer.friends.contains(c.owner);
		}
		return true;
	}

	private String deleteSignateInfo(String seq, String name, String token) {
		Member m = members.get(name);
		if (m == null) {
			return "-3";
		} else if (!tokenOk(m, token)) {
			return "-1";
		}
		for (Iterator<CheckIn> it = checkIns.iterator(); it.hasNext();) {
			CheckIn c = it.next();
			if (String.valueOf(c.seq).equals(seq) && c.owner.equals(name)) {
				it.remove();
				return "0";
			}
		}
		return "-4";
	}

	/** photo hex;0 of a check-in the user (or, without a username, anyone) may see, or ;code. */
	private String getSignateInfoByInfoSeq(String name, String token, String seq) {
		Member viewer = null;
		if (!empty(name)) {
			viewer = members.get(name);
			if (viewer == null) {
				return ";-3";
			} else if (!tokenOk(viewer, token)) {
				return ";-1";
			}
		}
		for (CheckIn c : checkIns) {
			if (String.valueOf(c.seq).equals(seq) && c.photo != null && visible(c, viewer)) {
				return toHex(c.photo.toByteArray(), 0, c.photo.size()) + ";0";
			}
		}
		return ";-4";
	}

	// ---- AssignLocationService: friends ----

	/** A request from name to username (a user name or friend-sky number): 0, or -6 when sent before. */
	private String addWillBeFriend(String name, String token, String target, String memo) {
		Member m = members.get(name);
		if (m == null) {
			return "-3";
		} else if (!tokenOk(m, token)) {
			return "-1";
		}
		Member t = findUser(target);
		if (t == null) {
			return "-3";
		} else if (t == m) {
			return "-4";
		} else if (t.requests.containsKey(m.name) || m.friends.contains(t.name)) {
			return "-6";
		}
		t.requests.put(m.name, memo == null ? "" : memo);
		return "0";
	}

	/** friend;0 records, or ;;code (;;-4 for none). */
	private String hasBeenFriend(String name, String token, String friendName) {
		Member m = members.get(name);
		if (m == null) {
			return ";;-3";
		} else if (!tokenOk(m, token)) {
			return ";;-1";
		}
		StringBuilder sb = new StringBuilder();
		for (String f : m.friends) {
			if (empty(friendName) || f.equals(friendName)) {
				sb.append(f).append(";0]");
			}
		}
		return sb.length() > 0 ? sb.toString() : ";;-4";
	}

	/** requester;note;0 records of the requests to the user, or ;;code (;;-4 for none). */
	private String willReceivedBeFriend(String name, String token, String friendName) {
		Member m = members.get(name);
		if (m == null) {
			return ";;-3";
		} else if (!tokenOk(m, token)) {
			return ";;-1";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> r : m.requests.entrySet()) {
			if (empty(friendName) || r.getKey().equals(friendName)) {
				sb.append(r.getKey()).append(';').append(field(r.getValue())).append(";0]");
			}
		}
		return sb.length() > 0 ? sb.toString() : ";;-4";
	}

	/** Answers a request: isReceive "1" makes both friends, anything else drops it. */
	private String receiveBeFriend(String name, String token, String friendName, String isReceive) {
		Member m = members.get(name);
		if (m == null) {
			return "-3";
		} else if (!tokenOk(m, token)) {
			return "-1";
		} else if (friendName == null || !m.requests.containsKey(friendName)) {
			return "-4";
		}
		m.requests.remove(friendName);
		Member f = members.get(friendName);
		if ("1".equals(isReceive) && f != null) {
			m.friends.add(f.name);
			f.friends.add(m.name);
			m.requests.remove(f.name);
			f.requests.remove(m.name);
		}
		return "0";
	}

	private String deleteHasBeenFriend(String name, String token, String friendName) {
		Member m = members.get(name);
		if (m == null) {
			return "-3";
		} else if (!tokenOk(m, token)) {
			return "-1";
		} else if (friendName == null || !m.friends.remove(friendName)) {
			return "-4";
		}
		Member f = members.get(friendName);
		if (f != null) {
			f.friends.remove(m.name);
		}
		return "0";
	}

	// ---- ContactWService: backup files ----

	/**
	 * A backup upload, per user and fileType. infoStr "0" opens an upload in blocks and is
	 * answered -10 (start at 0); each hex block is appended and answered with the bytes received,
	 * until totalFileSize have come: then the file is stored and the answer is 0.
	 * isContinueUpload "1" sends the whole file in one block. isAdd "1" adds the records of an XML
	 * file into the stored one of the same root (an update since the last upload); else the new
	 * file replaces it.
	 */
	private String uploadInfo(Map<String, String> p) {
		String name = p.get("username");
		Member m = members.get(name);
		String infoStr = p.get("infoStr");
		String date = p.get("uploadDate");
		if (empty(name)) {
			return "-4";
		} else if (m == null) {
			return "-1";
		} else if (!tokenOk(m, p.get("token"))) {
			return "-2";
		} else if (empty(infoStr)) {
			return "-3";
		} else if (toLong(date) == null) {
			return "-5";
		}
		String key = name + "/" + p.get("fileType");
		if ("0".equals(infoStr)) {
			Upload up = new Upload();
			up.date = date;
			uploads.put(key, up);
			return "-10";
		}
		byte[] block = fromHex(infoStr);
		if (block == null) {
			return "-9";
		}
		Upload up = uploads.get(key);
		if (up == null || "1".equals(p.get("isContinueUpload")) || !date.equals(up.date)) {
			up = new Upload();
			up.date = date;
			uploads.put(key, up);
		}
		up.data.write(block, 0, block.length);
		if (up.data.size() < toInt(p.get("totalFileSize"), 0)) {
			return String.valueOf(up.data.size());
		}
		uploads.remove(key);
		Backup old = backups.get(key);
		Backup b = new Backup();
		b.data = up.data.toByteArray();
		b.count = toInt(p.get("record"), 0);
		b.date = date;
		if ("1".equals(p.get("isAdd")) && old != null) {
			byte[] joined = addRecords(old.data, b.data);
			if (joined != null) {
				b.data = joined;
				b.count += old.count;
			}
		}
		backups.put(key, b);
		return "0";
	}

	/**
	 * The old XML document with the new one's root content put before its end tag, or null when
	 * the two are not documents of the same root element.
	 */
	private static byte[] addRecords(byte[] oldData, byte[] newData) {
		String old = new String(oldData, StandardCharsets.ISO_8859_1);
		String add = new String(newData, StandardCharsets.ISO_8859_1);
		int[] oldRoot = root(old);
		int[] addRoot = root(add);
		if (oldRoot == null || addRoot == null
				|| !old.substring(oldRoot[0], oldRoot[1]).equals(add.substring(addRoot[0], addRoot[1]))) {
			return null;
		}
		int oldEnd = old.lastIndexOf("</");
		int addEnd = add.lastIndexOf("</");
		if (oldEnd < oldRoot[2] || addEnd < addRoot[2]) {
			return null;
		}
		return (old.substring(0, oldEnd) + add.substring(addRoot[2], addEnd) + old.substring(oldEnd))
				.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** {name start, name end, content start} of the root element of an XML text, or null. */
	private static int[] root(String xml) {
		int i = xml.indexOf('<');
		while (i >= 0 && i + 1 < xml.length() && (xml.charAt(i + 1) == '?' || xml.charAt(i + 1) == '!')) {
			i = xml.indexOf('<', i + 1);
		}
		if (i < 0) {
			return null;
		}
		int nameEnd = i + 1;
		while (nameEnd < xml.length() && " \t\r\n/>".indexOf(xml.charAt(nameEnd)) < 0) {
			nameEnd++;
		}
		int close = xml.indexOf('>', nameEnd);
		if (close < 0 || xml.charAt(close - 1) == '/') {
			return null;
		}
		return new int[] {i + 1, nameEnd, close + 1};
	}

	/**
	 * isDownLoadFile "1" (the callers' info requests) answers count;upload date of the stored
	 * file. Else the file comes back as count;date;hex;status;size in chunks of downloadBufferSize
	 * KiB: status -6 while more follow, 0 with the last. Errors are ;;;code;text.
	 */
	private String downloadInfo(Map<String, String> p) {
		String name = p.get("username");
		Member m = members.get(name);
		Backup b = backups.get(name + "/" + p.get("fileType"));
		if ("1".equals(p.get("isDownLoadFile"))) {
			if (m == null) {
				return "-2";
			} else if (!tokenOk(m, p.get("token"))) {
				return "-1";
			} else if (b == null) {
				return "-3";
			}
			return b.count + ";" + b.date;
		}
		if (m == null) {
			return ";;;-2;用户不存在";
		} else if (!tokenOk(m, p.get("token"))) {
			return ";;;-1;令牌错误";
		} else if (b == null) {
			return ";;;-3;没有备份文件";
		}
		if (!m.token.equals(b.reader)) {
			b.offset = 0;
			b.reader = m.token;
		}
		int chunk = toInt(p.get("downloadBufferSize"), 0) * 1024;
		int from = b.offset;
		int to = chunk > 0 ? Math.min(b.data.length, from + chunk) : b.data.length;
		String status = "0";
		if (to < b.data.length) {
			b.offset = to;
			status = "-6";
		} else {
			b.offset = 0;
			b.reader = null;
		}
		return b.count + ";" + b.date + ";" + toHex(b.data, from, to) + ";" + status + ";"
				+ b.data.length;
	}

	private String deleteContactInfo(String name, String token, String fileType) {
		Member m = members.get(name);
		if (empty(name)) {
			return "-3";
		} else if (m == null) {
			return "-1";
		} else if (!tokenOk(m, token)) {
			return "-2";
		}
		backups.remove(name + "/" + fileType);
		uploads.remove(name + "/" + fileType);
		return "0";
	}

	// ---- FireWallWService ----

	/** id;userType;name;number;match;0 records of the black ("2") or white ("0") list, or ;;;;;code. */
	private String downloadFilterUserList(String name, String token, String userType) {
		Member m = members.get(name);
		if (m == null) {
			return ";;;;;-1";
		} else if (!tokenOk(m, token)) {
			return ";;;;;-2";
		}
		String[] list = "2".equals(userType) ? ServerLists.BLACKLIST
				: "0".equals(userType) ? ServerLists.WHITELIST : null;
		if (list == null) {
			return ";;;;;-9";
		} else if (list.length == 0) {
			return ";;;;;-4";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.length; i++) {
			sb.append(i + 1).append(';').append(userType).append(';').append(list[i]).append(";0]");
		}
		return sb.toString();
	}

	/** word;id;0 records, or ;;code. */
	private String downloadKeywordList(String name, String token) {
		Member m = members.get(name);
		if (m == null) {
			return ";;-1";
		} else if (!tokenOk(m, token)) {
			return ";;-2";
		} else if (ServerLists.KEYWORDS.length == 0) {
			return ";;-4";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ServerLists.KEYWORDS.length; i++) {
			sb.append(ServerLists.KEYWORDS[i]).append(';').append(i + 1).append(";0]");
		}
		return sb.toString();
	}

	/**
	 * Stores a report of a number (and the message, for method "1"), or of a batch: numbers and
	 * messages joined with ','; -7 when reported today.
	 */
	private String infoAgainst(String name, String token, String phone, String content,
			String method) {
		Member m = members.get(name);
		if (m == null) {
			return "-6";
		} else if (!tokenOk(m, token)) {
			return "-5";
		} else if (empty(phone)) {
			return "-2";
		} else if (!phone.matches("\\+?[0-9]+(,\\+?[0-9]+)*")) {
			return "-3";
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		for (String[] r : reports) {
			if (r[0].equals(name) && r[1].equals(phone)
					&& Long.parseLong(r[4]) >= today.getTimeInMillis()) {
				return "-7";
			}
		}
		reports.add(new String[] {name, phone, content, method,
				String.valueOf(System.currentTimeMillis())});
		return "0";
	}

	// ---- TemplateUploadWService ----

	/**
	 * Without categories: the first-level ones, id;name;count;;;;;0. With the first alone: its
	 * second-level ones, id;name;count;;;;0. With both: page page (from 1) of pageSize templates,
	 * newest first for orderBy 1, most graded first for 2: id;text;uploader;upload time;grade;
	 * graders;0. The status field alone, -4, when there is nothing.
	 */
	private String getTemplateInfos(String first, String second, int pageSize, int page,
			int orderBy) {
		List<String[]> all = new ArrayList<String[]>();
		for (int i = 0; i < ServerLists.TEMPLATES.length; i++) {
			String[] f = ServerLists.TEMPLATES[i].split(";", 7);
			all.add(new String[] {String.valueOf(i + 1), f[0], f[1], f[2], f[3], f[4], f[5], f[6]});
		}
		if (empty(first) || empty(second)) {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (String[] t : all) {
				if (empty(first) || t[1].equals(first)) {
					String category = empty(first) ? t[1] : t[2];
					Integer n = counts.get(category);
					counts.put(category, n == null ? 1 : n + 1);
				}
			}
			String tail = empty(first) ? ";;;;;0]" : ";;;;0]";
			if (counts.isEmpty()) {
				return empty(first) ? ";;;;;;;-4" : ";;;;;;-4";
			}
			StringBuilder sb = new StringBuilder();
			int id = 1;
			for (Map.Entry<String, Integer> c : counts.entrySet()) {
				sb.append(id++).append(';').append(field(c.getKey())).append(';')
						.append(c.getValue()).append(tail);
			}
			return sb.toString();
		}
		List<String[]> found = new ArrayList<String[]>();
		for (String[] t : all) {
			if (t[1].equals(first) && t[2].equals(second)) {
				found.add(t);
			}
		}
		if (orderBy == 1) {
			Collections.sort(found, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					return b[3].compareTo(a[3]);
				}
			});
		} else if (orderBy == 2) {
			Collections.sort(found, new Comparator<String[]>() {
				public int compare(String[] a, String[] b) {
					int c = Integer.parseInt(b[5]) - Integer.parseInt(a[5]);
					return c != 0 ? c : Double.compare(Double.parseDouble(b[4]),
							Double.parseDouble(a[4]));
				}
			});
		}
		int size = pageSize > 0 ? pageSize : found.size();
		int from = (Math.max(page, 1) - 1) * size;
		int to = Math.min(found.size(), from + size);
		if (from >= to) {
			return ";;;;;;-4";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		StringBuilder sb = new StringBuilder();
		for (String[] t : found.subList(from, to)) {
			long time;
			try {
				time = format.parse(t[3]).getTime();
			} catch (ParseException e) {
				time = 0;
			}
			sb.append(t[0]).append(';').append(field(t[7])).append(';').append(field(t[6]))
					.append(';').append(time).append(';').append(t[4]).append(';').append(t[5])
					.append(";0]");
		}
		return sb.toString();
	}

	// ---- helpers ----

	private static boolean tokenOk(Member m, String token) {
		return m.token != null && m.token.equals(token);
	}

	/** The user of that name, else the one with that friend-sky number. */
	private Member findUser(String key) {
		if (key == null) {
			return null;
		}
		Member m = members.get(key);
		if (m == null) {
			for (Member each : members.values()) {
				if (key.equals(each.number)) {
					return each;
				}
			}
		}
		return m;
	}

	/** A phone number: digits, with a leading '+' allowed, 5 to 20 of them. */
	private static boolean isPhone(String s) {
		return s.matches("\\+?[0-9]{5,20}");
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	/** Text for a field of a reply: the separators ';' and ']' become their full-width forms. */
	private static String field(String s) {
		return s == null ? "" : s.replace(';', '\uFF1B').replace(']', '\uFF3D');
	}

	/** As field, with the word "null" for an unset value, as the callers read it. */
	private static String orNull(String s) {
		return empty(s) ? "null" : field(s);
	}

	/** The records of a ']'-separated list, empty ones left out. */
	private static List<String> records(String s) {
		List<String> list = new ArrayList<String>();
		for (String r : s.split("]")) {
			if (r.length() > 0) {
				list.add(r);
			}
		}
		return list;
	}

	private static int toInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static Long toLong(String s) {
		try {
			return Long.valueOf(s.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static double toDouble(String s, double otherwise) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	/** Bytes of a hex text (two digits a byte, as the app writes them), or null when it is none. */
	private static byte[] fromHex(String s) {
		if (s == null || s.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int hi = Character.digit(s.charAt(2 * i), 16);
			int lo = Character.digit(s.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				return null;
			}
			bytes[i] = (byte) (hi * 16 + lo);
		}
		return bytes;
	}

	private static String toHex(byte[] bytes, int from, int to) {
		char[] digits = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder((to - from) * 2);
		for (int i = from; i < to; i++) {
			sb.append(digits[(bytes[i] >> 4) & 15]).append(digits[bytes[i] & 15]);
		}
		return sb.toString();
	}
}
