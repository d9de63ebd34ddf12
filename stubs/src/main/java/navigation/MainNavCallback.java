// Stand-in for SwipeRefreshLayout's OnRefreshListener.
package navigation;

public interface MainNavCallback {
    void onRefresh();
}
