/*
 * Iterates over spans in a shared text. Each span starts at a start-regex match and ends at the
 * first end-regex match found after that start. One span is fetched ahead, so hasNext answers
 * without searching.
 */
package com.dalralix.dds2.greed.util.comments;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SearchCodeBlock {
    private StringBuilder src;
    private int startShift;
    /**
     * Position where the next search begins. It is set to -1 after a start with no end, which
     * stops every later result.
     */
    private int index;
    private Matcher endMatcher;
    private Matcher startMatcher;
    private CodeBlock codeBlock = null;
    private CodeBlock nextCodeBlock = null;

    SearchCodeBlock(final StringBuilder s, final String startRegex, final String endRegex, final int startShift1) {
        src = s;
        startShift = startShift1;
        startMatcher = Pattern.compile(startRegex).matcher(src);
        endMatcher = Pattern.compile(endRegex).matcher(src);
        index = 0;
        nextCodeBlock = findNextInternal();
    }

    private CodeBlock findNextInternal() {
        CodeBlock codeBlock = null;

        if (index < 0) {
            return null;
        }
        // Matcher.find(int) resets the matcher, so text appended to the buffer after construction
        // is still searched.
        if (!startMatcher.find(index)) {
            return null;
        }
        int sectionStart = startMatcher.start();
        if (sectionStart < 0) {
            return null;
        }
        // Searching from one past the start stops a shared pattern such as a quote from closing
        // itself: "ab" gives [0,4).
        if (endMatcher.find(sectionStart + 1)) {
            int sectionEnd = endMatcher.end();
            index = sectionEnd;
            codeBlock = new CodeBlock(sectionStart + startShift, sectionEnd);
        } else {
            index = -1;
        }
        return codeBlock;
    }

    CodeBlock next() {
        codeBlock = nextCodeBlock;
        nextCodeBlock = findNextInternal();
        return codeBlock;
    }

    boolean hasNext() {
        return nextCodeBlock != null;
    }

    CodeBlock getCurrentBlock() {
        return codeBlock;
    }

    /**
     * Drops the old lookahead. The current block becomes the first span at or after index and the
     * lookahead the one after it, so callers read the current block with getCurrentBlock.
     */
    public void setIndex(int index) {
        this.index = index;

        codeBlock = findNextInternal();
        nextCodeBlock = findNextInternal();
    }
}
