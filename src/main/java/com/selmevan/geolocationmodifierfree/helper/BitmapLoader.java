/*
 * Turns files into bitmaps and drawables. decodeSampledBitmap reads a picture file at reduced
 * resolution. loadThumbnail takes a video frame or a media file's embedded picture and shrinks it
 * to fit a square. loadAppIcon reads the icon from an APK file by reflection. Every method is
 * static, keeps no state, swallows exceptions and reports failure as null, so callers need only a
 * null check.
 */
package com.selmevan.geolocationmodifierfree.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;

import com.selmevan.geolocationmodifierfree.model.ApkInfo;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Method;

public final class BitmapLoader {
	public static Bitmap decodeSampledBitmap(final String anyPath, final int maxSize) {
		FileInputStream input = null;
		try {
			// One stream is opened and its descriptor reused for both decode passes; the finally
			// block closes it on every exit, including the early null return.
			input = new FileInputStream(anyPath);
			final FileDescriptor fd = input.getFD();
			// First decode with inJustDecodeBounds=true to BitmapFactory.Options
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
			// allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fd, null, options);
			// BitmapFactory leaves -1 in the bounds when it cannot read the file as an image, so
			// there is nothing to decode.
			if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
				return null;
			}
			// Calculate inSampleSize. And, last, get the bitmap with inSampleSize
			options.inSampleSize = Math.max(
					options.outWidth / maxSize, options.outHeight / maxSize);
			// The factor above is the whole-number ratio of the longer side to maxSize: a
			// 4000x3000 image with maxSize 1000 gives max(4, 3) = 4, so about 1000x750 pixels are
			// decoded. A result of 0 or 1 decodes at full size, and a maxSize of 0 throws
			// ArithmeticException, which the catch turns into null.
			options.inJustDecodeBounds = false;
			options.inDither = false;
			// ARGB_8888 takes 4 bytes per pixel, so the 1000x750 example needs about 3,000,000
			// bytes.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			return BitmapFactory.decodeFileDescriptor(fd, null, options);
		} catch (final Throwable e) {
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (final Exception e) {
				}
			}
		}
		// Reached only after an exception, since every path that finishes inside the try returns
		// there.
		return null;
	}

	/**
	 * Get the Image or the video Frame for the Thumbnail.
	 * 
	 * @param scaledSize
	 *            : Width and height of the thumbnail
	 */
	public static Bitmap loadThumbnail(final String filePath, final int scaledSize, final boolean isVideo) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = null;
		try {
			retriever = new MediaMetadataRetriever();
			retriever.setDataSource(filePath);
			if (isVideo) {
				// A negative time lets the retriever return any frame it considers representative
				// instead of one at a set position.
				bitmap = retriever.getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST);
			} else {
				// For non-video files the embedded picture, such as cover art, is used. When there
				// is none, reading data.length throws, and the catch leaves bitmap null.
				final byte[] data = retriever.getEmbeddedPicture();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, null);
			}
		} catch (final Exception e) {
		} finally {
			try {
				if (retriever != null) {
					retriever.release();
				}
			} catch (final Exception e) {
			}
		}
		if (bitmap == null) {
			return null;
		}
		final float width = bitmap.getWidth();
		if (width == 0) {
			return null;
		}
		final float height = bitmap.getHeight();
		if (height == 0) {
			return null;
		}
		final float scaledWidth = scaledSize / width;
		final float scaledHeight = scaledSize / height;
		// The smaller ratio fits both sides within scaledSize and keeps the aspect ratio: a
		// 400x200 frame with scaledSize 100 gives min(0.25, 0.5) = 0.25 and a 100x50 thumbnail. A
		// factor of 1 or more leaves the bitmap as is, so it is never enlarged.
		final float scaledFactor = Math.min(scaledWidth, scaledHeight);
		if (scaledFactor < 1.0f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (scaledFactor * width), (int) (scaledFactor * height), true);
		}
		return bitmap;
	}

	/**
	 * Loads the icon of an APK file through the hidden AssetManager and PackageParser APIs.
	 */
	public static Drawable loadAppIcon(final Context context, final String filePath) {
		try {
			final Resources myResources = context.getResources();
			final Class<?> assetManagerClass = Class.forName("android.content.res.AssetManager");
			final Object assetManager = assetManagerClass.newInstance();
			final Method addAssetPathMethod = assetManagerClass.getDeclaredMethod("addAssetPath", String.class);
			// Pointing a new AssetManager at the APK lets the Resources built next resolve that
			// package's IDs, with this app's display metrics and configuration choosing density
			// and locale.
			addAssetPathMethod.invoke(assetManager, filePath);
			final Class<?>[] resourcesArgs = new Class[] { assetManagerClass, DisplayMetrics.class, Configuration.class };
			final Resources outsideResources = Resources.class.getConstructor(resourcesArgs).newInstance(assetManager, myResources.getDisplayMetrics(), myResources.getConfiguration());
			final Class<?> packageParserClass = Class.forName("android.content.pm.PackageParser");
			final Object packageParser = packageParserClass.getConstructor().newInstance();
			final Method parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", File.class, int.class);
			final Object packageInfo = parsePackageMethod.invoke(packageParser, new File(filePath), 0);
			final Class<?> packageInfoClass = packageInfo.getClass();
			final ApplicationInfo applicationInfo = (ApplicationInfo) packageInfoClass.getDeclaredField("applicationInfo").get(packageInfo);
			// A null applicationInfo leaves apkInfo null, so the next line throws into the catch
			// and the method returns null.
			final ApkInfo apkInfo = applicationInfo == null ? null :
					new ApkInfo(applicationInfo.packageName, applicationInfo.icon, applicationInfo.labelRes,
							(String) packageInfoClass.getDeclaredField("mVersionName").get(packageInfo),
							(Integer) packageInfoClass.getDeclaredField("mVersionCode").get(packageInfo));
			// The icon ID belongs to the parsed package, so it is looked up in outsideResources,
			// not in this app's resources.
			return outsideResources.getDrawable(apkInfo.icon);
		} catch (final Exception e) {
		}
		return null;
	}
}
