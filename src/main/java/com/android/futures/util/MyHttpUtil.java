/*
 * Blocking HTTP helpers for GET and POST that read the whole reply into memory and decode it with
 * a given charset name, GBK when none is given. Every helper reports failure as a null result
 * rather than a thrown exception, except for a bad URL in the GET. getHexin builds on
 * postConByHttp to query the current quote server at /hexin and, on failure, calls
 * HqUtil.QiehuanIp and retries, stopping once the stored server repeats. getHexinExtend makes a
 * single attempt against a server the caller names. All of these block the calling thread for up
 * to two 30-second timeouts.
 */
package com.android.futures.util;

import android.content.Context;
import android.util.Log;

import com.android.futures.ConstUtil;
import com.android.futures.HqUtil;
import com.android.futures.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 访问网络公共类
 * 
 */
public class MyHttpUtil {

    /**
     * Sends a GET with a fixed browser user agent and returns the body on status 200, else null.
     * The catch is empty, so any failure inside the try also returns null, while a malformed URL
     * thrown before the try reaches the caller.
     */
    public static String getConByHttp(String httpUrl, String codetype) throws Exception {

        if (codetype == null) {
            codetype = "GBK";
        }
        byte[] data = "测试字符串".getBytes();
        // 创建URL对象
        URL url = new URL(httpUrl);
        // 创建链接对象
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 定义输出内容
        String r = null;
        try {

            // 设置链接超时和数据读取超时
            conn.setConnectTimeout(30 * 1000);
            // Connect and read timeouts are 30 000 ms each, so one call can block for about a
            // minute in total.
            conn.setReadTimeout(30 * 1000);

            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; WOW64; Trident/6.0)");
            conn.setRequestMethod("GET");
            // Asks the server to close the connection after the reply, not keep it open for reuse.
            conn.setRequestProperty("Connection", "Close");
            // 解析返回码
            if (conn.getResponseCode() == 200) {

                System.out.println("------------------链接成功-----------------");
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = -1;
                // Copies the stream in chunks of up to 1024 bytes until read returns -1 at end of
                // stream.
                while ((len = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                // An unknown charset name throws UnsupportedEncodingException here, caught below,
                // so the call returns null.
                r = new String(os.toByteArray(), codetype);

                System.out.println("------------------链接成功-----------------==" + r);
                os.close();
                in.close();
            } else {
                System.out.println("------------------链接失败-----------------");
            }
        } catch (Exception e) {
        } finally {
            // Runs on success and on failure, so the connection is always released.
            conn.disconnect();
        }

        return r;
    }

    /**
     * POSTs postparams as the body with a caller-chosen user agent and host header and a text/xml
     * content type, returning the decoded body on status 200. Any other status, or any exception
     * such as a null postparams failing at getBytes, ends in null; the exceptions are logged, not
     * thrown.
     */
    public static String postConByHttpApp(String httpUrl, String host, String postparams, String uagent,
                                          String codetype) throws Exception {
        try {
            if (codetype == null) {
                codetype = "GBK";
            }
            // getBytes uses the platform default charset, while the reply is decoded with
            // codetype, so the two encodings can differ.
            byte[] data = postparams.getBytes();
            // 创建URL对象
            URL url = new URL(httpUrl);
            // 创建链接对象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 定义输出内容
            String r = null;
            try {

                // 设置链接超时和数据读取超时
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setRequestProperty("User-Agent", uagent);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("host", host);
                conn.setRequestProperty("Content-Type", "text/xml");
                conn.setRequestProperty("Connection", "Keep-Alive");

                // An empty postparams yields a zero-length array, which is written as an empty
                // body.
                if (data != null) {
                    conn.getOutputStream().write(data);
                }
                // 解析返回码
                if (conn.getResponseCode() == 200) {
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    r = new String(os.toByteArray(), codetype);
                    os.close();
                    in.close();
                    // Decoding the same bytes again gives an equal string; toByteArray still works
                    // after close because closing a ByteArrayOutputStream has no effect.
                    r = new String(os.toByteArray(), codetype);
                    // Returning inside the try still runs the finally block, so the connection is
                    // disconnected before the caller gets the string.
                    return r;
                } else {
                    System.out.println("---------=====-----链接失败-----------------");
                }
            } catch (Exception e) {
                Log.e("myhttpuitapp==", "myhttpuitapp=" + Log.getStackTraceString(e));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e("myhttpuitapp", "=-=-myhttpuitapp=-=-=-=" + Log.getStackTraceString(e));
        }

        // Reached when the status is not 200 or when an exception was logged above.
        return null;
    }

    /**
     * Same POST flow as postConByHttpApp, but with a fixed browser user agent and no host or
     * content-type header. The inner catch is empty, so request failures return null silently;
     * only failures before the connection opens, such as a null postparams or a bad URL, are
     * logged by the outer catch.
     */
    public static String postConByHttp(String httpUrl, String postparams, String codetype) throws Exception {
        try {
            if (codetype == null) {
                codetype = "GBK";
            }
            byte[] data = postparams.getBytes();
            // 创建URL对象
            URL url = new URL(httpUrl);
            // 创建链接对象
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 定义输出内容
            String r = null;
            try {

                // 设置链接超时和数据读取超时
                conn.setConnectTimeout(30 * 1000);
                conn.setReadTimeout(30 * 1000);

                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (compatible; MSIE 10.0; Windows NT 6.2; WOW64; Trident/6.0)");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Accept", "*/*");
                conn.setRequestProperty("Connection", "                                                                                                                                                                                                                        ");
                if (data != null) {
                    conn.getOutputStream().write(data);
                }
                // 解析返回码
                if (conn.getResponseCode() == 200) {
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = -1;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                    r = new String(os.toByteArray(), codetype);
                    os.close();
                    in.close();
                    r = new String(os.toByteArray(), codetype);
                    return r;
                } else {
                    System.out.println("---------=====-----链接失败-----------------");
                }
            } catch (Exception e) {
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e("postConByHttp", "=-=-postConByHttp=-=-=-=" + e.getMessage());
        }
        return null;
    }

    /**
     * 从当前行情服务器获取数据,请求参数如果为null，使用默认的行情请求参数；失败时切换服务器重试
     *
     * @param context
     * @param host 请求参数
     * @return the reply, or null when every listed server failed
     */
    public static String getHexin(Context context, String host) {
        // Starts tried as a lone comma so that the first server's ",A," check can match.
        return getHexin(context, host, ",");
    }

    /**
     * tried holds the servers already asked, each followed by a comma (",A,B,"): the retries stop
     * when switching comes back to one of them, so each listed server is asked once.
     */
    private static String getHexin(Context context, String host, String tried) {
        // Uses the application context, so a retry chain does not keep a reference to the caller's
        // activity.
        context = context.getApplicationContext();
        if (host == null) {
            // Default request used when the caller passes null, the same string as in
            // getHexinExtend.
            host = "method=quote&datetime=0(0-0)&datatype=new,zhangdiefu,zqmc&codelist=17(600000)";
        }
        String r = null;
        // Re-read on every recursive attempt, after HqUtil.QiehuanIp has run, with the same
        // resource string passed as both of the last two arguments.
        String server = ConstUtil.getsharedkey(context,context.getResources().getString(R.string.sharedfile_hq),context.getResources().getString(R.string.sharedfile_hq));
        // Example: tried "," with server A becomes ",A,"; A fails, and after the switch B gives
        // ",A,B,"; B fails, and if the switch yields A again, ",A," matches and null returns after
        // two requests. If a switch leaves the server unchanged, the chain stops after one
        // request.
        if (tried.contains("," + server + ",")) {
            // Switching has come back to a server already asked: every listed server failed.
            return null;
        }
        tried += server + ",";
        try {
            // A null codetype makes postConByHttp decode the reply as GBK.
            r = postConByHttp(
                    "http://" + server + "/hexin",
                    host, null);
            // A null result, or an exception, calls HqUtil.QiehuanIp and retries with the
            // same host on the next server, until switching comes back to one already asked.
            if (r == null) {
                // Recursion depth is bounded by the number of distinct server values seen, since
                // each attempt adds one entry to tried.
                HqUtil.QiehuanIp(context);
                r = getHexin(context, host, tried);
            }
        } catch (Exception e) {
            HqUtil.QiehuanIp(context);
            r = getHexin(context, host, tried);
        }
        return r;
    }

    /**
     * 从指定的行情服务器获取行情数据
     *
     * @param context
     * @param HQip 行情服务器地址
     * @param host 请求参数
     * @return
     */
    public static String getHexinExtend(Context context, String HQip, String host) {
        // Makes a single attempt against HQip without switching servers, so any failure simply
        // returns null.
        String r = null;
        context = context.getApplicationContext();
        if (host == null) {
            host = "method=quote&datetime=0(0-0)&datatype=new,zhangdiefu,zqmc&codelist=17(600000)";
        }
        try {
            r = MyHttpUtil
                    .postConByHttp(
                            "http://" + HQip + "/hexin",
                            host, null);
        } catch (Exception e) {
            // Only exceptions that escape postConByHttp reach here; most are caught inside it,
            // which leaves r null.
            System.out.println("-=-=-=-=-=-=-=" + e.getMessage());
        }

        return r;
    }

    /**
     * Manual run that fetches a page, then parses a fixed JSON literal and prints its key count.
     */
    public static void main(String args[]) {
        try {
            MyHttpUtil mm = new MyHttpUtil();
            String r = mm
                    .getConByHttp("http://news.example/zixunserver/index.php/appnews/data/801/10/1?callback=",
                            null);
            // Drops the first and last character, e.g. "(x)" becomes "x"; a null reply throws
            // NullPointerException here, which the catch prints.
            r = r.substring(1, r.length() - 1);
            r = "{\"page\":\"dfsdfsf\"}";
            System.out.printf(r);
            JSONObject json = new JSONObject(r);
            // The literal has one key, so this prints 1.
            System.out.printf("" + json.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
