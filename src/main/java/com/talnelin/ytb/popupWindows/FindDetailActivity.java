/*
 * Shows a FindModel handed over in the starting intent, filling the title, author and content
 * views once in onCreate. The content is run through Html.fromHtml, so tags become styled text.
 */
package com.talnelin.ytb.popupWindows;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talnelin.ytb.R;
import com.talnelin.ytb.model.FindModel;

/**
 * 发现：一篇文章的标题、作者和正文
 */
public class FindDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_detail);
		// The caller must put a Serializable FindModel under "model"; without it, model is null
		// and the lines below fail.
		FindModel model = (FindModel) getIntent().getSerializableExtra("model");
		((TextView) findViewById(R.id.detail_title)).setText(model.getTitle());
		((TextView) findViewById(R.id.detail_author)).setText(model.getAuthor());
		// The content is the article's HTML.
		((TextView) findViewById(R.id.detail_content)).setText(Html.fromHtml(model.getContent()));
	}

	/**
	 * Closes the page; it takes a View so a layout can name it as a click handler.
	 */
	public void back(View view) {
		finish();
	}
}
