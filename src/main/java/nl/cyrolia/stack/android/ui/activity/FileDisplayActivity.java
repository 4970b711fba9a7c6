/*
 * An activity with no interface of its own: on creation it starts StartActivity and then finishes
 * at once, so it does not stay on the back stack.
 */
package nl.cyrolia.stack.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nl.cyrolia.stack.android.login.StartActivity;

public class FileDisplayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(this, StartActivity.class);

        startActivity(intent);

        finish();
    }
}
