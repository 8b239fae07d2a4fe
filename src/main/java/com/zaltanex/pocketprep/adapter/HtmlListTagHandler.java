package com.zaltanex.pocketprep.adapter;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Html.fromHtml leaves list tags to this handler: each li of a ul starts a line with a bullet, each
 * li of an ol a line with its number. Nested lists are indented.
 */
public class HtmlListTagHandler implements Html.TagHandler {

    // One entry per open list: -1 for ul, else the last number used in the ol.
    private final Deque<Integer> lists = new ArrayDeque<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(tag.equalsIgnoreCase("ul") ? -1 : 0);
            } else if (!lists.isEmpty()) {
                lists.pop();
                startLine(output);
            }
        } else if (tag.equalsIgnoreCase("li") && opening) {
            startLine(output);
            // One four-space indent per enclosing list, e.g. an item two lists deep gets one.
            for (int i = 1; i < lists.size(); i++) {
                output.append("    ");
            }
            if (lists.isEmpty() || lists.peek() < 0) {
                output.append("\u2022 ");
            } else {
                // Advances the number of the innermost ol, e.g. its third li shows "3. ".
                int number = lists.pop() + 1;
                lists.push(number);
                output.append(String.valueOf(number)).append(". ");
            }
        }
    }

    private static void startLine(Editable output) {
        // Avoids a blank first line and a doubled newline.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append("\n");
        }
    }
}
