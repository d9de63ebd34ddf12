// Stand-in for Material's NavigationBarView.OnItemSelectedListener.
package s3;

import android.view.MenuItem;

public interface h_2 {
    boolean onNavigationItemSelected(MenuItem item);
}
