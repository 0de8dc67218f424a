/*
 * Shows feedback to the user. buildNotification returns a notification whose tap opens a given
 * activity. showMessage shows text as a styled Snackbar on an Activity or as a Toast on any other
 * context. On API 26 and later the notification uses one fixed channel, created on every call;
 * earlier levels build it without a channel. Nothing is stored between calls, and IntentHelper
 * uses showMessage to report launch failures.
 */
package com.selmevan.geolocationmodifierfree.helper;

import android.app.Activity;
import android.app.Notification;
import android.app.Notification.Builder;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selmevan.geolocationmodifierfree.R;

public final class MessageHelper {
	/**
	 * Builds a notification that opens the given activity when tapped.
	 */
	public static Notification buildNotification(final Context context,
			final Class<?> clazz, final String ticker,
			final String contentTitle, final String contentText) {
		if (context == null) {
			return null;
		}
		if (IntentHelper.isOreoOrNewer()) {
			final NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				// Creating a channel whose ID already exists leaves a single channel. A failure
				// here, such as a null manager, is ignored, and the builder below still names the
				// channel.
				final NotificationChannel channel = new NotificationChannel(
						"NCI_02051308290102",
						context.getString(R.string.n),
						NotificationManager.IMPORTANCE_DEFAULT);
				manager.createNotificationChannel(channel);
			} catch (final Exception e) {
			}
			final Builder builder = new Builder(context);
			// On API 26 and later the system shows the notification only if this ID matches an
			// existing channel.
			builder.setChannelId("NCI_02051308290102");
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setTicker(ticker);
			builder.setContentTitle(contentTitle);
			builder.setContentText(contentText);
			builder.setVibrate(null);
			final Intent intent = new Intent(context, clazz);
			// Request code 0 and flags 0 make notifications built for the same activity share one
			// PendingIntent.
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			builder.setContentIntent(pendingIntent);
			return builder.build();
		} else {
			final Builder builder = new Builder(context);
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.mipmap.ic_launcher);
			builder.setTicker(ticker);
			builder.setContentTitle(contentTitle);
			builder.setContentText(contentText);
			builder.setVibrate(null);
			final Intent intent = new Intent(context, clazz);
			final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
			builder.setContentIntent(pendingIntent);
			return builder.getNotification();
		}
	}

	/**
	 * @param context : An Activity shows a Snackbar, any other context a Toast.
	 */
	public static void showMessage(final Context context, final CharSequence msg) {
		// Text that StringUtils.isEmpty treats as empty is dropped before the context is checked.
		if (StringUtils.isEmpty(msg)) {
			return;
		}
		if (context == null) {
			return;
		}
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			final Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView(), msg, Snackbar.LENGTH_LONG);
			final View snackbarView = snackbar.getView();
			if (snackbarView == null) {
				snackbar.show();
				return;
			}
			// When the message view, its TextView or the resources cannot be found, the Snackbar
			// is still shown, only with default styling.
			final TextView textView = snackbarView.findViewById(R.id.snackbar_text);
			if (textView == null) {
				snackbar.show();
				return;
			}
			final Resources resources = activity.getResources();
			if (resources == null) {
				snackbar.show();
				return;
			}
			snackbarView.setBackgroundColor(resources.getColor(R.color.f));
			// getDimension already returns pixels, so the size is set in px to avoid scaling it
			// twice.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.k));
			textView.setTextColor(resources.getColor(R.color.b));
			snackbar.show();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
