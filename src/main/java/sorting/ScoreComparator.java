package sorting;

import java.util.Comparator;

import app.scan.ProductItem;

/** Kind 1 orders products by descending score; the sort is stable, so ties keep their order. */
public final class ScoreComparator implements Comparator<ProductItem> {

    public final int kind;

    public ScoreComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(ProductItem a, ProductItem b) {
        return Integer.compare(b.score, a.score);
    }
}
