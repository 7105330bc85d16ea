/*
 * Row model for a checkable list: display text, check state, and a position supplied by whoever
 * creates it.
 */
package com.synorel.sigilo.ui;

public class CheckedListItem {
    public boolean checked;
    public int originalArrayPos;
    public String text;

    public CheckedListItem(String text, boolean checked, int originalArrayPos) {
        this.text = text;
        this.checked = checked;
        this.originalArrayPos = originalArrayPos;
    }
}
