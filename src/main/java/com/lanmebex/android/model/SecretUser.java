/*
 * Carries a signed-in user's account, session and profile data between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel handle the fields in one fixed order, and
 * CREATOR joins the two so the platform can rebuild instances. The fields are public, and only a
 * few have getters or setters.
 */
package com.lanmebex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SecretUser implements Parcelable {
  public String Id;
  public String SessionId;
  public String PhoneNumber;
  public String Nickname;
  public String AvatarUrl;
  public String VoIPAccount;
  public String VoIPPassword;
  public String SubAccountSid;
  public String SubAccountToken;
  public int Gender;
  public String Signature;
  public String University;
  public String EducationYear;
  public String CreatedTime;
  public int AuthStatus;

  public SecretUser() {
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them, strings and ints alike. If a
   * field is added or moved on one side but not the other, every later value is read into the
   * wrong field.
   */
  public SecretUser(Parcel in) {
    Id = in.readString();
    SessionId = in.readString();
    PhoneNumber = in.readString();
    Nickname = in.readString();
    AvatarUrl = in.readString();
    VoIPAccount = in.readString();
    VoIPPassword = in.readString();
    SubAccountSid = in.readString();
    SubAccountToken = in.readString();
    Gender = in.readInt();
    Signature = in.readString();
    University = in.readString();
    EducationYear = in.readString();
    CreatedTime = in.readString();
    AuthStatus = in.readInt();
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so no content flags are reported.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(Id);
    out.writeString(SessionId);
    out.writeString(PhoneNumber);
    out.writeString(Nickname);
    out.writeString(AvatarUrl);
    out.writeString(VoIPAccount);
    out.writeString(VoIPPassword);
    out.writeString(SubAccountSid);
    out.writeString(SubAccountToken);
    out.writeInt(Gender);
    out.writeString(Signature);
    out.writeString(University);
    out.writeString(EducationYear);
    out.writeString(CreatedTime);
    out.writeInt(AuthStatus);
  }

  /**
   * The platform calls this to rebuild a SecretUser from a Parcel, or to size an array of them.
   */
  public static final Parcelable.Creator<SecretUser> CREATOR
          = new Parcelable.Creator<SecretUser>() {

    @Override
    public SecretUser createFromParcel(Parcel in) {
      return new SecretUser(in);
    }

    @Override
    public SecretUser[] newArray(int size) {
      return new SecretUser[size];
    }
  };

  public String getId() {
    return Id;
  }

  public String getSessionId() {
    return SessionId;
  }

  public String getPhoneNumber() {
    return PhoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    PhoneNumber = phoneNumber;
  }

  /**
   * Prints only id, session and phone, one per line under a header. A null field appears as the
   * text "null".
   */
  @Override
  public String toString() {
    String s = "User details: \n";
    s += "------------------\n";
    s += "id: " + Id + "\n";
    s += "Session: " + SessionId + "\n";
    s += "Phone: " + PhoneNumber + "\n";
    return s;
  }


}
