package nl.cyrolia.stack.android.settings;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;

/**
 * The accounts option view.
 */
public class AccountsView extends LinearLayout {

    private SuperAndroidQuery saq;
    private OnAccountClickedListener onAccountClickedListener;

    public AccountsView(Context context) {
        super(context);
        init(context);
    }

    public AccountsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setOnAccountClickedListener(OnAccountClickedListener onAccountClickedListener) {
        this.onAccountClickedListener = onAccountClickedListener;
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // Passing this as the root attaches the layout to this view, and the returned root is this
        // view itself.
        View root = inflate(context, R.layout.view_settings_accounts, this);
        saq = new SuperAndroidQuery(root);
        saq.id(R.id.accounts).longClicked(showAccountsDialog());
        saq.id(R.id.accountTextView)
                .text(LoginPreferences.getUsername().get() + " @ " + LoginPreferences.getStackWebadres(context).get().replaceAll("https://", ""));
        // The listener field is read when the tap happens, not when this line runs, so a listener
        // set after construction still receives taps.
        saq.id(R.id.accountTextView).clicked((view) -> onAccountClickedListener.onAccountClicked());
    }

    private View.OnLongClickListener showAccountsDialog() {
        return v -> {
            Dialog dialog = new AccountDialog(getContext());
            dialog.show();
            // Returning false tells Android the long click was not consumed.
            return false;
        };
    }

    /**
     * Callback for a tap on the account label; the view does nothing else on that tap.
     */
    public interface OnAccountClickedListener {

        void onAccountClicked();
    }

}
