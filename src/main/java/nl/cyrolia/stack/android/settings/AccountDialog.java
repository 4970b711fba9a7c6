/*
 * A dialog without a title bar, built from the account settings layout, that offers two actions.
 * The change-password button opens AccountActivity with the "change_password_only" extra set to
 * true. The remove-account button clears the stored username and web address through
 * LoginPreferences, then starts AccountActivity as a new task that replaces the existing back
 * stack. All of this wiring happens in onCreate, so the buttons respond only once the dialog has
 * been shown.
 */
package nl.cyrolia.stack.android.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.login.AccountActivity;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;

/**
 * Dialog for the accounts.
 * Creates a dialog that allows the user to change their password and to remove this account.
 */
public class AccountDialog extends Dialog {

    private SuperAndroidQuery saq;

    public AccountDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_settings_account, null);
        // Window features must be requested before content is added; calling this after
        // setContentView makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);

        saq = new SuperAndroidQuery(root);
        saq.id(R.id.changePassword).clicked(view -> {
            Intent intent = new Intent(getContext(), AccountActivity.class);
            intent.putExtra("change_password_only", true);
            getContext().startActivity(intent);
        });
        saq.id(R.id.removeAccount).clicked((view) -> {
            // Both stored values are cleared before the activity starts, so the new task finds no
            // stored username or web address.
            LoginPreferences.setUsername(null);
            LoginPreferences.setStackWebadres(null);
            Intent intent = new Intent(getContext(), AccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TASK only has an effect together with NEW_TASK; the pair removes every
            // activity already in the task, so back cannot return to screens opened under the
            // removed account.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        });

    }
}
