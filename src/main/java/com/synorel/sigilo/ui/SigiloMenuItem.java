package com.synorel.sigilo.ui;

import android.graphics.drawable.Drawable;

/**
 * One row of a menu list: its title and icon. A row that is not enabled is shown greyed out.
 */
public class SigiloMenuItem {
    public final String title;
    public final Drawable icon;
    public final boolean enabled;

    public SigiloMenuItem(String title, Drawable icon) {
        this(title, icon, true);
    }

    public SigiloMenuItem(String title, Drawable icon, boolean enabled) {
        this.title = title;
        this.icon = icon;
        this.enabled = enabled;
    }
}
