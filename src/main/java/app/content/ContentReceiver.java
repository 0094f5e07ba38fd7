/*
 * Inserts clip content into the receiving TextView's editable text. The first item that yields
 * text replaces the current selection, and each later item is added at the cursor after a newline.
 * Styling is stripped when plain text is requested. Content from the input method is handed back
 * untouched; all other content is reported as consumed.
 */
package app.content;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.OnReceiveContentListener;
import androidx.core.view.ContentInfoCompat;

public final class ContentReceiver implements OnReceiveContentListener {
    @Override
    public ContentInfoCompat onReceiveContent(View rcvView, ContentInfoCompat payload) {
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        // The input-method source is checked before any cast or selection change, so that content
        // leaves the view untouched.
        if (payload.getSource() == ContentInfoCompat.SOURCE_INPUT_METHOD) {
            return payload; // Content from this source is handed back unconsumed.
        }

        ClipData clipData = payload.getClip();
        int flags = payload.getFlags();

        // Both casts assume the receiving view is a TextView whose text is Editable; any other
        // view or text type throws ClassCastException.
        TextView tv = (TextView) rcvView;
        Editable editable = (Editable) tv.getText();
        Context context = tv.getContext();

        boolean didFirst = false;
        for (int i = 0; i < clipData.getItemCount(); i++) {
            CharSequence text;
            ClipData.Item item = clipData.getItemAt(i);
            // Flag bit 1 asks for plain text.
            if ((flags & ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT) != 0) {
                text = item.coerceToText(context);
                // coerceToText can still return styled text, so toString drops the spans before
                // insertion.
                if (text instanceof Spanned) {
                    text = text.toString();
                }
            } else {
                text = item.coerceToStyledText(context);
            }
            // Items that coerce to null are skipped without setting didFirst, so the next item
            // that has text still replaces the selection.
            if (text != null) {
                if (!didFirst) {
                    int selStart = Selection.getSelectionStart(editable);
                    int selEnd = Selection.getSelectionEnd(editable);
                    // The selection can run backwards, and either end is -1 when there is none, so
                    // the ends are ordered and clamped: selStart 7, selEnd 3 gives start 3, end 7;
                    // both -1 gives 0, 0, an insert at the beginning.
                    int start = Math.max(0, Math.min(selStart, selEnd));
                    int end = Math.max(0, Math.max(selStart, selEnd));
                    // The cursor is parked at the end of the range before replace, so it ends up
                    // after the inserted text, where later items are appended.
                    Selection.setSelection(editable, end);
                    editable.replace(start, end, text);
                    didFirst = true;
                } else {
                    // Each insert at the cursor moves it forward, so items land in clip order,
                    // separated by newlines.
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), text);
                }
            }
        }
        // Null reports everything as consumed, even when no item produced text and nothing was
        // inserted.
        return null;
    }
}
