/*
 * Starts this app's about and preview screens and hands work to other apps: sharing, viewing
 * files, the store listing, feedback mail and the website. Every start goes through
 * startActivitySafely, which turns a launch exception into false. The boolean methods return that
 * result. Most void methods instead show R.string.ab through MessageHelper.showMessage.
 * openInPlayStore falls back to openInBrowser, and getAppTitleAndVersion supplies the subject for
 * shareStream and sendFeedbackEmail.
 */
package com.selmevan.geolocationmodifierfree.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;

import com.selmevan.geolocationmodifierfree.AboutActivity;
import com.selmevan.geolocationmodifierfree.PreviewActivity;
import com.selmevan.geolocationmodifierfree.R;
import com.selmevan.geolocationmodifierfree.model.FileItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class IntentHelper {
	/**
	 * viewFile tries these types in order, and the first one some activity accepts ends the
	 * search.
	 */
	private static final String[] viewMimeTypes = {
			"resource/folder", "application/x-1ghislerlink" };

	public static PackageInfo getPackageInfo(final Context context,
			final String packageName) {
		try {
			final PackageManager pm = context.getPackageManager();
			// Flags 0 ask only for basic fields such as versionName. A package that is not
			// installed makes this throw, which becomes null.
			return pm.getPackageInfo(packageName, 0);
		} catch (final Exception e) {
			return null;
		}
	}

	public static void openAboutPage(final Context context) {
		final Intent intent = new Intent(context, AboutActivity.class);
		// NEW_TASK lets a non-Activity context start the screen. CLEAR_TOP removes activities
		// above an existing instance in its task instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (startActivitySafely(context, intent)) {
			return;
		}
		// On failure the text is R.string.ab joined with the activity's class name by
		// FormatUtils.joinNonEmptyLines.
		MessageHelper.showMessage(
				context,
				FormatUtils.joinNonEmptyLines(context.getString(R.string.ab),
						AboutActivity.class.getCanonicalName()));
	}

	public static void openPreviewPage(final Context context,
			final FileItem fileItem) {
		if (context == null || fileItem == null) {
			return;
		}
		final Intent intent = new Intent(context, PreviewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("INTENT_FILE_ITEM", fileItem);
		if (startActivitySafely(context, intent)) {
			return;
		}
		MessageHelper.showMessage(context,
				FormatUtils.joinNonEmptyLines(context.getString(R.string.ab),
						PreviewActivity.class.getCanonicalName()));
	}

	public static boolean isNougatOrNewer() {
		// An SDK_INT above 23 means API 24 or later.
		return Build.VERSION.SDK_INT > 23;
	}

	/**
	 * Catching Exception covers ActivityNotFoundException when nothing handles the intent and
	 * SecurityException when the target refuses the caller, so callers see only true or false.
	 */
	private static boolean startActivitySafely(final Context context, final Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (final Exception e) {
			return false;
		}
	}

	public static boolean shareStream(final Context context, final Uri uri,
			final String mimeType) {
		if (uri == null) {
			return false;
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(mimeType);
		intent.putExtra(Intent.EXTRA_SUBJECT, getAppTitleAndVersion(context));
		// The path goes in as readable text next to the stream itself. No chooser is used, so the
		// system resolver decides the target.
		intent.putExtra(Intent.EXTRA_TEXT, uri.getPath());
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		return startActivitySafely(context, intent);
	}

	public static boolean viewFile(final Context context, final File file) {
		final Uri uri = Uri.fromFile(file);
		for (final String viewMimeType : viewMimeTypes) {
			if (startViewIntentSafely(context, uri, viewMimeType)) {
				return true;
			}
		}
		return false;
	}

	private static boolean startViewIntentSafely(final Context context, final Uri uri, final String mimeType) {
		if (uri == null) {
			return false;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, mimeType != null ? mimeType : "*/*");
		// On API 22 and later a wildcard type also adds CATEGORY_BROWSABLE, which limits matches
		// to activities that declare that category.
		if (Build.VERSION.SDK_INT > 21) {
			if ("*/*".equals(intent.getType())) {
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
			}
		}
		return startActivitySafely(context, intent);
	}

	private static boolean openInPlayStore(final Context context,
			final String marketUrl, final String forcedUrl) {
		if (context == null || marketUrl == null || forcedUrl == null) {
			return false;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(marketUrl));
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return openInBrowser(context, forcedUrl);
		}
		final List<ResolveInfo> listInfos = packageManager
				.queryIntentActivities(intent, 0);
		if (listInfos == null) {
			return openInBrowser(context, forcedUrl);
		}
		ResolveInfo resolveInfo;
		ActivityInfo activityInfo;
		// Only the entry from com.android.vending is used. Its component is pinned so the market
		// URL opens there and not in another handler of market: links. If that start fails, the
		// loop stops at once and the web URL is tried, the same as when no entry matches.
		for (int i = 0, lenInfos = listInfos.size(); i < lenInfos; i++) {
			resolveInfo = listInfos.get(i);
			if (resolveInfo == null) {
				continue;
			}
			activityInfo = resolveInfo.activityInfo;
			if (activityInfo == null) {
				continue;
			}
			if (!"com.android.vending".equals(activityInfo.packageName)) {
				continue;
			}
			intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
			if (startActivitySafely(context, intent)) {
				return true;
			}
			break;
		}
		// If the browser also fails, false reaches rateApp or openDeveloperPage, which then show
		// R.string.ab.
		return openInBrowser(context, forcedUrl);
	}

	private static boolean shareToSocialApps(final Context context,
			final String title, final String subject, final String msgSMS,
			final String msgFB) {
		if (context == null) {
			return false;
		}
		// originalIntent carries msgSMS for every other target. It also serves as the plain
		// chooser whenever the package manager or its query returns nothing, or the extended
		// chooser cannot start.
		final Intent originalIntent = new Intent(Intent.ACTION_SEND);
		originalIntent.setType("text/plain");
		originalIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		originalIntent.putExtra(Intent.EXTRA_TEXT, msgSMS);
		final PackageManager packageManager = context.getPackageManager();
		if (packageManager == null) {
			return startActivitySafely(context,
					Intent.createChooser(originalIntent, title));
		}
		final List<ResolveInfo> resolveInfos = packageManager
				.queryIntentActivities(originalIntent, 0);
		if (resolveInfos == null) {
			return startActivitySafely(context,
					Intent.createChooser(originalIntent, title));
		}
		ResolveInfo resolveInfo;
		Intent intent;
		ActivityInfo activityInfo;
		String packageName;
		final List<LabeledIntent> intentList = new ArrayList<>();
		for (int i = 0, lenResolve = resolveInfos.size(); i < lenResolve; i++) {
			resolveInfo = resolveInfos.get(i);
			if (resolveInfo == null) {
				continue;
			}
			activityInfo = resolveInfo.activityInfo;
			if (activityInfo == null) {
				continue;
			}
			if (activityInfo.packageName == null) {
				continue;
			}
			// Lower-casing makes the prefix checks ignore case. Each matching activity gets its
			// own ACTION_SEND aimed at that exact component: the first prefix receives msgFB, the
			// second msgSMS, each wrapped in a LabeledIntent with the resolved label and icon.
			packageName = activityInfo.packageName.toLowerCase();
			if (packageName.startsWith("com.facebook.")) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, msgFB);
				intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
				intentList.add(new LabeledIntent(intent,
						activityInfo.packageName,
						resolveInfo.loadLabel(packageManager), resolveInfo.icon));
			} else if (packageName.startsWith("com.twitter.")) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
				intent.putExtra(Intent.EXTRA_TEXT, msgSMS);
				intent.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
				intentList.add(new LabeledIntent(intent,
						activityInfo.packageName,
						resolveInfo.loadLabel(packageManager), resolveInfo.icon));
			}
		}
		try {
			final Intent openInChooser = Intent.createChooser(originalIntent, title);
			final LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
			// EXTRA_INITIAL_INTENTS adds the labeled intents to the chooser next to the targets
			// that match originalIntent. An empty list leaves a plain chooser.
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			if (startActivitySafely(context, openInChooser)) {
				return true;
			}
			return startActivitySafely(context, Intent.createChooser(originalIntent, title));
		} catch (final Exception e) {
			return startActivitySafely(context, Intent.createChooser(originalIntent, title));
		}
	}

	public static void shareApp(final Context context) {
		final String appTitle = context.getString(R.string.n);
		// The package in the share link is built from a fixed char array, not from context, so it
		// does not follow the package this build runs as.
		final String packageName = new String(new char[] { 'c', 'o', 'm', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e', 'd', 'e', 'v', '.', 'p', 'h', 'o', 't', 'o', 'g', 'e', 'o', 'l', 'o', 'c', 'a', 't', 'i', 'o', 'n', 'r', 'e', 'm', 'o', 'v', 'e', 'r', 'f', 'r', 'e', 'e' });
		final String chooserTitle = context.getString(R.string.sw);
		final String urlApp = "market://details?id=" + packageName;
		// The message joins R.string.nb, the title and the market URL with
		// FormatUtils.joinNonEmptyLines. Targets matching the first prefix get only the URL, and
		// every target gets the title as subject.
		final String msg = FormatUtils.joinNonEmptyLines(new CharSequence[] {
				context.getString(R.string.nb), appTitle, urlApp }).toString();
		if (shareToSocialApps(context, chooserTitle, appTitle, msg, urlApp)) {
			return;
		}
        MessageHelper.showMessage(context, context.getString(R.string.ab));
	}

	public static boolean isOreoOrNewer() {
		// An SDK_INT above 25 means API 26 or later, the level that MessageHelper checks before it
		// creates a notification channel.
		return Build.VERSION.SDK_INT > 25;
	}

	private static boolean openInBrowser(final Context context, final String internetUrl) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(internetUrl));
		// Browser.EXTRA_APPLICATION_ID tags the request with this app's package so a browser can
		// reuse one window for it.
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
		return startActivitySafely(context, intent);
	}

	public static void rateApp(final Context context) {
		if (context == null) {
			return;
		}
		final String packageName = context.getPackageName();
		// The market: URL is tried first. The https URL is used when no store activity starts.
		if (openInPlayStore(context, "market://details?id=" + packageName,
				"https://play.google.com/store/apps/details?id=" + packageName)) {
			return;
		}
        MessageHelper.showMessage(context, context.getString(R.string.ab));
	}

	public static void openDeveloperPage(final Context context) {
		if (context == null) {
			return;
		}
		if (openInPlayStore(context, "market://search?q=pub:ExampleDev",
				"https://play.google.com/store/apps/developer?id=ExampleDev")) {
			return;
		}
        MessageHelper.showMessage(context, context.getString(R.string.ab));
	}

	public static void sendFeedbackEmail(final Context context) {
		final String personalMail = new String(new char[]{ 'm', 'a', 'i', 'l', 't', 'o', ':', 'd', 'e', 'v', '@', 'e', 'x', 'a', 'm', 'p', 'l', 'e', 'd', 'e', 'v', '.', 'e', 'x', 'a', 'm', 'p', 'l', 'e' });
		final String subject = getAppTitleAndVersion(context);
		// Viewing a mailto: URI hands the address to an email app. The subject is the title and
		// version, and EXTRA_TEXT is null, so no body is filled in.
		final Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(personalMail));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, (String) null);
		if (startActivitySafely(context, intent)) {
			return;
		}
        MessageHelper.showMessage(context, context.getString(R.string.ab));
	}

	public static void openWebsite(final Context context) {
		// The result is ignored, so a failure here shows no message, unlike the other void
		// methods.
		openInBrowser(context, "https://www.exampledev.example");
	}

	private static String getAppTitleAndVersion(final Context context) {
		if (context == null) {
			// A null context gives a null subject.
			return null;
		}
		final String packageName = context.getPackageName();
		final PackageInfo packageInfo = IntentHelper.getPackageInfo(context, packageName);
		// Example result: "Title v1.2 <pkg>". If getPackageInfo returns null, this line throws a
		// NullPointerException.
		return context.getString(R.string.n) + " v" + packageInfo.versionName + " <" + packageName + ">";
	}
}
