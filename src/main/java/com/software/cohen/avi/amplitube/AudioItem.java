/*
 * Holds one track's metadata and timestamps, and moves it between Android components through a
 * Parcel and, through its Expose-marked fields, through Gson. The Parcel constructor reads fields
 * in exactly the order writeToParcel writes them, and CREATOR rebuilds items from that stream.
 * compareWith defines the natural ordering that compareTo delegates to, so sorting a list of items
 * puts the highest position first.
 */
package com.software.cohen.avi.amplitube;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class AudioItem implements Parcelable, Comparable {

  @Expose
  private String id;
  @Expose private String playlistName;
  @Expose private String channelName;
  @Expose private String thumbnailUrl;
  @Expose private String artistName;
  @Expose private String title;
  @Expose private String sourceUrl;
  @Expose private String albumName;
  @Expose private String description;
  /**
   * Primary sort key in compareWith, where higher values sort earlier.
   */
  @Expose private int position;
  @Expose private String filePath;
  /**
   * Tie-breaker in compareWith when positions are equal, where larger values sort earlier.
   */
  @Expose private long createdTime;
  @Expose private long updatedTime;
  @Expose private long downloadTime;
  @Expose private long publishTime;
  @Expose private long playedTime;
  @Expose private String durationText;
  @Expose private String format;
  @Expose private String extra;
  @Expose private int kind;

  public AudioItem() {}

  /**
   * Reads fields in the same order and with the same types that writeToParcel writes them. A
   * mismatch shifts every later value, so a new field must be added at the same spot in both
   * methods.
   */
  public AudioItem(Parcel in) {
    id = in.readString();
    playlistName = in.readString();
    channelName = in.readString();
    thumbnailUrl = in.readString();
    artistName = in.readString();
    title = in.readString();
    sourceUrl = in.readString();
    albumName = in.readString();
    description = in.readString();
    position = in.readInt();
    filePath = in.readString();
    createdTime = in.readLong();
    updatedTime = in.readLong();
    downloadTime = in.readLong();
    publishTime = in.readLong();
    playedTime = in.readLong();
    durationText = in.readString();
    format = in.readString();
    extra = in.readString();
    kind = in.readInt();
  }

  // Orders by position, then by creation time, both descending
  public int compareWith(AudioItem item) {
    // Example: positions 5 versus 3 return -1, so the item at 5 sorts first. With equal positions,
    // createdTime 200 versus 100 also returns -1, so the newer item comes first. If both values
    // are equal the result is 0.
    if (this.position > item.getPosition()) return -1;
    else if (this.position < item.getPosition()) return 1;
    else if (this.createdTime > item.getCreatedTime()) return -1;
    else if (this.createdTime < item.getCreatedTime()) return 1;
    else return 0;
  }

  public String getId() {
    return id;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setCreatedTime(long createdTime) {
    this.createdTime = createdTime;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getPlaylistName() {
    return playlistName;
  }

  public void setKind(int kind) {
    this.kind = kind;
  }

  public void setUpdatedTime(long updatedTime) {
    this.updatedTime = updatedTime;
  }

  public void setPlaylistName(String playlistName) {
    this.playlistName = playlistName;
  }

  public String getChannelName() {
    return channelName;
  }

  public void setDownloadTime(long downloadTime) {
    this.downloadTime = downloadTime;
  }

  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }

  /**
   * Comparable is used raw, so the argument is cast, and anything other than an AudioItem throws
   * ClassCastException.
   */
  @Override
  public int compareTo(Object o) {
    return compareWith((AudioItem) o);
  }

  public String getThumbnailUrl() {
    return thumbnailUrl;
  }

  public void setPublishTime(long publishTime) {
    this.publishTime = publishTime;
  }

  public void setThumbnailUrl(String thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }

  /**
   * Zero declares that the parcel carries no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  public String getArtistName() {
    return artistName;
  }

  public void setPlayedTime(long playedTime) {
    this.playedTime = playedTime;
  }

  public void setArtistName(String artistName) {
    this.artistName = artistName;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSourceUrl() {
    return sourceUrl;
  }

  public void setSourceUrl(String sourceUrl) {
    this.sourceUrl = sourceUrl;
  }

  public String getAlbumName() {
    return albumName;
  }

  public void setAlbumName(String albumName) {
    this.albumName = albumName;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getPosition() {
    return position;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setDurationText(String durationText) {
    this.durationText = durationText;
  }

  public long getCreatedTime() {
    return createdTime;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public long getUpdatedTime() {
    return updatedTime;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  public long getDownloadTime() {
    return downloadTime;
  }

  public long getPublishTime() {
    return publishTime;
  }

  public long getPlayedTime() {
    return playedTime;
  }

  public String getDurationText() {
    return durationText;
  }

  public String getFormat() {
    return format;
  }

  public String getExtra() {
    return extra;
  }

  public int getKind() {
    return kind;
  }

  /**
   * The write order here is the read order of the Parcel constructor. Strings may be null and are
   * written as such, while ints and longs are written at fixed width.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(playlistName);
    dest.writeString(channelName);
    dest.writeString(thumbnailUrl);
    dest.writeString(artistName);
    dest.writeString(title);
    dest.writeString(sourceUrl);
    dest.writeString(albumName);
    dest.writeString(description);
    dest.writeInt(position);
    dest.writeString(filePath);
    dest.writeLong(createdTime);
    dest.writeLong(updatedTime);
    dest.writeLong(downloadTime);
    dest.writeLong(publishTime);
    dest.writeLong(playedTime);
    dest.writeString(durationText);
    dest.writeString(format);
    dest.writeString(extra);
    dest.writeInt(kind);
  }

  /**
   * Android looks up this static field by name to unparcel items, and newArray serves parcelled
   * arrays of them.
   */
  public static final Parcelable.Creator CREATOR =
      new Parcelable.Creator() {
        @Override
        public AudioItem createFromParcel(Parcel parcel) {
          return new AudioItem(parcel);
        }

        @Override
        public AudioItem[] newArray(int i) {
          return new AudioItem[i];
        }
      };
}
