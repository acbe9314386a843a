/*
 * Renders ul, ol and li tags from Html.fromHtml as indented bullet or numbered lines. tagStack
 * holds the open lists, innermost on top, and listCounters holds the next number for each open ol.
 * Opening an li drops a zero-length marker span at the end of the output. Closing it swaps that
 * marker for margin and bullet spans covering the item's text. Both stacks live on the instance,
 * so their state carries over between calls on the same handler.
 */
package com.app.icrushiflushapp.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;

import java.util.Stack;

import org.xml.sax.XMLReader;

public class HtmlListTagHandler implements Html.TagHandler {

    Stack<String> tagStack = new Stack<>();
    Stack<Integer> listCounters = new Stack<>();

    @Override
    public void handleTag(final boolean opening, final String tag, final Editable output,final XMLReader xmlReader) {

        if (tag.equalsIgnoreCase("ul")) {

            if (opening) {

                tagStack.push(tag);

            } else {

                tagStack.pop();
            }

        } else if (tag.equalsIgnoreCase("ol")) {

            if (opening) {

                tagStack.push(tag);

                // Numbering for this list starts at 1. The toString result is discarded.
                listCounters.push(1).toString();

            } else {

                tagStack.pop();

                listCounters.pop().toString();
            }

        } else if (tag.equalsIgnoreCase("li")) {

            if (opening) {

                // Starts each item on a new line unless the output is empty or already ends with
                // one.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {

                    output.append("\n");

                }

                // An li needs an open ul or ol around it. With an empty stack, peek throws
                // EmptyStackException.
                final String parentTag = tagStack.peek();

                if (parentTag.equalsIgnoreCase("ol")) {

                    setSpanAtEnd(output, new HtmlListTagHandler.OrderedListMarker());

                    // For example, a counter of 3 writes "3. " and then becomes 4 for the next
                    // item.
                    output.append(listCounters.peek().toString() + ". ");

                    listCounters.push(listCounters.pop() + 1);

                } else if (parentTag.equalsIgnoreCase("ul")) {

                    setSpanAtEnd(output, new HtmlListTagHandler.UnorderedListMarker());
                }

            } else if (tagStack.peek().equalsIgnoreCase("ul")) {

                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {

                    output.append("\n");

                }

                int bulletMargin = 10;

                if (tagStack.size() > 1) {

                    // Nested bullets subtract the bullet's own leading margin, and each level past
                    // the second subtracts 20 more. At depth 3, for example, the value is 10 minus
                    // that margin minus 20.
                    bulletMargin = 10 - bulletSpan.getLeadingMargin(true);

                    if (tagStack.size() > 2) {

                        bulletMargin -= (tagStack.size() - 2) * 20;
                    }
                }

                // Indents by 20 per level beyond the first: depth 1 gives 0, depth 2 gives 20.
                replaceSpan(output, HtmlListTagHandler.UnorderedListMarker.class, new LeadingMarginSpan.Standard(20 * (tagStack.size() - 1)), new BulletSpan(bulletMargin));

            } else if (tagStack.peek().equalsIgnoreCase("ol")) {

                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {

                    output.append("\n");

                }

                // Example: depth 1 gives 0 and depth 2 gives 20. Depth 3 gives 40 - 20 = 20, and
                // depth 4 gives 60 - 40 = 20, so any depth past 2 stays at 20.
                int numberMargin =20 * (tagStack.size() - 1);

                if (tagStack.size() > 2) {

                    numberMargin -= (tagStack.size() - 2) * 20;

                }

                replaceSpan(output, HtmlListTagHandler.OrderedListMarker.class, new LeadingMarginSpan.Standard(numberMargin));

            }

        } else if (opening) {

            // Other tags are left to Html. They are only logged, and only when they open.
            Log.d("TagHandler", "Found an unsupported tag " + tag);

        }
    }

    private static void setSpanAtEnd(final Editable text, final Object span) {

        final int length = text.length();

        // SPAN_MARK_MARK keeps this zero-length span at the item's start while text is appended
        // after it, so getSpanStart later finds where the item began.
        text.setSpan(span, length, length, Spanned.SPAN_MARK_MARK);

    }

    // Replaces the last marker span of the given kind with the given spans, covering the list item.
    private static void replaceSpan(final Editable text, final Class<?> kind, final Object... replacementSpans) {

        final int listItemEnd = text.length();

        final Object lastListItemMarker = findLastSpan(text, kind);

        final int listItemStart = text.getSpanStart(lastListItemMarker);

        text.removeSpan(lastListItemMarker);

        // An empty item gets no spans, but its marker is still removed.
        if (listItemStart != listItemEnd) {

            for (final Object replacementSpan : replacementSpans) {

                text.setSpan(replacementSpan, listItemStart, listItemEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }
    }

    /**
     * Returns null when no span of that kind exists. Otherwise it returns the last one in getSpans
     * order.
     */
    private static Object findLastSpan(final Spanned text, final Class<?> kind) {

        final Object[] spans = text.getSpans(0, text.length(), kind);

        if (spans.length == 0) {

            return null;
        }
        return spans[spans.length - 1];
    }

    /**
     * Used only to read a bullet's leading margin for nested bullet lists.
     */
    private static final BulletSpan bulletSpan = new BulletSpan(10);

    private static class OrderedListMarker {
    }

    private static class UnorderedListMarker {
    }
}
