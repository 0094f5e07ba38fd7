package accessibility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.text.method.TextKeyListener;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AutoCompleteTextView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.core.internal.view.SupportSubMenu;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import app.ui.BottomSheetClickListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import menu.SubMenuWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import textinput.TextInputDelegate;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiWrappersTest {
    /** appcompat's sub-menu, as the support sub-menu it is. */
    static final class Sub extends SubMenuBuilder implements SupportSubMenu {
        Sub(Context context, MenuBuilder parent, MenuItemImpl item) { super(context, parent, item); }
    }

    @Test
    public void wrappersReachTheirTargets() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        new ActionClickableSpan(7, AccessibilityNodeInfoCompat.wrap(node), 0x7f0a0001).onClick(null);
        android.util.Pair<Integer, android.os.Bundle> done = shadowOf(node).getPerformedActionsWithArgs().get(0);
        assertEquals(0x7f0a0001, (int) done.first);
        assertEquals(7, done.second.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));

        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light);
        TextInputLayout layout = new TextInputLayout(context);
        AutoCompleteTextView dropdown = new AutoCompleteTextView(context);
        layout.addView(dropdown);
        View icon = new View(context);
        TouchExplorationListener listener = new TouchExplorationListener(new TextInputDelegate(layout, icon));
        dropdown.setKeyListener(null);
        listener.onTouchExplorationStateChanged(true);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, icon.getImportantForAccessibility());
        listener.onTouchExplorationStateChanged(false);
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, icon.getImportantForAccessibility());
        dropdown.setKeyListener(TextKeyListener.getInstance());
        listener.onTouchExplorationStateChanged(true);  // an editable field is left as it is
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, icon.getImportantForAccessibility());

        BottomSheetBehavior<View> sheet = new BottomSheetBehavior<>();
        assertTrue(new BottomSheetClickListener(sheet, BottomSheetBehavior.STATE_EXPANDED).onClick(icon));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());

        MenuBuilder menu = new MenuBuilder(context);
        Sub sub = new Sub(context, menu, (MenuItemImpl) menu.add("Sort"));
        SubMenuWrapper wrapper = new SubMenuWrapper(context, sub);
        assertSame(wrapper, wrapper.setHeaderTitle("Sort by"));
        assertEquals("Sort by", sub.getHeaderTitle());
        MenuItem item = wrapper.getItem();
        assertEquals("Sort", item.getTitle());
        assertSame(item, wrapper.getItem());
    }
}
