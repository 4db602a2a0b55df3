// Stand-in for the host framework's module com.zoho.yali.core.ds.twodimensional.
package com.zoho.yali.core.ds.twodimensional;

/** A page of rows: the 1-based index of its first row and how many rows it holds. */
public class Range {
    private final int startIndex;
    private final int numberOfObjects;

    public Range(int startIndex, int numberOfObjects) {
        this.startIndex = startIndex;
        this.numberOfObjects = numberOfObjects;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getNumberOfObjects() {
        return numberOfObjects;
    }
}
