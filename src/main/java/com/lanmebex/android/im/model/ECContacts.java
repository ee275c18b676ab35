/*
 * Holds one messaging contact and moves it between three forms. Gson fills it from REST JSON,
 * where the account ID arrives under "Voip". Android passes it between components as a Parcel. It
 * becomes a database row through buildContentValues. The private Parcel constructor and
 * writeToParcel must read and write the fields in the same order.
 */
package com.lanmebex.android.im.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 云通讯联系人实体类
 */
public class ECContacts implements Parcelable {


    /**
     * Rest接口中，对应contactId的字段名为Voip
     */
    @SerializedName("Voip")
    private String contactid;           // 联系人帐号
    private int Gender;                 // 性别
    @SerializedName("Nickname")
    private String nickname;                 // 好友昵称
    private String University;          // 学校
    private boolean isFriend;         // 是否是好友
    private String Signature;          // 个性签名
    private boolean isBlock;   		    // 是否拉黑
    @SerializedName("AvatarUrl")
    private String avatarUrl;

    /**
     * @return the nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     * @param nickname the nickname to set
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 获取该联系人是否在黑名单中
     *
     * @return 布尔值true/false
     */
    public boolean getIsBlock() {
        return isBlock;
    }

    /**
     * 设置联系人是否在黑名单中
     *
     * @param isBlock true/false
     */
    public void setIsBlock(boolean isBlock) {
        this.isBlock = isBlock;
    }


    /**
     * 获取联系人账号ID
     *
     * @return 字符串
     */
    public String getContactid() {
        return contactid;
    }

    /**
     * 设置联系人账号ID
     *
     * @param contactid 字符串
     */
    public void setContactid(String contactid) {
        this.contactid = contactid;
    }


    /**
     * 获取联系人性别
     *
     * @return 性别值
     */
    public int getGender() {
        return Gender;
    }

    /**
     * 设置联系人性别
     *
     * @param gender 性别值
     */
    public void setGender(int gender) {
        Gender = gender;
    }


    /**
     * 获取个性签名
     *
     * @return 字符串
     */
    public String getSig() {
        // Signature is reached through getSig and setSig, not through a method named after the
        // field.
        return Signature;
    }

    /**
     * 设置个性签名
     *
     * @param sig 字符串
     */
    public void setSig(String sig) {
        this.Signature = sig;
    }

    /**
     * 获取学校
     *
     * @return 字符串
     */
    public String getUniversity() {
        return University;
    }

    /**
     * 设置学校
     *
     * @param university 字符串
     */
    public void setUniversity(String university) {
        this.University = university;
    }

    /**
     * 获取是否是好友
     *
     * @return 是或否
     */
    public boolean getIsFriend() {
        return isFriend;
    }

    /**
     * 设置是否是好友
     */
    public void setIsFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * 设置头像URL
     *
     * @param avatar URL地址
     */
    public void setAvatarUrl(String avatar) {
        avatarUrl = avatar;
    }

    /**
     * 获取头像URL地址
     *
     * @return 头像URL地址
     */
    public String getAvatar() {
        return avatarUrl;
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them. Each boolean travels as an
     * int, so any nonzero value reads back as true.
     */
    private ECContacts(Parcel in) {
        contactid = in.readString();
        Gender = in.readInt();
        nickname = in.readString();
        University = in.readString();
        isFriend = in.readInt() != 0;
        Signature = in.readString();
        isBlock = in.readInt() != 0;
        avatarUrl = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero tells the framework the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by the Parcel constructor. A new field must be
        // added at the same position in both places, or every later field is misread.
        dest.writeString(contactid);
        dest.writeInt(Gender);
        dest.writeString(nickname);
        dest.writeString(University);
        dest.writeInt(isFriend ? 1 : 0);
        dest.writeString(Signature);
        dest.writeInt(isBlock ? 1 : 0);
        dest.writeString(avatarUrl);
    }

    /**
     * Maps each field to a column name for insert or update. Booleans become 1 or 0, so a friend
     * who is not blocked yields is_friend=1 and remark=0.
     */
    public ContentValues buildContentValues() {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactid);
        values.put("gender", Gender);
        values.put("username", nickname);
        values.put("univ", University);
        values.put("is_friend", isFriend ? 1 : 0);
        values.put("sig", Signature);
        // The blocked flag is stored in the "remark" column, so code reading that column gets 1
        // for blocked and 0 otherwise.
        values.put("remark", isBlock ? 1 : 0);
        values.put("avatar", avatarUrl);
        return values;
    }

    /**
     * Parcelable requires this static CREATOR; createFromParcel rebuilds the object through the
     * private constructor.
     */
    public static final Parcelable.Creator<ECContacts> CREATOR = new Parcelable.Creator<ECContacts>() {

        @Override
        public ECContacts[] newArray(int size) {
            return new ECContacts[size];
        }

        @Override
        public ECContacts createFromParcel(Parcel source) {
            return new ECContacts(source);
        }
    };

    /**
     * 构造ECConatcts对象
     */
    public ECContacts(String contactId) {
        // Only the ID is set, so the strings stay null, gender stays 0 and both flags stay false
        // until the setters run.
        contactid = contactId;
    }

}
