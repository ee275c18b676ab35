/*
 * Gson target for one shop listing, using the same keys as ExpressionShopDetail but without the
 * emoticon list.
 */
package com.lanmebex.android.model;

import com.google.gson.annotations.SerializedName;

public class ExpressionShopItem {
	@SerializedName("Name")
	public String name;

	@SerializedName("EmotionId")
	public String emotionId;
	
	@SerializedName("IconUrl")
	public String iconLink;
	
	@SerializedName("BackgroundUrl")
	public String backgroundLink;
	
	@SerializedName("IsFree")
	public boolean isFree;
	
	@SerializedName("DownloadCount")
	public int downloadCount;
	
	@SerializedName("Description")
	public String description;

}
