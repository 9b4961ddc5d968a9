/*
 * Template for the app's screens: onCreate sets the layout id a subclass returns, then calls
 * initViews, so an override of initViews can already find its views.
 */
package ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the screen's layout, then lets the screen look up its views.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The runtime class's simple name, e.g. "MainActivity" for that subclass.
     */
    public final String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
    }

    public abstract int getLayoutId();

    public void initViews() {
    }
}
