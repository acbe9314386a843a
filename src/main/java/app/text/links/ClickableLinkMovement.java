package app.text.links;

import android.graphics.RectF;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A {@link LinkMovementMethod} that highlights the {@link URLSpan} under the
 * finger while it is pressed and dispatches clicks on it to an optional
 * {@link LinkClickListener}.
 * <p>
 * To "linkify" existing text views with this movement method,
 * use {@link #linkify(int, TextView...)}.
 * <p>
 * To create a new instance, use {@link #newInstance()}. A custom
 * {@link LinkClickListener} can be set with {@link #setOnLinkClickListener(LinkClickListener)}.
 * <p>
 * NOTE: When a click listener is set on an instance, all the text views using
 * that instance will use that click listener.
 */
public class ClickableLinkMovement extends LinkMovementMethod {

  /**
   * Callback interface when a URL is clicked.
   */
  public interface LinkClickListener {
    /**
     * @param widget The widget whose linked span was clicked.
     * @param url The URL the span points to.
     * @return <code>true</code> to stop propagation of this event (i.e.
     * don't execute the default action). <code>false</code> to let the
     * span perform its default click action.
     */
    boolean onLinkClick(TextView widget, String url);
  }

  public static ClickableLinkMovement newInstance() {
    return new ClickableLinkMovement();
  }

  /**
   * Adds hyperlinks to the specified text views, and sets a new ClickableLinkMovement
   * instance on them.
   *
   * Use this method so you don't have to set the movement method on each of the
   * text views explicitly. If you need to customize your text view handling, set
   * the movement method to the instance returned by {@link #newInstance()}.
   */
  public static ClickableLinkMovement linkify(int mask, TextView... textView) {
    ClickableLinkMovement movement = newInstance();
    for (TextView tv : textView) {
      tv.setMovementMethod(movement);
      Linkify.addLinks(tv, mask);
    }
    return movement;
  }

  private ClickableLinkMovement() {
  }

  private static final Class clickableSpanClass = ClickableSpan.class;
  private static ClickableLinkMovement defaultInstance;

  private TextView textView;
  private boolean highlighted;
  private LinkClickListener listener;

  private final RectF linkBounds = new RectF();
  private boolean pressedOnLink;

  @Override
  public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
    // One instance can serve many views, so this tracks whichever view was touched last; all press
    // state is shared across those views.
    if (widget != textView) {
      textView = widget;
      // Clearing the auto-link mask keeps the setText calls in the highlight methods from
      // linkifying the text again, which would replace the span being tracked.
      textView.setAutoLinkMask(0);
    }
    // The hit test runs on every action, so moving off the link clears the highlight before the
    // finger lifts.
    URLSpan span = findUrlSpan(buffer, event);
    if (span != null) {
      highlightSpan(span, buffer);
    } else {
      removeHighlight();
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A click needs both the press and the release on a link; releasing on a link after
        // pressing on plain text does nothing.
        pressedOnLink = span != null;
        return true;
      case MotionEvent.ACTION_MOVE:
        return true;
      case MotionEvent.ACTION_UP:
        if (span != null && pressedOnLink) {
          dispatchClick(span);
        }
        removeHighlight();
        pressedOnLink = false;
        return true;
      default:
        return false;
    }
  }

  protected URLSpan findUrlSpan(Spannable buffer, MotionEvent event) {
    // Convert view coordinates to layout coordinates, e.g. x 120 with 16 px left padding and
    // scrollX 40 gives 144.
    int touchX = (int) event.getX();
    int touchY = (int) event.getY();
    touchX -= textView.getTotalPaddingLeft();
    touchY -= textView.getTotalPaddingTop();
    touchX += textView.getScrollX();
    touchY += textView.getScrollY();
    Layout layout = textView.getLayout();
    int line = layout.getLineForVertical(touchY);
    int offset = layout.getOffsetForHorizontal(line, touchX);
    // The offset lookup clamps to the nearest character, so touches past the end of a short line
    // are rejected by checking these line bounds.
    linkBounds.left = layout.getLineLeft(line);
    linkBounds.top = layout.getLineTop(line);
    linkBounds.right = linkBounds.left + layout.getLineWidth(line);
    linkBounds.bottom = layout.getLineBottom(line);
    // Only accept touches that fall within the text of the touched line
    if (linkBounds.contains(touchX, touchY)) {
      // A zero-length range returns the spans covering the offset; the first URLSpan found wins.
      Object[] spans = buffer.getSpans(offset, offset, clickableSpanClass);
      for (Object span : spans) {
        if (span instanceof URLSpan) {
          return (URLSpan) span;
        }
      }
    }
    return null;
  }

  protected void highlightSpan(URLSpan span, Spannable buffer) {
    // The highlight is added once per press; later calls do nothing until removeHighlight runs.
    if (!highlighted) {
      highlighted = true;
      int spanStart = buffer.getSpanStart(span);
      int spanEnd = buffer.getSpanEnd(span);
      buffer.setSpan(new BackgroundColorSpan(textView.getHighlightColor()), spanStart, spanEnd,
          Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      textView.setText(buffer);
      Selection.setSelection(buffer, spanStart, spanEnd);
    }
  }

  protected void removeHighlight() {
    if (highlighted) {
      highlighted = false;
      // Every BackgroundColorSpan in the text is removed, including ones not added here.
      Spannable buffer = (Spannable) textView.getText();
      BackgroundColorSpan[] spans =
          buffer.getSpans(0, buffer.length(), BackgroundColorSpan.class);
      for (BackgroundColorSpan span : spans) {
        buffer.removeSpan(span);
      }
      textView.setText(buffer);
      Selection.removeSelection(buffer);
    }
  }

  /**
   * Sets a click listener for URLSpan clicks. Note that this also means that
   * all the text views using this instance will use this listener. To tell the
   * text views apart, check the passed-in {@link TextView} parameter.
   */
  public ClickableLinkMovement setOnLinkClickListener(LinkClickListener listener) {
    if (this == defaultInstance) {
      throw new UnsupportedOperationException("Setting a click listener on the instance returned by getInstance() is not supported. " +
          "Please use newInstance() or any of the linkify() methods instead.");
    } else {
      this.listener = listener;
      return this;
    }
  }

  protected void dispatchClick(URLSpan span) {
    String url = span.getURL();
    boolean handled = false;
    if (listener != null) {
      handled = listener.onLinkClick(textView, url);
    }
    // A listener returning true suppresses the span's own click action.
    if (!handled) {
      span.onClick(textView);
    }
  }
}
