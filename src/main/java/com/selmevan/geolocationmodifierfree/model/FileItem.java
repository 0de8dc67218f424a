package com.selmevan.geolocationmodifierfree.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the file list: a folder header (type 1) or a photo (type 2) with its EXIF details.
 */
public final class FileItem implements Parcelable {
	/**
	 * 1 for a folder header, 2 for a photo; callers branch on these two values.
	 */
	public int type;
	public String directory;
	public String name;
	public long lastModified;
	public long length;
	public int width;
	public int height;
	public String model;
	public String dateTime;
	public String aperture;
	public String exposure;
	public String iso;
	public String latitude;
	public String longitude;
	/** A photo: chosen for Remove. A header: every photo of its group is chosen. */
	public boolean selected;
	/** Header only: how many photos of the group are selected, and how many there are. */
	public int selectedCount;
	public int totalCount;

	public FileItem(int type, String directory, String name, long lastModified, long length,
			int width, int height, String model, String dateTime, String aperture,
			String exposure, String iso, String latitude, String longitude) {
		this.type = type;
		this.directory = directory;
		this.name = name;
		this.lastModified = lastModified;
		this.length = length;
		this.width = width;
		this.height = height;
		this.model = model;
		this.dateTime = dateTime;
		this.aperture = aperture;
		this.exposure = exposure;
		this.iso = iso;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public final int describeContents() {
		// No file descriptors are written, so no flags.
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		// The write order must match createFromParcel argument for argument. selected,
		// selectedCount and totalCount are not written, so a parcelled item returns unselected
		// with zero counts.
		out.writeInt(type);
		out.writeString(directory);
		out.writeString(name);
		out.writeLong(lastModified);
		out.writeLong(length);
		out.writeInt(width);
		out.writeInt(height);
		out.writeString(model);
		out.writeString(dateTime);
		out.writeString(aperture);
		out.writeString(exposure);
		out.writeString(iso);
		out.writeString(latitude);
		out.writeString(longitude);
	}

	public static final Parcelable.Creator<FileItem> CREATOR = new Parcelable.Creator<FileItem>() {
		@Override
		public final FileItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so each read lines up with the write above.
			// Reordering constructor parameters breaks the format.
			return new FileItem(in.readInt(), in.readString(), in.readString(), in.readLong(),
					in.readLong(), in.readInt(), in.readInt(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString());
		}

		@Override
		public final FileItem[] newArray(int size) {
			return new FileItem[size];
		}
	};
}
