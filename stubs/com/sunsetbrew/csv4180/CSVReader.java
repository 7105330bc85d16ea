/*
 * Stand-in for the csv4180 library's reader (not served by any registry): hands on to
 * com.nofacepress:csv-4180, which has the same API.
 */
package com.sunsetbrew.csv4180;

import java.io.Reader;

public class CSVReader extends com.nofacepress.csv4180.CSVReader {
    public CSVReader(Reader in) {
        super(in);
    }
}
