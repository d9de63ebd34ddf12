/*
 * Robolectric tests for several standalone view helpers: an edge-scroll touch listener on a list,
 * a content receiver that pastes clips into an EditText, a parcelable scroll state, value equality
 * of Encoding, recording of styled attributes on a CoordinatorLayout, and side-sheet state changes
 * driven through scan tasks and a result relay. Each test gets a freshly built Activity from
 * setUp. Timing-sensitive checks step the main looper through idle(), which moves the fake clock
 * forward one 16 ms slice at a time.
 */
package app.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ContentInfoCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import app.encoding.Encoding;
import app.layout.CoordinatorLayoutStyling;
import app.scan.ResultPostTask;
import app.scan.ScanCallback;
import app.scan.UiUpdateTask;

import relay.ResultRelay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import support.IntCallback;

import widget.ScrollableListView;

import za.co.zenrivia.app.R;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * Replaced before every test, so views built in one test never attach to another test's
     * window.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so views given to
        // setContentView get laid out when the looper idles.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The loop rounds ms up to whole 16 ms slices: idle(100) runs t = 0, 16, …, 96, which is 7
     * slices or 112 ms. Each slice lets one paused Choreographer frame run.
     */
    private void idle(int ms) {
        for (int t = 0; t < ms; t += 16) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    // Frames come only as the clock moves, so the scroll is bounded by the time idled.
    @Test
    public void edgeTouchScrollsList() {
        // It stays paused for the rest of this test, so every later scroll step depends on idle()
        // advancing the clock.
        ShadowChoreographer.setPaused(true);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 100; i++) rows.add("row " + i);
        ScrollableListView list = new ScrollableListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // A 300×500 list puts y=250 in the middle, y=490 at the bottom edge and y=10 at the top
        // edge.
        activity.setContentView(list, new ViewGroup.LayoutParams(300, 500));
        // Lets the first layout pass run so getFirstVisiblePosition and getChildAt(0) have real
        // rows before any touch.
        idle(100);
        EdgeScrollListener listener = new EdgeScrollListener(list);
        listener.enabled = true;
        // Both events are at x=150, the horizontal centre, and are handed straight to onTouch
        // rather than dispatched through the view tree.
        IntConsumer down = y -> listener.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, y, 0));
        IntConsumer move = y -> listener.onTouch(list, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, y, 0));
        // A touch in the middle starts no scroll, so after a full second the first row is still 0.
        down.accept(250);
        idle(1000);
        assertEquals(0, list.getFirstVisiblePosition());
        // A touch held at the bottom edge scrolls forward. After 1000 ms the first visible row
        // must land between 1 and 9, which bounds how fast the edge scroll may go.
        down.accept(490);
        move.accept(490);
        idle(1000);
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0 && first < 10);
        // Moving to the top edge reverses the direction. 2000 ms is enough to get back to row 0
        // with its top flush at 0, and the listener then turns itself off because it cannot scroll
        // further.
        move.accept(10);
        idle(2000);
        assertEquals(0, list.getFirstVisiblePosition());
        assertEquals(0, list.getChildAt(0).getTop());
        assertFalse(listener.active);
        // After jumping to the last row, a bottom-edge touch moves nothing and the listener never
        // becomes active.
        list.setSelection(99);
        idle(100);
        int end = list.getFirstVisiblePosition();
        down.accept(490);
        idle(1000);
        assertEquals(end, list.getFirstVisiblePosition());
        assertFalse(listener.active);
    }

    /**
     * Builds a two-item clip: a bold-styled "X" followed by a plain "Y". source and flags go
     * unchanged into the platform ContentInfo builder, which Compat31Impl then wraps.
     */
    private ContentInfoCompat clip(int source, int flags) {
        SpannableString styled = new SpannableString("X");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClipData clip = new ClipData("c", new String[]{"text/plain"}, new ClipData.Item(styled));
        clip.addItem(new ClipData.Item("Y"));
        return new ContentInfoCompat(new ContentInfoCompat.Compat31Impl(
                new android.view.ContentInfo.Builder(clip, source).setFlags(flags).build()));
    }

    @Test
    public void pastedClipReplacesSelection() {
        EditText text = new EditText(activity);
        TextViewContentReceiver receiver = new TextViewContentReceiver();
        // Flag value 1 is ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT. With it set the bold span is
        // dropped, so 1 - flags spans are expected: one on the first pass and none on the second.
        for (int flags = 0; flags < 2; flags++) {
            text.setText("abcdef");
            text.setSelection(1, 3);
            // A null return means the receiver consumed the whole clip. The selection 1..3 ("bc")
            // is replaced by the items joined with a newline: "a" + "X\nY" + "def".
            assertNull(receiver.onReceiveContent(text, clip(1, flags)));
            assertEquals("aX\nYdef", text.getText().toString());
            // The range 0..7 covers the whole seven-character result.
            assertEquals(1 - flags, text.getText().getSpans(0, 7, StyleSpan.class).length);
        }
        // Source 2 is a different ContentInfo source than the clipboard source (1) used above. The
        // receiver hands that payload back unconsumed and leaves the text untouched.
        ContentInfoCompat drop = clip(2, 0);
        assertSame(drop, receiver.onReceiveContent(text, drop));
        assertEquals("aX\nYdef", text.getText().toString());
    }

    @Test
    public void savedStateSurvivesParcel() {
        // EMPTY_STATE is passed as the superstate, so only the subclass's own field travels
        // through the parcel.
        HorizontalScrollSavedState state = new HorizontalScrollSavedState(View.BaseSavedState.EMPTY_STATE);
        state.scrollPosition = 42;
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // Rewinds the parcel so the reader starts from the first byte the writer produced.
        parcel.setDataPosition(0);
        HorizontalScrollSavedState back = HorizontalScrollSavedState.CREATOR.createFromParcel(parcel);
        assertEquals(42, back.scrollPosition);
        // No bytes left over shows that the reader consumes exactly what writeToParcel wrote.
        assertEquals(0, parcel.dataAvail());
    }

    @Test
    public void encodingByName() {
        Encoding utf8 = new Encoding("UTF-8");
        assertEquals(utf8, new Encoding("UTF-8"));
        assertNotEquals(utf8, new Encoding("ASCII"));
        // Equality is by type as well as name, so a bare String with the same text does not match.
        assertNotEquals(utf8, "UTF-8");
        assertEquals(new Encoding("UTF-8").hashCode(), utf8.hashCode());
        assertEquals("Encoding{name=\"UTF-8\"}", utf8.toString());
        // The null check happens at construction, so a nameless Encoding cannot exist.
        assertThrows(NullPointerException.class, () -> new Encoding(null));
    }

    // Attribute inspection is on only when the system's core settings say so; Robolectric never does.
    @Test
    public void styleableAttributesRecorded() throws Exception {
        XmlResourceParser parser = activity.getResources().getLayout(R.layout.sheet_contact);
        // Advances the parser to the root element's start tag so the AttributeSet reads that
        // element's attributes.
        while (parser.next() != XmlResourceParser.START_TAG) { }
        AttributeSet set = Xml.asAttributeSet(parser);
        int[] attrs = {android.R.attr.orientation};
        // Forces the static debug flag on so the view keeps attribute-source maps. The finally
        // block turns it back off for later tests.
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", true);
        try {
            CoordinatorLayout layout = new CoordinatorLayout(activity, set);
            TypedArray a = activity.obtainStyledAttributes(set, attrs, R.attr.coordinatorLayoutStyle, 0);
            // Before the save, the orientation attribute has not been recorded.
            assertFalse(layout.getAttributeSourceResourceMap().containsKey(android.R.attr.orientation));
            CoordinatorLayoutStyling.saveStyleableAttributes(layout, activity, attrs, set, a);
            assertTrue(layout.getAttributeSourceResourceMap().containsKey(android.R.attr.orientation));
            // The resolution stack for orientation holds only the layout resource the attribute
            // came from.
            assertArrayEquals(new int[]{R.layout.sheet_contact}, layout.getAttributeResolutionStack(android.R.attr.orientation));
        } finally {
            ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", false);
        }
    }

    @Test
    public void sideSheetAndRelays() {
        View sheet = new FrameLayout(activity);
        activity.setContentView(sheet);
        SideSheetBehavior behavior = new SideSheetBehavior();
        // viewRef is assigned directly, so the behavior has a view without going through
        // CoordinatorLayout layout.
        behavior.viewRef = new WeakReference<>(sheet);
        // A non-zero starting offset shows that the expand really moves the sheet back to 0.
        sheet.setTranslationX(50);
        // onClick returns true to report the click as handled. The state change and translation
        // are checked only after the looper idles.
        assertTrue(new ScanCallback(SideSheetBehavior.STATE_EXPANDED, behavior).onClick(sheet));
        idle(100);
        assertEquals(SideSheetBehavior.STATE_EXPANDED, behavior.state);
        assertEquals(0f, sheet.getTranslationX(), 0f);
        // Hiding sets the translation to the sheet's full width, which puts it entirely off the
        // edge.
        new UiUpdateTask(behavior, SideSheetBehavior.STATE_HIDDEN, 2).run();
        assertEquals(SideSheetBehavior.STATE_HIDDEN, behavior.state);
        assertEquals(sheet.getWidth(), sheet.getTranslationX(), 0f);
        // With the weak reference cleared there is no view, so the task leaves the state at
        // hidden.
        behavior.viewRef = new WeakReference<>(null);
        new UiUpdateTask(behavior, SideSheetBehavior.STATE_EXPANDED, 2).run();
        assertEquals(SideSheetBehavior.STATE_HIDDEN, behavior.state);
        int[] got = new int[1];
        // The same task type also accepts a plain IntCallback and passes the value (7) straight to
        // it.
        new UiUpdateTask((IntCallback) v -> got[0] = v, 7, 1).run();
        assertEquals(7, got[0]);
        Object[] seen = new Object[2];
        // ResultPostTask hands its first and last constructor arguments, 4 and "found", to the
        // relay's two-argument callback.
        new ResultPostTask(4, 1, new ResultRelay((g, r) -> { seen[0] = g; seen[1] = r; }), "found").run();
        assertArrayEquals(new Object[]{4, "found"}, seen);
    }
}
