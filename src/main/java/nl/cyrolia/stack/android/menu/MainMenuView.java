/*
 * Builds the vertical main menu panel by inflating the menu layout into itself, wrapping the
 * result in a query helper, and filling in the stored username when one exists.
 */
package nl.cyrolia.stack.android.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import nl.cyrolia.stack.R;
import nl.cyrolia.stack.android.util.SuperAndroidQuery;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;

public class MainMenuView extends LinearLayout {

    private SuperAndroidQuery saq;

    public MainMenuView(Context context) {
        super(context);
        init(context);
    }

    public MainMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors end here, so code-built and XML-inflated menus get the same layout and
     * colour.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.main_menu_bg));

        saq = new SuperAndroidQuery(inflate(context, R.layout.view_mainmenu, this));

        // With no stored username, the label keeps its layout default.
        if(LoginPreferences.getUsername().isPresent()) {
            saq.id(R.id.username).text(LoginPreferences.getUsername().get());
        }
    }

}
