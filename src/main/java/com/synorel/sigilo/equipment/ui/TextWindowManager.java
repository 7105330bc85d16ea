/*
 * Writes HTML-formatted strings into the header and content text views of a text window, parsing
 * them with Html.fromHtml so that tags such as <b> and <br/> render as styling.
 */
package com.synorel.sigilo.equipment.ui;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.synorel.sigilo.R;

/*
 * This class handles information that is to be displayed in the text window.
 */
public class TextWindowManager {
	
	private final View view;
	private final TextView contentTextView;
	
	private final TextView headerTextView;
	
	
	/**
	 * Both views are looked up once here, so the given view must already contain them.
	 */
	public TextWindowManager(final View view) {
		this.view = view;
		headerTextView = (TextView)this.view.findViewById(R.id.textWindowHeader);
		contentTextView = (TextView)this.view.findViewById(R.id.textWindowContent);
	}

	
	public void setContentText(final String text) {
		contentTextView.setText(Html.fromHtml(text));
	}
	
	public void setHeaderText(final String text) {
		headerTextView.setText(Html.fromHtml(text));
	}
	
	
}
