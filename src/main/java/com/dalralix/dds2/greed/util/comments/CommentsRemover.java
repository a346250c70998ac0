/*
 * Removes comments from source text but keeps comment markers that sit inside double-quoted
 * strings. replaceComments makes one pass for block comments and then a second pass for line
 * comments over the first pass's output. Each pass walks comment spans from one SearchCodeBlock
 * and string spans from another over the same buffer, and copies only the text between the removed
 * comment spans.
 */
package com.dalralix.dds2.greed.util.comments;

public class CommentsRemover {

    public static StringBuilder replaceComments(StringBuilder src) {
        StringBuilder sb = replaceComments(src, "(?<!/)/\\*", "\\*/", 0);
        // The end pattern consumes the line break, so it is removed with the comment: "a // c\nb"
        // becomes "a b".
        sb = replaceComments(sb,"//", "[\\n\\r]", 0);
        return sb;
    }

    private static StringBuilder replaceComments(StringBuilder src, String start, String endRegex, int startShift) {
        SearchCodeBlock commentSearch =
                new SearchCodeBlock(src, start, endRegex, startShift);
        StringBuilder sb = new StringBuilder();
        // This changes the caller's buffer. The newline carries into this pass's output, so the
        // second pass already sees an end for a line comment on the last line.
        src.append("\n");
        SearchCodeBlock stringSearch =
                new SearchCodeBlock(src, "\"", "\"", 0);
        int index = 0;
        CodeBlock string = null;
        CodeBlock block = commentSearch.hasNext() ? commentSearch.next() : null;
        while (block != null) {
            if (stringSearch.hasNext()) {
                string = getNextString(stringSearch, block);
            }
            // A comment that starts inside a string literal is kept as text, and the search
            // restarts after the string; setIndex makes its first block the current one.
            if (string != null && isCommentInsideString(string, block)) {
                commentSearch.setIndex(string.end);
                block = commentSearch.getCurrentBlock();
                continue;
            }
            // Moving the string search past the removed comment stops quotes inside the comment
            // from pairing with quotes in the code.
            stringSearch.setIndex(block.end);

            // Keeps the text from the previous cut up to the comment start, then skips to the
            // comment's exclusive end.
            sb.append(src.substring(index, block.start));
            index = block.end;
            block = commentSearch.hasNext() ? commentSearch.next() : null;
        }
        if (index <= src.length()) {
            // Copies whatever follows the last removed span, including the appended newline.
            sb.append(src.substring(index));
        }
        return sb;
    }

    private static boolean isCommentInsideString(CodeBlock string, CodeBlock comment) {
        return string.start < comment.start && comment.start < string.end;
    }

    /**
     * Skips strings that end before the comment starts. getCurrentBlock is null until next() has
     * been called once, which is why it falls back to next().
     */
    private static CodeBlock getNextString(SearchCodeBlock searchString, CodeBlock comment) {
        if (!searchString.hasNext()) {
            return null;
        }
        CodeBlock string = searchString.getCurrentBlock();
        if (string == null) {
         string = searchString.next();
        }
        while (string != null && string.end < comment.start) {
            string = searchString.next();
        }
        return string;
    }
}
