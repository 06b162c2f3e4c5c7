/*
 * Builds every SDK endpoint from one static testMode switch. getBaseUrl and getHost return the
 * same host for a given mode, and each endpoint getter appends its path to that host, except
 * getMessageUrl, which picks a whole separate address per mode.
 */
package com.milero.sdk.config;

public class UrlConfig {
	public static String testHost = "https://gw-test.example";
	public static String prodHost = "https://gw.example";

	public static boolean testMode = false;
	
	public static String getBaseUrl () {
		if (testMode) {
			return testHost;
		} else {
			return prodHost;
		}
	}
	
	public static String getHost(){
		if(testMode){
			return testHost;
		}else{
			return prodHost;
		}
	}
	
	public static String getApiUrl () {
		return getBaseUrl() + "/api/api_v2.php";
	}

	public static String getNoticeUrl(){
		return getBaseUrl() + "/notice/index.php";
	}

	public static String getPayUrl(){
		return getHost() + "/pay/open.php";
	}

	public static String getUploadUrl() { return getBaseUrl() + "/sdk/file_upload.php"; }

	public static String getMessageUrl() { return isTestMode() ? "http://203.0.113.26:9595/api/message/msg" : "https://umsg.example/api/message/msg"; }

	/**
	 * Affects every later call to the getters; URLs that callers built earlier are not updated.
	 */
	public static void setTestMode (boolean test) {
		testMode = test;
	}
	
	public static boolean isTestMode () {
		return testMode;
	}
}
