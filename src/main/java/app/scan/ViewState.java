/*
 * A plain holder for a list of items and its expanded and visible flags.
 */
package app.scan;

import java.util.List;

public final class ViewState {
    public List<ProductItem> items;
    public boolean expanded;
    public boolean visible;
}
