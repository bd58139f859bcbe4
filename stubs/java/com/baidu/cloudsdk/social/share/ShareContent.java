/*
 * Stand-in for the Baidu social share SDK (a service, not rebuilt here): what is shared,
 * as FxdActivity and Fxd2Activity fill it. Only getImageUri() is read back (FxdActivity's QQ share).
 */
package com.baidu.cloudsdk.social.share;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;

public class ShareContent {
	private String title;
	private String content;
	private String linkUrl;
	private Uri imageUri;
	private Bitmap imageData;
	private Location location;
	private boolean needLocation;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	public void setImageData(Bitmap imageData) {
		this.imageData = imageData;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setNeedLoacation(boolean needLocation) {
		this.needLocation = needLocation;
	}
}
