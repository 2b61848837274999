/*
 * Holds a saved post with its media Items and moves it through a Parcel. writeToParcel writes the
 * nine fields and the Parcel constructor reads them back in the same order, handing the media list
 * to Item.CREATOR. strNative is set only through setStrNative, not through the public constructor.
 */
package com.selnevia.saveandrepost.photovideo.lite.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A saved post and its media. An id of -1 marks an ad slot, whose ad key is strNative.
 */
public class ItemPost implements Parcelable {

  private int id;
  private String userName;
  private String urlPicProfile;
  private String location;
  private String description;
  private String urlPostPage;
  /**
   * May be null: writeTypedList writes a null list as such, createTypedArrayList reads it back as
   * null, and UserInfo's counts skip it.
   */
  private ArrayList<Item> listUrlPhotoOrVideo;
  private int numberLike;
  private String strNative;

  public ItemPost(int id, String userName, String urlPicProfile, String location,
      String description, String urlPostPage, ArrayList<Item> listUrlPhotoOrVideo, int numberLike) {
    this.id = id;
    this.userName = userName;
    this.urlPicProfile = urlPicProfile;
    this.location = location;
    this.description = description;
    this.urlPostPage = urlPostPage;
    this.listUrlPhotoOrVideo = listUrlPhotoOrVideo;
    this.numberLike = numberLike;
  }

  protected ItemPost(Parcel in) {
    id = in.readInt();
    userName = in.readString();
    urlPicProfile = in.readString();
    location = in.readString();
    description = in.readString();
    urlPostPage = in.readString();
    // Each element is rebuilt by Item's own parcel reader, so Item's field order matters here as
    // well.
    listUrlPhotoOrVideo = in.createTypedArrayList(Item.CREATOR);
    numberLike = in.readInt();
    strNative = in.readString();
  }

  public static final Creator<ItemPost> CREATOR = new Creator<ItemPost>() {
    @Override
    public ItemPost createFromParcel(Parcel in) {
      return new ItemPost(in);
    }

    @Override
    public ItemPost[] newArray(int size) {
      return new ItemPost[size];
    }
  };

  public int getId() {
    return id;
  }

  public String getUserName() {
    return userName;
  }

  public String getUrlPicProfile() {
    return urlPicProfile;
  }

  public String getLocation() {
    return location;
  }

  public String getDescription() {
    return description;
  }

  public String getUrlPostPage() {
    return urlPostPage;
  }

  /**
   * Returns the stored list itself, so changes the caller makes to it change this post.
   */
  public ArrayList<Item> getListUrlPhotoOrVideo() {
    return listUrlPhotoOrVideo;
  }

  public int getNumberLike() {
    return numberLike;
  }

  public String getStrNative() {
    return strNative;
  }

  public void setStrNative(String strNative) {
    this.strNative = strNative;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeString(userName);
    dest.writeString(urlPicProfile);
    dest.writeString(location);
    dest.writeString(description);
    dest.writeString(urlPostPage);
    dest.writeTypedList(listUrlPhotoOrVideo);
    dest.writeInt(numberLike);
    // strNative is written last, matching the last read in the Parcel constructor, so an ad slot
    // keeps its key across a parcel round trip.
    dest.writeString(strNative);
  }
}
