// Stand-in for Material's NavigationBarView.OnItemReselectedListener.
package s3;

import android.view.MenuItem;

public interface i_2 {
    void onNavigationItemReselected(MenuItem item);
}
