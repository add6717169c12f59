/*
 * Breaks text into display lines that fit a pixel width. It first splits on newlines into
 * paragraphs, then splits each paragraph into words that keep their trailing space, and greedily
 * joins neighbouring words while their measured widths add up to at most the width. A word wider
 * than the width stays alone on its line.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {

    public static final String[] wrap(String text, Font font, int width) {
        // The newline itself is dropped, and no joining happens in this pass.
        String[] paragraphs = splitLines(text, font, width, '\n', false, false);
        String[][] wrappedParagraphs = new String[paragraphs.length][];
        int total = 0;
        for (int i = 0; i < paragraphs.length; i++) {
            wrappedParagraphs[i] = splitLines(paragraphs[i], font, width, ' ', true, true);
            total += wrappedParagraphs[i].length;
        }
        int index = 0;
        String[] lines = new String[total];
        for (int i = 0; i < wrappedParagraphs.length; i++) {
            for (int j = 0; j < wrappedParagraphs[i].length; j++) {
                lines[index++] = wrappedParagraphs[i][j];
            }
        }
        return lines;
    }

    private static String[] splitLines(String text, Font font, int width, char delimiter,
            boolean wrapWidth, boolean keepEnd) {
        Vector lines = new Vector();
        Vector lineWidths = new Vector();
        int length = text.length();
        int start = 0;
        while (start < length) {
            int index = text.indexOf(delimiter, start);
            if (index == -1) {
                index = length;
            }
            int end = index;
            // Keeping the delimiter makes "ab cd" split into "ab " and "cd", so spaces survive
            // joining.
            if (keepEnd && end < length) {
                end++;
            }
            String part = text.substring(start, end);
            // An empty piece becomes one space. For example, "a\n\nb" keeps its blank line as "a",
            // " ", "b".
            if (part.length() == 0) {
                part = new StringBuffer().append(part).append(" ").toString();
            }
            lines.addElement(part);
            lineWidths.addElement(new Integer(font.stringWidth(part)));
            start = index + 1;
        }
        if (wrapWidth) {
            int index = 0;
            // Joins sum the stored widths rather than re-measuring the text. index advances only
            // when the next piece does not fit. For example, at width 50, widths 20, 20, 20 give
            // two lines.
            while (index < lines.size() - 1) {
                int width1 = ((Integer) lineWidths.elementAt(index)).intValue();
                int width2 = ((Integer) lineWidths.elementAt(index + 1)).intValue();
                if (width1 + width2 <= width) {
                    lineWidths.setElementAt(new Integer(width1 + width2), index);
                    lineWidths.removeElementAt(index + 1);
                    String text1 = (String) lines.elementAt(index);
                    String text2 = (String) lines.elementAt(index + 1);
                    lines.setElementAt(new StringBuffer().append(text1).append(text2).toString(), index);
                    lines.removeElementAt(index + 1);
                } else {
                    index++;
                }
            }
        }
        int size = lines.size();
        String[] result = new String[size];
        for (int i = size - 1; i >= 0; i--) {
            result[i] = (String) lines.elementAt(i);
        }
        return result;
    }
}
