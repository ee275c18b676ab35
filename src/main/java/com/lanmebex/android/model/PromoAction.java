/*
 * Describes one button on a promo card: its label, action, colors, whether to dismiss or refresh
 * after it runs, and optional compose and share settings. It travels as a Parcelable or as an
 * Externalizable. Both formats write the same thirteen fields in the same order, which differs
 * from the declaration order, so a new field must be added at the same position in all four read
 * and write methods. Colors are stored as hex strings and turned into ints through
 * Promo.toColorInt.
 */
package com.lanmebex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PromoAction implements Parcelable, Externalizable {
    private static final long serialVersionUID = 8338724554911652653L;

    public String ShareTitle;
    public String ShareText;
    public String ShareUrl;

    public boolean RefreshAfterAction;

    public String ButtonAction;
    public String ButtonText;
    public String BackgroundColor;
    public boolean DismissAfterAction;
    public String TextColor;

    public String ComposeColorName;
    public String ComposeTextPrefix;
    public String ComposeTextureName;
    public String ActionId;

    /**
     * Externalizable needs a public no-arg constructor, which it calls before readExternal fills
     * the fields.
     */
    public PromoAction() {
    }

    /**
     * Gives white when BackgroundColor is null or empty, so call hasBackgroundColor to tell a
     * white setting from no setting.
     */
    public int getBackgroundColor() {
        return Promo.toColorInt(BackgroundColor);
    }

    public boolean hasBackgroundColor() {
        return !Strings.isNullOrEmpty(BackgroundColor);
    }

    public boolean hasTextColor() {
        return !Strings.isNullOrEmpty(TextColor);
    }

    /**
     * Like getBackgroundColor, this gives white when TextColor is null or empty.
     */
    public int getTextColor() {
        return Promo.toColorInt(TextColor);
    }

    /**
     * Reads in writeToParcel's order, starting with ActionId; the dismiss and refresh flags count
     * as true only when their int is 1.
     */
    @SuppressWarnings("unused")
    public PromoAction(Parcel in) {
        ActionId = in.readString();
        ButtonAction = in.readString();
        ButtonText = in.readString();
        TextColor = in.readString();
        BackgroundColor = in.readString();
        DismissAfterAction = in.readInt() == 1;
        RefreshAfterAction = in.readInt() == 1;
        ComposeColorName = in.readString();
        ComposeTextPrefix = in.readString();
        ComposeTextureName = in.readString();
        ShareTitle = in.readString();
        ShareText = in.readString();
        ShareUrl = in.readString();
    }

    /**
     * Order here must match the Parcel constructor; the two flags sit between BackgroundColor and
     * ComposeColorName.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(ActionId);
        parcel.writeString(ButtonAction);
        parcel.writeString(ButtonText);
        parcel.writeString(TextColor);
        parcel.writeString(BackgroundColor);
        parcel.writeInt(DismissAfterAction ? 1 : 0);
        parcel.writeInt(RefreshAfterAction ? 1 : 0);
        parcel.writeString(ComposeColorName);
        parcel.writeString(ComposeTextPrefix);
        parcel.writeString(ComposeTextureName);
        parcel.writeString(ShareTitle);
        parcel.writeString(ShareText);
        parcel.writeString(ShareUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings go through readObject so null values survive; the order must match writeExternal
     * field for field.
     */
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        ActionId = (String) input.readObject();
        ButtonAction = (String) input.readObject();
        ButtonText = (String) input.readObject();
        TextColor = (String) input.readObject();
        BackgroundColor = (String) input.readObject();
        DismissAfterAction = input.readBoolean();
        RefreshAfterAction = input.readBoolean();
        ComposeColorName = (String) input.readObject();
        ComposeTextPrefix = (String) input.readObject();
        ComposeTextureName = (String) input.readObject();
        ShareTitle = (String) input.readObject();
        ShareText = (String) input.readObject();
        ShareUrl = (String) input.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        output.writeObject(ActionId);
        output.writeObject(ButtonAction);
        output.writeObject(ButtonText);
        output.writeObject(TextColor);
        output.writeObject(BackgroundColor);
        output.writeBoolean(DismissAfterAction);
        output.writeBoolean(RefreshAfterAction);
        output.writeObject(ComposeColorName);
        output.writeObject(ComposeTextPrefix);
        output.writeObject(ComposeTextureName);
        output.writeObject(ShareTitle);
        output.writeObject(ShareText);
        output.writeObject(ShareUrl);
    }


    /**
     * Used by Promo's Parcel constructor, through readTypedList, to rebuild each action.
     */
    @SuppressWarnings("unchecked")
    public static final Parcelable.Creator<PromoAction> CREATOR = new Parcelable.Creator() {
        @Override
        public PromoAction createFromParcel(Parcel in) {
            return new PromoAction(in);
        }

        @Override
        public PromoAction[] newArray(int size) {
            return new PromoAction[size];
        }
    };
}
