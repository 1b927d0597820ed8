package com.welvorix.webservice;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class HttpServer {

	private static final String TAG = "HttpServer";

	/**
	 * Holds the last login reply; it is read after the HTTP block, which is reached only on the
	 * 200 path because the other path returns first.
	 */
	private JSONObject json;

	/**
	 * Empty until a login reply with ERRORCODE 0 carries REGKEY; the no-argument request methods
	 * send it as the third envelope argument.
	 */
	private String RegKey = "";

	private JSONObject uaplist;

	private String Uaplist = "";

	private String ip = "";

	/**
	 * Starting value until a successful login with a non-empty UAPLIST replaces ip and port; a
	 * failed login leaves the previous values, which getIP and getPort keep returning.
	 */
	private int port = 6002;

	/**
	 * Rewritten by every request method, so getUrl reports the endpoint of the most recent call,
	 * whichever method made it.
	 */
	private String url = "";

	private String loginIP = "";

	private Cargroupbean cargroupbean; // 车组列表

	private Carlistbean carlistbean;

	private Routbean routbean; // 路径信息

	/**
	 * 用户登陆
	 * 
	 * @param forcelogin
	 *            是否允许强制登陆
	 * @param clienttype
	 *            客户端类型
	 * 
	 * @return 0--成功 1--失败 -1--异常 -2账户中心配置信息缺失
	 * 
	 */
	public int LoginServer(int forcelogin, String username, String password,
			int clienttype, String loginIP) {
		// loginIP is a host or host:port and is not validated; a malformed value makes new URL
		// throw and the method return -1.
		url = "http://" + loginIP + "/ServicePort";
		Log.e("LoginServer:url", url);
		// Stored before the request runs, so the no-argument overloads use the address of the
		// latest attempt even when that login failed.
		this.loginIP = loginIP;
		// Kept as -1 for a non-200 status and for any exception, so -1 covers both network and
		// parse failures.
		int loginResult = -1;
		try {
			// ********************要提交的json数据及转为字符串*******************//
			JSONObject paramObject = new JSONObject();
			paramObject.put("FORCELOGIN", forcelogin);
			paramObject.put("USERNAME", username);
			paramObject.put("PASSWORD", password);
			paramObject.put("CLIENTTYPE", clienttype);
			// getBytes uses the platform default charset, and NO_WRAP keeps the Base64 text on one
			// line inside the envelope.
			String param = new String(Base64.encode(paramObject.toString()
					.getBytes(), Base64.NO_WRAP));
			SoapObject soapObject = new SoapObject();
			// Each request passes its own first two envelope arguments (45057/1 here, 45058/2,
			// 45059/3 and 45825/4 below); the key is empty because none exists before login.
			String soap = soapObject.envelope(45057, 1, "", param);
			byte[] Data = soap.getBytes();

			// ***********用HttpURLConnection提交UTF-8格式的webservice协议包***************//
			URL myurl = new URL(url);
			HttpURLConnection myConn = (HttpURLConnection) myurl
					.openConnection();
			myConn.setConnectTimeout(6000);// 设置连接超时时间
			myConn.setReadTimeout(30 * 1000);// 设置读取超时时间
			myConn.setDoInput(true);
			myConn.setDoOutput(true);
			myConn.setRequestMethod("POST");
			myConn.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			myConn.connect();

			// ************************获得返回信息***********************//
			OutputStream out = myConn.getOutputStream();
			out.write(Data);
			out.flush();
			out.close();
			// Any status other than 200 returns -1 without reading the body.
			if (myConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.v("LoginServer", "network OK!");
				byte[] datas = readInputStream(myConn.getInputStream());
				String entityString = new String(datas);// 得到返回数据datas而后转成字符串
				Log.v("entityString", entityString);
				myConn.disconnect();
				// **********************处理返回数据，转为json********************//
				String result = soapObject.getReturn(entityString);// 提取"<Result>"包含的信息
				Log.v("LoginServer: ", result);
				byte[] mResult = Base64.decode(result, Base64.NO_WRAP);// 解码
																		// 并解压
				String norresult = UnGzip(mResult);
				Log.v("LoginServer: ", norresult);
				json = new JSONObject(norresult);
				Log.v("LoginServer:json", json.toString());
			} else {
				Log.v("LoginServer", "network error!");
				return loginResult;
			}

			// ************************解析返回的信息***********************//
			if (json.getJSONObject("PARAM").getInt("ERRORCODE") == 0) {
				loginResult = 0;// 登录服务器成功
				Log.v("LoginServer: ", "login is ok");
				// loginResult is already 0, but a missing REGKEY throws and the catch resets it to
				// -1; RegKey then keeps its previous value.
				RegKey = json.getJSONObject("PARAM").getString("REGKEY");
				// Only the first UAPLIST entry is used; it is re-parsed from its string form to
				// read IP and PORT, and a missing key again yields -1.
				if (json.getJSONObject("PARAM").optJSONArray("UAPLIST") != null
						&& json.getJSONObject("PARAM").optJSONArray("UAPLIST").length() > 0) {
					Uaplist = json.getJSONObject("PARAM")
							.getJSONArray("UAPLIST").get(0).toString();
					uaplist = new JSONObject(Uaplist);
					ip = uaplist.getString("IP");
					port = uaplist.getInt("PORT");
					Log.v("Uaplist", Uaplist);
					Log.v("ip", ip);
					Log.v("port", String.valueOf(port));
				} else {
					// -2 is returned with RegKey already stored, so later calls still carry the
					// new key while ip and port keep older values.
					loginResult = -2;
				}
			} else {// 登录服务器失败
				Log.e("LoginServer: ", "login is failed");
				loginResult = 1;
			}
		} catch (Exception e) {
			// Bad URL, connect or read timeout, malformed Base64, non-gzip data and bad JSON all
			// land here.
			try {
				e.printStackTrace();
				loginResult = -1;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return loginResult;
	}

	public String getRegKey() {
		return RegKey;
	}

	public String getIP() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public String getUrl() {
		return url;
	}

	// *****************************************************************************//
	/**
	 * 获取车组列表
	 */

	public Cargroupbean GetCarGroups() {
		return GetCarGroups(loginIP, RegKey);
	}

	/**
	 * 获取车组列表
	 */

	public Cargroupbean GetCarGroups(String loginIP, String regKey) {
		url = "http://" + loginIP + "/ServicePort";
		Log.v(TAG, "GetCarGroups: "+url);
		SoapObject soapObject = new SoapObject();
		// This request sends no parameters, so the last envelope argument is the empty string.
		String soap = soapObject.envelope(45058, 2, regKey, "");
		try {
			Log.v(TAG, "GetCarGroups: "+soap);
			byte[] Data = soap.getBytes();// 要发送的数据

			URL geturl = new URL(url);
			HttpURLConnection myConn = (HttpURLConnection) geturl
					.openConnection();
			myConn.setConnectTimeout(6000);// 设置连接超时时间
			myConn.setReadTimeout(30 * 1000);// 设置读取超时时间
			myConn.setDoInput(true);
			myConn.setDoOutput(true);
			myConn.setRequestMethod("POST");
			myConn.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			myConn.connect();

			// ************************获得返回信息***********************//
			OutputStream out = myConn.getOutputStream();
			out.write(Data);
			out.flush();
			out.close();
			if (myConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.v("GetCarGroups", "network OK!");
				byte[] datas = readInputStream(myConn.getInputStream());
				String entityString = new String(datas);// 得到返回数据并转成字符串
				Log.v("getcarentityString", entityString);
				myConn.disconnect();
				// **********************处理返回数据，转为json********************//
				String result = soapObject.getReturn(entityString);// 提取"<Result>"包含的信息
				Log.v("GetCarGroups: ", result);
				byte[] mResult = Base64.decode(result, Base64.NO_WRAP);// 解码
																		// 并解压
				String norresult = UnGzip(mResult);
				//使用Gson解析车组信息
				Gson gson = new Gson();
				// The cached field is replaced before ERRORCODE is checked, so it holds the latest
				// reply even when the method returns null.
				cargroupbean = gson.fromJson(norresult, Cargroupbean.class);
				//显示车组信息名字
				for(int i =0; i<cargroupbean.getPARAM().getGROUPLIST().size(); i++){
					String name = cargroupbean.getPARAM().getGROUPLIST().get(i).getGROUPNAME();
					Log.v("name", String.valueOf(name));
				}
				Log.v("LoginServer: ", cargroupbean.toString());
				Log.v("GetCarGroups:json", norresult);
			} else {
				Log.e("GetCarGroups", "GetCarGroups error!");
				return null;
			}

			Cargroupbean outcargroup = null;
			// Only ERRORCODE 0 returns the bean; any other code returns null, the same as a
			// network or parse failure, so callers cannot tell them apart.
			if (cargroupbean.getPARAM().getERRORCODE() == 0) {
				Log.v("GetCarGroups: ", "GetCarGroups is ok");
				outcargroup = cargroupbean;
			} else {
				Log.e("GetCarGroups: ", "login is failed");
			}
			return outcargroup;
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return null;

	}

	// *****************************************************************************//
	/**
	 * 获取单页的车辆信息
	 * 
	 * @param pageindex
	 *            页码
	 * @param pagesize
	 *            每页条数
	 */
	public Carlistbean GetCarlistbean(int pageindex, int pagesize) {
		return GetCarlistbean(loginIP, RegKey, pageindex, pagesize);
	}

	/**
	 * 获取单页的车辆信息
	 * 
	 * @param pageindex
	 *            页码
	 * @param pagesize
	 *            每页条数
	 */
	public Carlistbean GetCarlistbean(String loginIP, String regKey,
			int pageindex, int pagesize) {
		url = "http://" + loginIP + "/ServicePort";
		Log.v(TAG, "GetCarlistbean: "+url);
		try {
			// ********************要提交的json数据及转为字符串*******************//
			JSONObject jsonObject = new JSONObject();
			// pageindex and pagesize go to the server unchecked; zero or negative values are sent
			// as they are.
			jsonObject.put("PAGEINDEX", pageindex);
			jsonObject.put("PAGESIZE", pagesize);
			String param = new String(Base64.encode(jsonObject.toString()
					.getBytes(), Base64.NO_WRAP));

			SoapObject soapObject = new SoapObject();
			String soap = soapObject.envelope(45059, 3, regKey, param);
			Log.v(TAG, "GetCarlistbean: "+soap);
			byte[] Data = soap.getBytes();

			URL myurl = new URL(url);
			HttpURLConnection myConn = (HttpURLConnection) myurl
					.openConnection();
			myConn.setConnectTimeout(6000);// 设置连接超时时间
			myConn.setReadTimeout(30 * 1000);// 设置读取超时时间
			myConn.setDoInput(true);
			myConn.setDoOutput(true);
			myConn.setRequestMethod("POST");
			myConn.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			myConn.connect();

			// ************************获得返回信息***********************//
			OutputStream out = myConn.getOutputStream();
			out.write(Data);
			out.flush();
			out.close();
			if (myConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.v("GetCarlistbean", "network OK!");
				byte[] datas = readInputStream(myConn.getInputStream());
				String entityString = new String(datas);// 得到返回数据并转成字符串
				Log.v("GetCarlistbean", entityString);
				myConn.disconnect();

				String result = soapObject.getReturn(entityString);// 提取"<Result>"包含的信息
				Log.v("GetCarlistbean: ", result);
				byte[] mResult = Base64.decode(result, Base64.NO_WRAP);// 解码
				String norresult = UnGzip(mResult);
				// 使用Gson解析车信息
				Gson gson = new Gson();
				carlistbean = gson.fromJson(norresult, Carlistbean.class);
				// As in GetCarGroups, a missing PARAM or CARINFOS throws here, before ERRORCODE is
				// read, and ends in null.
				for (int i = 0; i < carlistbean.getPARAM().getCARINFOS().size(); i++) {
					String name = carlistbean.getPARAM().getCARINFOS().get(i)
							.getVEHICLELICENSE();
					Log.v("name", String.valueOf(name));
				}
				Log.v("GetCarlistbean: ", carlistbean.toString());

				Log.v("GetCarlistbean:json", norresult);
			} else {
				Log.e("GetCarlistbean", "getcar error!");
				return null;
			}

			// Returns the bean only for ERRORCODE 0; carlistbean keeps the reply either way.
			if (carlistbean.getPARAM().getERRORCODE() == 0) {
				Log.v("GetCarlistbean: ", "GetCarlistbean is ok");
				return carlistbean;
			} else {
				Log.e("GetCarlistbean: ", "login is failed");
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// *****************************************************************************//
	/**
	 * 获取路径信息
	 */

	public Routbean GetRoutbean() {
		return GetRoutbean(loginIP, RegKey);
	}

	/**
	 * 获取路径信息
	 */

	public Routbean GetRoutbean(String loginIP, String regKey) {
		url = "http://" + loginIP + "/ServicePort";
		Log.v(TAG, "GetRoutbean: "+url);
		try {
			JSONObject jsonObject = new JSONObject();
			// TYPE is always 1 from this class and is the only request parameter for this call.
			jsonObject.put("TYPE", 1);
			String param = new String(Base64.encode(jsonObject.toString()
					.getBytes(), Base64.NO_WRAP));
			SoapObject soapObject = new SoapObject();
			String soap = soapObject.envelope(45825, 4, regKey, param);
			Log.v("HttpServer", "GetRoutbean: " + soap);
			byte[] Data = soap.getBytes();// 要发送的数据

			URL myurl = new URL(url);
			HttpURLConnection myConn = (HttpURLConnection) myurl
					.openConnection();
			myConn.setConnectTimeout(6000);// 设置连接超时时间
			myConn.setReadTimeout(30 * 1000);// 设置读取超时时间
			myConn.setDoInput(true);
			myConn.setDoOutput(true);
			myConn.setRequestMethod("POST");
			myConn.setRequestProperty("Content-Type",
					"text/xml; charset=utf-8");
			myConn.connect();

			// ************************获得返回信息***********************//
			OutputStream out = myConn.getOutputStream();
			out.write(Data);
			out.flush();
			out.close();
			if (myConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				Log.v("GetRoutbean", "network OK!");
				byte[] datas = readInputStream(myConn.getInputStream());
				String entityString = new String(datas);// 得到返回数据并转成字符串
				Log.v("GetRoutbean", entityString);
				myConn.disconnect();

				String result = soapObject.getReturn(entityString);// 提取"<Result>"包含的信息
				Log.v("GetRoutbean: ", result);
				byte[] mResult = Base64.decode(result, Base64.NO_WRAP);// 解码
																		// 并解压
				String norresult = UnGzip(mResult);
				// 使用Gson解析路径信息
				Gson gson = new Gson();
				// Gson returns null for an empty decompressed body, and routbean.toString on the
				// next line then throws into the catch.
				routbean = gson.fromJson(norresult, Routbean.class);
				Log.v("GetRoutbean: ", routbean.toString());

				Log.v("GetRoutbean:json", norresult);
			} else {
				Log.e("GetRoutbean", "getcar error!");
				return null;
			}

			if (routbean.getPARAM().getERRORCODE() == 0) {
				Log.v("GetRoutbean: ", "GetRoutbean is ok");
				return routbean;
			} else {
				Log.e("GetRoutbean: ", "login is failed");
				return null;
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 从输入流中获取数据
	 * 
	 * @param inStream
	 *            输入流
	 */
	public static byte[] readInputStream(InputStream inStream) throws Exception {
		// Reads until read returns -1, at most 1024 bytes at a time; e.g. a 2500-byte body can
		// arrive as 1024, 1024 and 452 bytes, appended in order. The whole body is held in memory,
		// and inStream is closed here, so callers must not reuse it.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * Inflates a complete gzip byte array into a String; input without a gzip header makes the
	 * GZIPInputStream constructor throw, which the request methods catch. Because every single
	 * quote is dropped, a GROUPNAME of A'B arrives as AB.
	 */
	public static String UnGzip(byte[] gzipstring) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(gzipstring);
		GZIPInputStream gunzip = new GZIPInputStream(in);
		byte[] buffer = new byte[256];

		int n;
		// read returns -1 at the end of the data; >= 0 also accepts a 0-byte read, which appends
		// nothing to out.
		while ((n = gunzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		// toString()使用平台默认编码，并去掉所有单引号
		return out.toString().replace("\'", "");

	}
}
