/*
 * Clicks open CrossMarketingActivity only after enableStart and then start have been called; stop
 * turns clicks off again.
 */
package com.zenrano.crossmarketing.customs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.zenrano.crossmarketing.CrossMarketingActivity;

/**
 * Stand-in for the cross-promotion SDK's button: a plain "More" button that opens the
 * placeholder promotion screen while started.
 */
public class CrossMarketingButton extends Button {

	private boolean startEnabled, started;

	public CrossMarketingButton(final Context context) {
		super(context);
		setText("More");
		setTextSize(32);
		setTextColor(Color.WHITE);
		setBackgroundColor(0xFF336699);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (started) {
					context.startActivity(new Intent(context, CrossMarketingActivity.class));
				}
			}
		});
	}

	public void enableStart() {
		startEnabled = true;
	}

	public void start() {
		started = startEnabled;
	}

	public void stop() {
		started = false;
	}
}
