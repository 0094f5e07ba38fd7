package app.content;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ClipData;
import android.text.Selection;
import android.text.style.StyleSpan;
import android.widget.EditText;

import androidx.core.view.ContentInfoCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContentReceiverTest {
    static ContentInfoCompat content(ClipData clip, int source, int flags) {
        return new ContentInfoCompat.Builder(clip, source).setFlags(flags).build();
    }

    @Test
    public void insertsClipTextOverTheSelectionAndPassesInputMethodContentOn() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setText("hello world");
        Selection.setSelection(edit.getText(), 11, 6);
        ContentReceiver receiver = new ContentReceiver();

        ContentInfoCompat fromIme = content(ClipData.newPlainText("l", "x"), ContentInfoCompat.SOURCE_INPUT_METHOD, 0);
        assertSame(fromIme, receiver.onReceiveContent(edit, fromIme));
        assertEquals("hello world", edit.getText().toString());

        ClipData clip = ClipData.newPlainText("l", "there");
        clip.addItem(new ClipData.Item("again"));
        assertNull(receiver.onReceiveContent(edit, content(clip, ContentInfoCompat.SOURCE_CLIPBOARD, 0)));
        assertEquals("hello there\nagain", edit.getText().toString());
        assertEquals(edit.length(), Selection.getSelectionEnd(edit.getText()));

        // styled text is converted to plain text when asked
        ClipData html = ClipData.newHtmlText("l", "bold", "<b>bold</b>");
        edit.setText("");
        receiver.onReceiveContent(edit, content(html, ContentInfoCompat.SOURCE_APP, ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT));
        assertEquals("bold", edit.getText().toString());
        assertEquals(0, edit.getText().getSpans(0, edit.length(), StyleSpan.class).length);
    }
}
