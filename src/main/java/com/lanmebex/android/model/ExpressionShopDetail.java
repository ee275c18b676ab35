package com.lanmebex.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The Emoticons list starts empty, so a response with no such key leaves an empty list instead of
 * null.
 */
public class ExpressionShopDetail {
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

	@SerializedName("Emoticons")
	public List<Emoticon> emoticons = new ArrayList<Emoticon>();

	/**
	 * Each entry pairs an emoticon id with its description.
	 */
	public class Emoticon {
		@SerializedName("EmoticonId")
		public String emoticonId;

		@SerializedName("Description")
		public String description;
	}
}
