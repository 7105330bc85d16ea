package com.synorel.sigilo.util;

/**
 * One row of the import screen's file list: the file or folder name, a description ("Folder",
 * "Parent Directory" or "File Size: n") and its absolute path. Rows sort by name.
 */
public class Option implements Comparable<Option> {

	private final String name;
	private final String data;
	private final String path;

	public Option(String name, String data, String path) {
		this.name = name;
		this.data = data;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int compareTo(Option another) {
		return name.compareToIgnoreCase(another.name);
	}
}
