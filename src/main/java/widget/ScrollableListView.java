package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list EdgeScrollListener scrolls with ListView's own scrollListBy. */
public class ScrollableListView extends ListView {

    public ScrollableListView(Context context) {
        super(context);
    }

    public ScrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
