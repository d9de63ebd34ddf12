/*
 * A plain holder for a list of items and its expanded and visible flags.
 */
package ui;

import java.util.List;

public final class ItemListState {
    public List items;
    public boolean expanded;
    public boolean visible;
}
