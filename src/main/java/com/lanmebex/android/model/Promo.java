/*
 * Describes a promotional card placed in a feed: display text, colors, counts and a list of
 * actions, filled from JSON and copyable as a Parcelable or an Externalizable. getIntegerType
 * turns the string type into a FeedItems view type. The counter helpers and toColorInt, which
 * PromoAction also uses, guide how the card is drawn. Both serial formats write the same fields in
 * the same order and carry the actions as nested PromoAction objects, while equals and hashCode
 * use only id, position and type.
 */
package com.lanmebex.android.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.lanmebex.android.provider.Sly.FeedItems;
import com.lanmebex.android.utils.Consts;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class Promo implements Parcelable, Externalizable, Consts.ModelConst {
    private static final long serialVersionUID = -7795618544815624631L;

    @SerializedName("Id")
    public String id;

    @SerializedName("Position")
    public int position;

    @SerializedName("Type")
    public String type;

    @SerializedName("ContentId")
    public String contentId;

    @SerializedName("BackgroundImageUrl")
    public String backgroundImageUrl;

    @SerializedName("Text")
    public String text;

    @SerializedName("NewPostCount")
    public int newPostCount;

    /**
     * Filled from the HotCount key.
     */
    @SerializedName("HotCount")
    public int likeCount;

    @SerializedName("BackgroundColor")
    public String backgroundColor;
    @SerializedName("TextColor")
    public String textColor;

    /**
     * Starts as an empty list so the Parcel constructor can fill it in place; readExternal
     * replaces the whole list.
     */
    @SerializedName("Actions")
    public List<PromoAction> actions = new ArrayList<>();

    /**
     * Marked transient, so Gson skips it by default, and neither serial format writes it, so a
     * copy starts at 0.
     */
    public transient int translatedStreamOrder;

    public Promo() {
    }

    /**
     * Must read in writeToParcel's order; readTypedList adds the actions into the existing list
     * using PromoAction.CREATOR.
     */
    public Promo(Parcel in) {
        super();
        id = in.readString();
        position = in.readInt();
        type = in.readString();
        contentId = in.readString();
        backgroundImageUrl = in.readString();
        text = in.readString();
        newPostCount = in.readInt();
        likeCount = in.readInt();
        backgroundColor = in.readString();
        textColor = in.readString();
        in.readTypedList(actions, PromoAction.CREATOR);
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        id = (String) input.readObject();
        position = input.readInt();
        type = (String) input.readObject();
        contentId = (String) input.readObject();
        backgroundImageUrl = (String) input.readObject();
        text = (String) input.readObject();
        newPostCount = input.readInt();
        likeCount = input.readInt();
        backgroundColor = (String) input.readObject();
        textColor = (String) input.readObject();
        // Unchecked cast of the list that writeExternal stored with writeObject.
        actions = (List<PromoAction>) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeObject(id);
        output.writeInt(position);
        output.writeObject(type);
        output.writeObject(contentId);
        output.writeObject(backgroundImageUrl);
        output.writeObject(text);
        output.writeInt(newPostCount);
        output.writeInt(likeCount);
        output.writeObject(backgroundColor);
        output.writeObject(textColor);
        output.writeObject(actions);
    }

    /**
     * Maps the type string to a FeedItems constant; any unlisted string gives TYPE_PROMO_UNKNOWN,
     * while a null type throws NullPointerException because a String switch dereferences its
     * value.
     */
    public int getIntegerType() {
        switch (type) {
            case "action":
                return FeedItems.TYPE_PROMO_ACTION;
            case "action-blocks":
                return FeedItems.TYPE_PROMO_ACTION_BLOCKS;
            case "action-topo":
                return FeedItems.TYPE_PROMO_ACTION_TOPO;
            case "invite":
                return FeedItems.TYPE_PROMO_INVITE;
            case "webview":
                return FeedItems.TYPE_PROMO_WEBVIEW;
            case "announcement":
                return FeedItems.TYPE_PROMO_ANNOUNCEMENT;
            case "announcement-flag":
                return FeedItems.TYPE_PROMO_ANNOUNCEMENT_FLAG;
            case "milestone":
                return FeedItems.TYPE_PROMO_MILESTONE;
            case "icebreaker":
                return FeedItems.TYPE_PROMO_ICEBREAKER;
            default:
                return FeedItems.TYPE_PROMO_UNKNOWN;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeInt(position);
        out.writeString(type);
        out.writeString(contentId);
        out.writeString(backgroundImageUrl);
        out.writeString(text);
        out.writeInt(newPostCount);
        out.writeInt(likeCount);
        out.writeString(backgroundColor);
        out.writeString(textColor);
        // Writes each action through PromoAction.writeToParcel, which the Parcel constructor reads
        // back with readTypedList.
        out.writeTypedList(actions);
    }

    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<Promo> CREATOR = new Parcelable.Creator() {
        @Override
        public Promo createFromParcel(Parcel in) {
            return new Promo(in);
        }

        @Override
        public Promo[] newArray(int size) {
            return new Promo[size];
        }
    };

    /**
     * No promo needs a sensor in this code.
     */
    public boolean needsSensor() {
        return false;
    }

    /**
     * True for the invite and milestone types; of these, only milestone also has a denominator.
     */
    public boolean hasCounter() {
        return "invite".equals(type) || hasCounterAndDenominator();
    }

    public boolean hasCounterAndDenominator() {
        return "milestone".equals(type);
    }

    /**
     * Puts "#" before a hex code and parses it, so "FF0000" becomes "#FF0000", opaque red. Null or
     * empty gives white, and a code parseColor cannot read throws IllegalArgumentException.
     */
    public static int toColorInt(String code) {
        return Strings.isNullOrEmpty(code) ?
                Color.WHITE : Color.parseColor("#" + code);
    }

    /**
     * Compares only position, id and type; a null id or type on this object throws
     * NullPointerException.
     */
    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Promo promo = (Promo) o;

        if (position != promo.position) return false;
        if (!id.equals(promo.id)) return false;
        if (!type.equals(promo.type)) return false;

        return true;
    }

    /**
     * Uses the same three fields as equals; with an id hash of 1, position 2 and a type hash of 3,
     * the result is (31*31+2)*31+3 = 29856.
     */
    @Override
    public int hashCode() {
        int result = id.hashCode() * 31;
        result = 31 * result + position;
        result = 31 * result + type.hashCode();
        return result;
    }
}
