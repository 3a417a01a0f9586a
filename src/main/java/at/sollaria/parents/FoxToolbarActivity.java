package at.sollaria.parents;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import timber.log.Timber;

/**
 * Wrap your Activity around this class to get an toolbar given.
 * Your activity should provide a layout with a R.id.neo_toolbar inside. The toolbar is then
 * set into supportActionBar if possible
 */

public abstract class FoxToolbarActivity extends BaseFoxActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // any layout with a 'neo_toolbar' available is OK for FoxToolbarActivity as class
        setContentView(createRootLayout());

        // get toolbar reference
        toolbar = findViewById(at.sollaria.knowledgepulse.R.id.neo_toolbar);

        // A missing toolbar is only logged, so the activity keeps running without it.
        if (toolbar != null)
        {
            // 'bypass' toolbar & onCreateOptionsMenu
            setSupportActionBar(toolbar);

            actWithToolbar = true;
        } else {
            // no toolbar found
            Timber.e(new IllegalArgumentException("This layout needs R.id.neo_toolbar to use FoxToolbarActivity:" + createRootLayout()));
        }

        // activate TOOLBAR BACK-BUTTON
        ActionBar actionBar = getSupportActionBar();
        // Without a toolbar, the action bar can still come from the theme. If it is absent too,
        // the Up button is only logged as unavailable.
        if (actionBar != null)
        {
            // Shows the Up arrow. Handling the tap is left to the activity's menu handling.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        } else
        {
            Timber.e("No supportActionBar available in this BaseFoxActivity: %s", getLocalClassName());
        }
    }

    /**
     * Provides the main-layout of FoxToolbarActivity.
     *
     * OVERRIDE IN SUBCLASS!!!!
     *
     * @return layout id of the root
     */
    protected abstract int createRootLayout();
}
