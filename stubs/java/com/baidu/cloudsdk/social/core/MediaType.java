/*
 * Stand-in for the Baidu social share SDK (a service, not rebuilt here): the share targets the
 * callers name. toString() (the constant's name) is the media type string SocialShare.share takes.
 */
package com.baidu.cloudsdk.social.core;

public enum MediaType {
	BAIDU, QQWEIBO, QQFRIEND, WEIXIN, WEIXIN_TIMELINE, SINAWEIBO
}
