/*
 * Shows the about screen by loading the activity_about layout and filling its text view with the
 * s_about string resource, rendered as HTML.
 */
package com.dornenix.pyrra2;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

/** Activity to show the information about the game.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

        TextView tv = (TextView) findViewById(R.id.t_about);
        String html = getString(R.string.s_about);
        tv.setText(Html.fromHtml(html));
    }
}
