/*
 * Minimal activity that only sets the activity_test layout as its content and does nothing else.
 */
package it.dallania.seta.activities;

import android.app.Activity;
import android.os.Bundle;

import it.dallania.seta.R;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
