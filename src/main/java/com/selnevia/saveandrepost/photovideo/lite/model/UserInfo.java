/*
 * Holds a user and that user's saved posts, parceled as three strings followed by the post list
 * through ItemPost.CREATOR. getListItem(n) returns a copied prefix of the posts. The photo and
 * video counts walk every post's media on each call.
 */
package com.selnevia.saveandrepost.photovideo.lite.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A stored Instagram user and the posts saved from them. The photo and video counts are taken
 * from the list each time, so they follow it after a delete.
 */
public class UserInfo implements Parcelable {

  private String userName;
  private String urlPicProfile;
  private String status;
  private ArrayList<ItemPost> listItem;

  public UserInfo(String userName, String urlPicProfile, String status,
      ArrayList<ItemPost> listItem) {
    this.userName = userName;
    this.urlPicProfile = urlPicProfile;
    this.status = status;
    this.listItem = listItem;
  }

  protected UserInfo(Parcel in) {
    userName = in.readString();
    urlPicProfile = in.readString();
    status = in.readString();
    listItem = in.createTypedArrayList(ItemPost.CREATOR);
  }

  public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
    @Override
    public UserInfo createFromParcel(Parcel in) {
      return new UserInfo(in);
    }

    @Override
    public UserInfo[] newArray(int size) {
      return new UserInfo[size];
    }
  };

  public String getUserName() {
    return userName;
  }

  public String getUrlPicProfile() {
    return urlPicProfile;
  }

  public String getStatus() {
    return status;
  }

  public ArrayList<ItemPost> getListItem() {
    return listItem;
  }

  /**
   * The first n posts, or all of them when there are fewer.
   */
  public ArrayList<ItemPost> getListItem(int n) {
    // Copies the sublist view, so the result does not follow later changes to listItem. With 5
    // posts, n = 3 gives posts 0 to 2 and n = 8 gives all 5; a negative n throws.
    return new ArrayList<>(listItem.subList(0, Math.min(n, listItem.size())));
  }

  public int getNumberPhoto() {
    return countMedia(false);
  }

  public int getNumberVideo() {
    return countMedia(true);
  }

  /**
   * Counts, across all posts, the items whose video flag equals the argument. A post with 2 photos
   * and 1 video adds 2 to the photo count and 1 to the video count.
   */
  private int countMedia(boolean video) {
    int count = 0;
    for (ItemPost post : listItem) {
      if (post.getListUrlPhotoOrVideo() == null) continue;
      for (Item item : post.getListUrlPhotoOrVideo()) {
        if (item.isVideo() == video) count++;
      }
    }
    return count;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(userName);
    dest.writeString(urlPicProfile);
    dest.writeString(status);
    dest.writeTypedList(listItem);
  }
}
