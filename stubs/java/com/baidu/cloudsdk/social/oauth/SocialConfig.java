/*
 * Stand-in for the Baidu social share SDK (a service, not rebuilt here): hands out the client id
 * the callers pass to SocialShare.getInstance. No account is configured; the id is a fixed name.
 */
package com.baidu.cloudsdk.social.oauth;

import android.content.Context;

import com.baidu.cloudsdk.social.core.MediaType;

public class SocialConfig {
	private static final SocialConfig INSTANCE = new SocialConfig();

	public static SocialConfig getInstance(Context context) {
		return INSTANCE;
	}

	public String getClientId(MediaType mediaType) {
		return "intelem-" + mediaType.toString().toLowerCase();
	}
}
