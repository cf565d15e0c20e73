package base;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Common base of the app's screens. Holds the toolbar setup shared by the screens that show one,
 * and the menu-panel hook that subclasses may override.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Makes toolbar the action bar, with the Up arrow shown; the screen sets its own navigation
     * click listener.
     */
    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        return onCreateMenuView(view, menu);
    }

    /**
     * Called before the options panel shows; returns whether it should be shown.
     */
    public boolean onCreateMenuView(View view, Menu menu) {
        return super.onPrepareOptionsPanel(view, menu);
    }
}
