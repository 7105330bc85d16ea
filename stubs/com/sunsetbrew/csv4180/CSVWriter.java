/*
 * Stand-in for the csv4180 library's writer (not served by any registry): hands on to
 * com.nofacepress:csv-4180, which has the same API.
 */
package com.sunsetbrew.csv4180;

import java.io.Writer;

public class CSVWriter extends com.nofacepress.csv4180.CSVWriter {
    public CSVWriter(Writer out) {
        super(out);
    }
}
