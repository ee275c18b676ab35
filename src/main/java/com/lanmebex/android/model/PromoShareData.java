/*
 * Carries a promo's share text, image URL and id, set in the constructor.
 */
package com.lanmebex.android.model;

public class PromoShareData {
	public String text;
	public String imgurl;
	public String id;
	public PromoShareData(String _text, String _imgurl, String _id) {
		text = _text;
		imgurl = _imgurl;
		id = _id;
	}
}
