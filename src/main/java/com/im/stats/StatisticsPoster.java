/*
 * Posts one JSON payload to a fixed metrics URL. Each request carries the next sequence number and
 * a millisecond send timestamp as query parameters. post tries up to three times and returns true
 * on the first HTTP 200 response, otherwise false.
 */
package com.im.stats;

import com.duowan.mobile.utils.Logger;
import com.im.outlet.ImSeqUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class StatisticsPoster {
	private DefaultHttpClient httpClient;
    private String contentType = "application/json";  
    private String encoding = "utf-8";
    private String url = "https://metrics.stats.example/m?_id=APP_ID&_pv=1.1.0&_et=0&_ev=0";
    private String json;

    public StatisticsPoster(DefaultHttpClient client, String json) {
    	this.json = json;
    	this.httpClient = client;
    }
    
    public boolean post(){
    	// One sequence number covers every attempt made by this call.
    	int seq = ImSeqUtils.nextSeq();
    	String url = this.url + "&_seq=" + seq;
    	
    	try {
			StringEntity entity = new StringEntity(json, encoding);
			entity.setContentType(contentType);    
			entity.setContentEncoding(encoding);   
			
			// A non-200 response moves on to the next attempt with a fresh timestamp. Any
			// exception ends all attempts at once and returns false, so only status failures are
			// retried.
			for (int i = 0; i < 3; ++i) {
				// 构建HttpPost，并设置StringEntity，发送请求
				Long sendTimeMs = System.currentTimeMillis();
				HttpPost post = new HttpPost(url + "&_ts=" + sendTimeMs);
				post.setEntity(entity);
				// 返回验证
				HttpResponse hr = httpClient.execute(post);
				if (hr.getStatusLine().getStatusCode() == 200) {
					Logger.infof(this, "url:%s,json:%s", url, json);
					return true;
				}
			}
		} catch (UnsupportedEncodingException e) {
			Logger.info(this, "UnsuportedEncodingException");
		} catch (Exception e) {
			Logger.infof(this, "statistic post fail:%s", e.toString());
		}
    	return false;
    }
}
