/*
 * Stand-in for the Baidu social share SDK (a service, not rebuilt here): the error type of
 * IBaiduListener.onError. The callers only log its toString().
 */
package com.baidu.cloudsdk;

public class BaiduException extends Exception {
	private static final long serialVersionUID = 1L;
}
