package com.ixmerex.test;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Holds the options menu of every screen but the start: its one item opens the privacy page.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu, so every subclass gets the privacy item unless it
        // overrides this.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the privacy item is handled here; all other items go to the default handling.
        if (item.getItemId() == R.id.privacy) {
            startActivity(new Intent(getApplicationContext(), Privacy.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
