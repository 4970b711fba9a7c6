// Stand-in for the Google Cast SDK (play-services-cast-framework), for builds and tests here: the
// real library is not served by any registry we can use. Only what the app calls; no devices.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

/** Sets up the cast (media route) button of a menu. */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /**
     * Returns the menu's cast item. Like a media route button, it shows only while a cast device
     * is there, so with no devices it stays hidden.
     */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("No menu item with id " + menuResourceId);
        }
        item.setVisible(CastContext.getSharedInstance(context).getCastState() != CastState.NO_DEVICES_AVAILABLE);
        return item;
    }
}
