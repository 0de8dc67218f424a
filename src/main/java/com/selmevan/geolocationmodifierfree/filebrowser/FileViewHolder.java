package com.selmevan.geolocationmodifierfree.filebrowser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevan.geolocationmodifierfree.R;
import com.selmevan.geolocationmodifierfree.ui.animation.SequentialFadeAnimator;

/**
 * Also acts as the click listener of its own toggle view, which shows or hides the detail views.
 */
public final class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public final SequentialFadeAnimator clickGuard;
	public final ImageView thumbnail;
	public final ImageView selectedIcon;
	public final View toggleView;
	public final TextView nameView;
	public final TextView infoView;
	public final TextView sizeView;
	public final TextView pathView;
	public final TextView headerTitle;
	public final TextView headerCount;
	public final CheckBox checkBox;

	public FileViewHolder(final View itemView) {
		super(itemView);
		thumbnail = (ImageView) itemView.findViewById(R.id.h);
		selectedIcon = (ImageView) itemView.findViewById(R.id.t);
		toggleView = itemView.findViewById(R.id.l);
		nameView = (TextView) itemView.findViewById(R.id.w);
		infoView = (TextView) itemView.findViewById(R.id.u);
		sizeView = (TextView) itemView.findViewById(R.id.v);
		pathView = (TextView) itemView.findViewById(R.id.k);
		headerTitle = (TextView) itemView.findViewById(R.id.j);
		headerCount = (TextView) itemView.findViewById(R.id.x);
		checkBox = (CheckBox) itemView.findViewById(R.id.f);
		// Registers the three detail views and starts hidden, so a new row opens collapsed.
		clickGuard = new SequentialFadeAnimator();
		clickGuard.addView(pathView);
		clickGuard.addView(sizeView);
		clickGuard.addView(infoView);
		clickGuard.hideAll();
	}

	@Override
	public final void onClick(final View v) {
		final SequentialFadeAnimator guard = clickGuard;
		if (guard == null) {
			return;
		}
		// A second click while shown hides at once instead of restarting the timer.
		if (guard.visible) {
			guard.setVisible(false);
			return;
		}
		guard.setVisible(true);
		// restart the delayed message on every show
		guard.handler.removeMessages(1980);
		guard.handler.sendEmptyMessageDelayed(1980, guard.autoHideDelay);
	}
}
