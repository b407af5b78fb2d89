package com.zenrano.crossmarketing;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the cross-promotion SDK's screen: it shows a placeholder in place of the
 * promotion and closes when tapped.
 */
public class CrossMarketingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView placeholder = new TextView(this);
		placeholder.setText("More games\n(tap to close)");
		placeholder.setTextSize(48);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setTextColor(Color.WHITE);
		placeholder.setBackgroundColor(0xFF336699);
		placeholder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(placeholder);
	}
}
