/*
 * Holds the views of one row for both row layouts, looking each up once; views absent from the
 * inflated layout stay null, which is why the adapter checks each before use. Its click handler
 * shows or hides a row's size, date and dimensions details.
 */
package com.selmevan.geolocationmodifierfree.filebrowser;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmevan.geolocationmodifierfree.R;
import com.selmevan.geolocationmodifierfree.ui.animation.SequentialFadeAnimator;

public final class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	public final SequentialFadeAnimator detailAnimator;
	public final ImageView thumbnail;
	public final ImageView selectedIcon;
	public final View toggleView;
	public final TextView nameView;
	public final TextView sizeView;
	public final TextView dateView;
	public final TextView dimensionsView;
	public final TextView headerTitle;
	public final TextView headerCount;
	public final CheckBox checkBox;

	public FileViewHolder(final View itemView) {
		super(itemView);
		thumbnail = itemView.findViewById(R.id.h);
		selectedIcon = itemView.findViewById(R.id.t);
		toggleView = itemView.findViewById(R.id.l);
		nameView = itemView.findViewById(R.id.w);
		sizeView = itemView.findViewById(R.id.u);
		dateView = itemView.findViewById(R.id.v);
		dimensionsView = itemView.findViewById(R.id.k);
		headerTitle = itemView.findViewById(R.id.j);
		headerCount = itemView.findViewById(R.id.x);
		checkBox = itemView.findViewById(R.id.f);
		// Groups the three detail views under one animator and starts them hidden so new rows open
		// collapsed.
		detailAnimator = new SequentialFadeAnimator();
		detailAnimator.addView(dimensionsView);
		detailAnimator.addView(dateView);
		detailAnimator.addView(sizeView);
		detailAnimator.hideAll();
	}

	@Override
	public final void onClick(final View v) {
		if (detailAnimator == null) {
			return;
		}
		// A click on a shown row hides the details at once and leaves any pending message queued.
		if (detailAnimator.visible) {
			detailAnimator.setVisible(false);
			return;
		}
		detailAnimator.setVisible(true);
		// restart the delayed message on every show
		detailAnimator.handler.removeMessages(1980);
		// Dropping the pending one first keeps a single message queued, timed by autoHideDelay
		// from this show.
		detailAnimator.handler.sendEmptyMessageDelayed(1980, detailAnimator.autoHideDelay);
	}
}
