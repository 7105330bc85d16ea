/*
 * Common base for the wizard's pages. It gives subclasses a helper that inflates the shared page
 * layout and fills in its header and body text.
 */
package com.synorel.sigilo.welcome;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synorel.sigilo.R;

public class WelcomeFragment extends Fragment{
	
	/** An information page of the wizard: a header and its text. */
	protected View buildPage(LayoutInflater inflater, ViewGroup container, String header, CharSequence content) {
		View page = inflater.inflate(R.layout.fragment_welcome_page, container, false);
		((TextView) page.findViewById(R.id.textHeader)).setText(header);
		((TextView) page.findViewById(R.id.textContent)).setText(content);
		return page;
	}
}
