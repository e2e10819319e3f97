/*
 * Calls SOAP 1.1 web service methods through ksoap2. callWebService builds a request from a map of
 * parameters and adds a session cookie when one is set. It returns the response, or null on any
 * failure. callWS and checkNetAndCallWS queue a WSHelper on a shared pool of three threads. Each
 * run makes the blocking call and passes the result to the callback on that worker thread.
 * filterValue turns empty results into null.
 */
package com.brirolor.ws;

import android.content.Context;
import android.util.Log;

import com.brirolor.uhome.merchant.R;
import com.brirolor.util.NetworkUtil;
import com.brirolor.util.PromptTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Http请求WebService方法的辅助类
 */
public class WSHelper implements Runnable {    
    /** 线程池大小 */
    private static final int DEFAULT_POOL_SIZE = 3;
    /** 连接超时时间 */
    private static final int ACCESS_TIMEOUT = 8000;
    /**
     * One pool is shared by all async requests; a fourth concurrent request waits in the queue.
     */
    private static final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
            .newFixedThreadPool(DEFAULT_POOL_SIZE);
    
    /** WebService sessionId */
    private static String sessionId;
    
    /**
     * The value is static, so it applies to every later request from any thread; setting null
     * stops the cookie being sent.
     */
    public static void setSessionId(String sessionId) {
		WSHelper.sessionId = sessionId;
	}
    
    /** 返回结果回调接口 */
    public static interface WSCallBack {
        /**
         * Runs on a pool thread, not the UI thread, and receives null when the call failed.
         */
        public void callBack(Object result);
    }
    
    /** 请求参数类 */
    public static class WSParams {
        public String nameSpace;
        public String methodName;
        public String url;
        public Map<String, Object> params;
        /**
         * @param nameSpace 命名空间
         * @param methodName 方法名
         * @param url WSPath
         * @param params 参数列表
         */
        public WSParams(String nameSpace, String methodName, String url,
                Map<String, Object> params) {
            this.nameSpace = nameSpace;
            this.methodName = methodName;
            this.url = url;
            this.params = params;
        }
    }
    
    private static final String TAG = "WSHelper";
    private WSParams mPs;
    private WSCallBack mCallback;

    /**
     * Private: instances come only from callWS or checkNetAndCallWS.
     */
    private WSHelper(WSParams ps, WSCallBack callback) {
        mPs = ps;
        mCallback = callback;
    }

    /**
     * 同步方式请求WebService
     * 
     * @param nameSpace 命名空间
     * @param methodName 接口方法
     * @param url WebService地址
     * @param params 接口参数
     * @return 接口返回结果，请求失败时为null
     */
    public static Object callWebService(String nameSpace, String methodName,
            String url, Map<String, Object> params) {    	
        String soapAction = nameSpace + methodName;
        Log.d(TAG, "#开始调用WebServices → nameSpace= " + nameSpace + "; methodName= "
                + methodName + "url= " + url + "; params= "
                + (params == null ? null : params.keySet()));
        SoapObject request = new SoapObject(nameSpace, methodName);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        //调用.net的WebService
        envelope.dotNet = true;

        envelope.bodyOut = request;
        // A null or empty map sends no parameters. Otherwise the order follows the map's iterator,
        // so pass a LinkedHashMap when the order matters.
        if (params != null && !params.isEmpty()) {
            Set<Entry<String, Object>> set = params.entrySet();
            Entry<String, Object> e;
            for (Iterator<Entry<String, Object>> it = set.iterator(); it
                    .hasNext();) {
                e = it.next();
                //添加参数
                request.addProperty(e.getKey(), e.getValue());
            }
        }
        // The timeout is 8000 milliseconds.
        HttpTransportSE httpTransportSE = new HttpTransportSE(url, ACCESS_TIMEOUT);

        // Debug mode keeps the raw request and response text on the transport.
        httpTransportSE.debug = true;
        Object object = null;
        List<HeaderProperty> headerList=null;
        try {
        	// The cookie header is sent only when a session id is set; otherwise the header list
        	// stays null.
        	if (sessionId!=null) {
                headerList = new ArrayList<HeaderProperty>();
                HeaderProperty headerProperty = new HeaderProperty(
                        "Cookie", "ASP.NET_SessionId="+sessionId);
                headerList.add(headerProperty);
			}
            httpTransportSE.call(soapAction, envelope, headerList);
            
            // Reads the result from the response body that call just parsed into the envelope.
            object = envelope.getResponse();
        } catch (Exception e) {
            // Any exception, whether a timeout, an I/O error or a SOAP fault, is only printed. The
            // result stays null, so callers cannot tell a failure from an empty reply.
            e.printStackTrace();
        }
        Log.d(TAG, "###WebServices → result = " + object);
        return object;
    }

    /**
     * 异步方式请求WebService
     * 
     * @param ps
     *            请求参数
     * @param callback
     *            返回对象回调接口
     */
    public static void callWS(WSParams ps, WSCallBack callback) {
        // Does no network check; the request runs as soon as a pool thread is free.
        executor.execute(new WSHelper(ps, callback));
    }
    
    /**
     * 先检查网络，然后异步方式请求WebService
     * 
     * @param context 上下文对象
     * @param ps 请求参数
     * @param callback 返回对象回调接口
     * @return true表示执行
     */
    public static boolean checkNetAndCallWS(Context context, WSParams ps,
            WSCallBack callback) {
        // The check runs on the calling thread. On failure a toast is shown, nothing is queued and
        // the callback is never called.
        if (NetworkUtil.checkNetwork(context)) {
            executor.execute(new WSHelper(ps, callback));
            return true;
        }
        PromptTool.showToast(context, R.string.wang_luo_bu_ke_yong);
        return false;
    }

    @Override
    public void run() {
        Object obj = callWebService(mPs.nameSpace, mPs.methodName, 
                mPs.url, mPs.params);
        // A null callback is allowed; the request still runs and its result is dropped.
        if (mCallback != null) {
            mCallback.callBack(obj);
        }
    }
    
    /**
     * 对WebService接口返回内容中的null,anyType{}等字串过滤、处理
     * @param object
     * @return String对象或null
     */
    public static String filterValue(Object object) {
        String str = null;
        if (object!=null) {
            str = object.toString();
            // Only an exact empty string or the exact text "anyType{}" becomes null; a value of "
            // " is returned unchanged.
            if ("".equals(str) || "anyType{}".equals(str)) {
                str = null;
            }
        }
        return str;
    }
}
