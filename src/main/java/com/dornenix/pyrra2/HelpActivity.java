/*
 * Shows the scrollable help text by rendering the html_help string as HTML. The activity is also
 * the image getter, so each image tag in that markup is resolved by name to a drawable resource of
 * this app. Leaving the screen sets a top-to-bottom transition.
 */
package com.dornenix.pyrra2;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

/** Activity to show the help text. A simple HTML-like markup is used.
 */
public class HelpActivity extends Activity implements Html.ImageGetter {

	@Override
	public Drawable getDrawable(String source) {
		LevelListDrawable d = new LevelListDrawable();
		Resources res = getResources();
		// The tag's source attribute is used as the name of a drawable resource in this app's
		// package.
		int id = res.getIdentifier(source, "drawable", this.getPackageName());
		Drawable image = res.getDrawable(id);
		d.addLevel(0, 0, image);
		// Html.fromHtml draws the image at the drawable's bounds, so they are set to the image's
		// intrinsic size.
		d.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
		return d;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
        
		TextView tv = (TextView) findViewById(R.id.t_help);
		tv.setMovementMethod(new ScrollingMovementMethod());
		String html = getString(R.string.html_help);
		// Passing this as the image getter makes getDrawable above supply every image in the
		// markup.
		tv.setText(Html.fromHtml(html, this, null));
    }
	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.from_top, R.anim.to_bottom);
		super.onPause();
	}
}
