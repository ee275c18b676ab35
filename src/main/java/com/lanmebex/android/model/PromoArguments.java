/*
 * Holds the settings of one promotion as Gson fills them from JSON keys, adds small checks for
 * optional colours and images, and serializes itself by hand through Externalizable. Colour
 * strings stay raw until getBackgroundColor or getTextColor passes them to Promo.toColorInt, so
 * callers test hasBackgroundColor or hasTextColor first. getAction looks up a button's action by
 * name in the actions list. readExternal must read fields in exactly the order writeExternal
 * writes them, because the stream carries no field names.
 */
package com.lanmebex.android.model;

import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class PromoArguments implements Externalizable {
	/**
	 * Externalizable still compares this id when loading, so a stream written under a different id
	 * fails with an InvalidClassException.
	 */
	private static final long serialVersionUID = -7856792836662286143L;
	
	@SerializedName("Count")
	public int count;
	
	@SerializedName("CountDenominator")
	public int countDenominator;
	
	@SerializedName("ContentId")
	public String contentId;
	
	@SerializedName("ImageName")
	public String imageName;
	
	@SerializedName("ImageUrl")
	public String imageUrl;
	
	@SerializedName("Text")
	public String text;
	
	@SerializedName("Url")
	public String url;
	
	@SerializedName("Dismissible")
	public boolean dismissible;
	
	@SerializedName("Reloadable")
	public boolean reloadable;
	
	@SerializedName("BackgroundImageUrl")
	public String backgroundImageUrl;
	
	@SerializedName("BackgroundColor")
    public String backgroundColor;
	
	@SerializedName("TextColor")
	public String textColor;
	
	/**
	 * Starts as an empty list, so getAction can loop without a null check when the JSON has no
	 * Actions key.
	 */
	@SerializedName("Actions")
	public List<PromoAction> actions = new ArrayList<PromoAction>();
	
	public int getBackgroundColor() {
		return Promo.toColorInt(backgroundColor);
	}
	
	public boolean hasBackgroundColor() {
		return !TextUtils.isEmpty(backgroundColor);
	}
	
	public boolean hasBackgroundImage() {
		return !TextUtils.isEmpty(backgroundImageUrl);
	}
	
	/**
	 * Returns the first action whose ButtonAction equals name, or null if none matches; name must
	 * be non-null because equals is called on it.
	 */
	public PromoAction getAction(String name) {
		for (PromoAction action : actions) {
			if (name.equals(action.ButtonAction))
				return action;
		}
		return null;
	}

	public int getTextColor() { return Promo.toColorInt(textColor);}

	/**
	 * Guava's check treats null and "" as absent, the same as the TextUtils checks used by the
	 * other has methods.
	 */
	public boolean hasTextColor() {
        return !Strings.isNullOrEmpty(textColor);
	}

    public boolean hasImageName() {
        return !TextUtils.isEmpty(imageName);
    }

    public boolean hasImageUrl() {
        return !TextUtils.isEmpty(imageUrl);
    }

    @Override
    public void readExternal(ObjectInput oi) throws IOException, ClassNotFoundException {
        // Two ints, five strings, two booleans, three strings, then the list; swapping any two
        // reads would shift every later field.
        count = oi.readInt();
        countDenominator = oi.readInt();
        contentId = (String) oi.readObject();
        imageName = (String) oi.readObject();
        imageUrl = (String) oi.readObject();
        text = (String) oi.readObject();
        url = (String) oi.readObject();
        dismissible = oi.readBoolean();
        reloadable = oi.readBoolean();
        backgroundImageUrl = (String) oi.readObject();
        backgroundColor = (String) oi.readObject();
        textColor = (String) oi.readObject();
        // The list comes back as whatever List type was written, and the generic cast is
        // unchecked.
        actions = (List<PromoAction>) oi.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput oo) throws IOException {
        // Order here defines the stream layout that readExternal depends on; add a new field at
        // the same position in both methods.
        oo.writeInt(count);
        oo.writeInt(countDenominator);
        oo.writeObject(contentId);
        oo.writeObject(imageName);
        oo.writeObject(imageUrl);
        oo.writeObject(text);
        oo.writeObject(url);
        oo.writeBoolean(dismissible);
        oo.writeBoolean(reloadable);
        oo.writeObject(backgroundImageUrl);
        oo.writeObject(backgroundColor);
        oo.writeObject(textColor);
        oo.writeObject(actions);
    }
}
