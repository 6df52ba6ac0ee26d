/*
 * Carries the state of an APK download (progress, current and total file size, and file name)
 * between Android components as a Parcelable. writeToParcel and the private Parcel constructor are
 * a pair and must handle the fields in the same order. CREATOR is what the platform uses to
 * rebuild instances from a Parcel.
 */
package com.obtarex.masdedetv.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DownloadApk implements Parcelable {

    private int progress;

    private int currentFileSize;

    private int totalFileSize;

    private String nameApk;

    public int getCurrentFileSize() {
        return currentFileSize;
    }

    public String getNameApk() {
        return nameApk;
    }

    public int getProgress() {
        return progress;
    }

    public int getTotalFileSize() {
        return totalFileSize;
    }

    public void setCurrentFileSize(int currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public void setNameApk(String nameApk) {
        this.nameApk = nameApk;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    /**
     * Returns 0 because the object holds no file descriptors that would need flagging.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.progress);
        parcel.writeInt(this.currentFileSize);
        parcel.writeInt(this.totalFileSize);
        parcel.writeString(this.nameApk);
    }

    public static final Parcelable.Creator<DownloadApk> CREATOR
            = new Parcelable.Creator<DownloadApk>() {
        public DownloadApk createFromParcel(Parcel in) {
            return new DownloadApk(in);
        }

        public DownloadApk[] newArray(int size) {
            return new DownloadApk[size];
        }
    };

    public DownloadApk() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, three ints and then the name. Changing one
     * side without the other would shift every value.
     */
    private DownloadApk(Parcel in) {
        this.progress = in.readInt();
        this.currentFileSize = in.readInt();
        this.totalFileSize = in.readInt();
        this.nameApk = in.readString();
    }
}
