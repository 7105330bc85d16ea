package com.synorel.sigilo.welcome;

import android.support.v4.app.Fragment;

public class WelcomeFragment extends Fragment{
	
}
