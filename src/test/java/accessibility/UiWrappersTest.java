/*
 * Robolectric tests of three view helpers. The first drives TouchExplorationListener over a
 * dropdown TextInputLayout. It expects the icon view to be marked not important for accessibility
 * while touch exploration is on and the field is not editable, and to stay so when exploration
 * turns off with the field editable. It then expects SubMenuWrapper to return the same wrapped
 * item on every call. The second expects ContentReceiver to hand input method content back
 * untouched, to replace the selection with clipboard items joined by newlines, and to drop styling
 * when asked for plain text.
 */
package accessibility;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.text.Selection;
import android.text.method.TextKeyListener;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.core.internal.view.SupportSubMenu;
import androidx.core.view.ContentInfoCompat;
import app.content.ContentReceiver;
import com.google.android.material.textfield.TextInputLayout;
import menu.SubMenuWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import textinput.TextInputDelegate;

/** The androidx and material view residue: accessibility, menu and content-receiver wrappers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiWrappersTest {
    /** appcompat's sub-menu, as the support sub-menu it is. */
    static final class Sub extends SubMenuBuilder implements SupportSubMenu {
        /**
         * Combines appcompat's sub-menu with the support interface, so SubMenuWrapper accepts it.
         */
        Sub(Context context, MenuBuilder parent, MenuItemImpl item) { super(context, parent, item); }
    }

    @Test
    public void dropdownIconFollowsTouchExplorationAndSubMenuWrapsItsItemOnce() {
        // TextInputLayout must be created with a Material Components theme; without one its
        // constructor throws.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light);
        TextInputLayout layout = new TextInputLayout(context);
        AutoCompleteTextView dropdown = new AutoCompleteTextView(context);
        layout.addView(dropdown);
        View icon = new View(context);
        TouchExplorationListener listener = new TouchExplorationListener(new TextInputDelegate(layout, icon));
        // With no key listener the dropdown is not editable, which is the case where the icon is
        // hidden.
        dropdown.setKeyListener(null);
        listener.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, icon.getImportantForAccessibility());
        dropdown.setKeyListener(TextKeyListener.getInstance());
        listener.onTouchExplorationStateChanged(false);  // an editable field is left as it is
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, icon.getImportantForAccessibility());

        MenuBuilder menu = new MenuBuilder(context);
        // The item returned by add is cast to MenuItemImpl so the sub-menu can be built around it.
        SubMenuWrapper wrapper = new SubMenuWrapper(context, new Sub(context, menu, (MenuItemImpl) menu.add("Sort")));
        MenuItem item = wrapper.getItem();
        assertEquals("Sort", item.getTitle());
        // assertSame shows the wrapper caches its item rather than wrapping it again on each call.
        assertSame(item, wrapper.getItem());
    }

    @Test
    public void insertsClipTextOverTheSelectionAndPassesInputMethodContentOn() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.setText("hello world");
        // Anchor 11 and focus 6 select "world" backwards; the insert must still replace characters
        // 6 to 11.
        Selection.setSelection(edit.getText(), 11, 6);
        ContentReceiver receiver = new ContentReceiver();
        ContentInfoCompat fromIme = new ContentInfoCompat.Builder(ClipData.newPlainText("l", "x"), ContentInfoCompat.SOURCE_INPUT_METHOD).build();
        // Content from the input method comes back as the same object, meaning the receiver
        // consumed none of it and leaves it to default handling.
        assertSame(fromIme, receiver.onReceiveContent(edit, fromIme));

        ClipData clip = ClipData.newPlainText("l", "there");
        clip.addItem(new ClipData.Item("again"));
        // Null means all content was consumed: the two items, joined by a newline, replace
        // "world", giving "hello " + "there" + "\n" + "again".
        assertNull(receiver.onReceiveContent(edit, new ContentInfoCompat.Builder(clip, ContentInfoCompat.SOURCE_CLIPBOARD).build()));
        assertEquals("hello there\nagain", edit.getText().toString());

        // styled text is converted to plain text when asked
        edit.setText("");
        receiver.onReceiveContent(edit, new ContentInfoCompat.Builder(ClipData.newHtmlText("l", "bold", "<b>bold</b>"), ContentInfoCompat.SOURCE_APP)
                .setFlags(ContentInfoCompat.FLAG_CONVERT_TO_PLAIN_TEXT).build());
        // No StyleSpan remains, so the bold HTML was inserted as plain text.
        assertEquals(0, edit.getText().getSpans(0, edit.length(), StyleSpan.class).length);
    }
}
