package nl.cyrolia.stack.android;

import android.view.MenuItem;

/**
 * Interface that unifies the search functionality. Can be implemented by any
 * type of object but mostly used for the module fragments.
 */
interface FeatureSearch {

    /**
     * Receives the menu item that triggered search, to switch search on or off.
     */
    public void toggleSearch(MenuItem item);
}
