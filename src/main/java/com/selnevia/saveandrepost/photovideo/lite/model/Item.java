/*
 * Holds one media entry and carries it through a Parcel. writeToParcel and the Parcel constructor
 * move the six fields in the same order, and CREATOR rebuilds items from that stream. The public
 * constructor does not take the background URL, which stays null until setUrlBackground is called.
 */
package com.selnevia.saveandrepost.photovideo.lite.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One photo or video of a saved post: its file or URL, its poster, its blurred background and
 * its size.
 */
public class Item implements Parcelable {

  private String urlPhotoOrVideo;
  private String urlPoster;
  private String urlBackground;
  private boolean video;
  private int width;
  private int height;

  public Item(String urlPhotoOrVideo, String urlPoster, boolean video, int width, int height) {
    this.urlPhotoOrVideo = urlPhotoOrVideo;
    this.urlPoster = urlPoster;
    this.video = video;
    this.width = width;
    this.height = height;
  }

  /**
   * Reads must match writeToParcel field for field; reordering either side shifts every later
   * value.
   */
  protected Item(Parcel in) {
    urlPhotoOrVideo = in.readString();
    urlPoster = in.readString();
    urlBackground = in.readString();
    // The boolean travels as a byte: 1 for video, 0 otherwise.
    video = in.readByte() != 0;
    width = in.readInt();
    height = in.readInt();
  }

  public static final Creator<Item> CREATOR = new Creator<Item>() {
    @Override
    public Item createFromParcel(Parcel in) {
      return new Item(in);
    }

    @Override
    public Item[] newArray(int size) {
      return new Item[size];
    }
  };

  public String getUrlPhotoOrVideo() {
    return urlPhotoOrVideo;
  }

  public String getUrlPoster() {
    return urlPoster;
  }

  public String getUrlBackground() {
    return urlBackground;
  }

  /**
   * The only way to fill urlBackground after construction.
   */
  public void setUrlBackground(String urlBackground) {
    this.urlBackground = urlBackground;
  }

  public boolean isVideo() {
    return video;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(urlPhotoOrVideo);
    dest.writeString(urlPoster);
    dest.writeString(urlBackground);
    dest.writeByte((byte) (video ? 1 : 0));
    dest.writeInt(width);
    dest.writeInt(height);
  }
}
