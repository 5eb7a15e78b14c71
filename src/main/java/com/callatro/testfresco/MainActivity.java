/*
 * Bare activity that only runs the base Activity creation and sets no content view.
 */
package com.callatro.testfresco;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
