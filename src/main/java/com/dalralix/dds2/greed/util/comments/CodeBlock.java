/*
 * Holds a half-open character span [start, end) found by a search.
 */
package com.dalralix.dds2.greed.util.comments;

class CodeBlock {
    int start;
    int end;

    CodeBlock(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
