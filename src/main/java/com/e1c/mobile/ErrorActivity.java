/*
 * Shows the text passed in the intent's "stack" extra in a scrollable view; it reads nothing else.
 */
package com.e1c.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the stack trace of the crash that CrashHandler caught.
 */
public class ErrorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("stack"));
        // The text sits in a ScrollView so that a trace longer than the screen can be scrolled.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
