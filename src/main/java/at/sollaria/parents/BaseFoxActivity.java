package at.sollaria.parents;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the app's activities; FoxToolbarActivity sets the toolbar it found.
 */
public abstract class BaseFoxActivity extends AppCompatActivity
{
    protected Toolbar toolbar;

    protected boolean actWithToolbar;
}
