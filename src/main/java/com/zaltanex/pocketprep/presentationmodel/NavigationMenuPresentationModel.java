/*
 * Backs the navigation drawer. It loads titles and icon ids from resources, builds a SimpleAdapter
 * that pairs each title with its icon, and maps item selections to NavigationMenuListener calls.
 * Titles, icons and adapter are all fixed once the constructor finishes. The callback starts null
 * and must be set through setCallback before onMenuItemSelected runs, or that call throws
 * NullPointerException.
 */
package com.zaltanex.pocketprep.presentationmodel;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.widget.SimpleAdapter;

import com.zaltanex.pocketprep.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robobinding.annotation.PresentationModel;

@PresentationModel
public class NavigationMenuPresentationModel {

    Context context;
    NavigationMenuListener callback = null;
    SimpleAdapter adapter;
    private int selectedIndex;
    private String[] menuItemTitles;
    private TypedArray menuItemIcons;
    private Map<String, Class<? extends Activity>> titleActivityMappings;
    private Boolean paidContentUnlocked = false;

    public NavigationMenuPresentationModel(Context context) {
        this.context = context;
        menuItemTitles = context.getResources().getStringArray(R.array.nav_menu_item_titles);
        menuItemIcons = context.getResources().obtainTypedArray(R.array.nav_menu_item_icon_ids);

        List<HashMap<String, String>> navigationItems = new ArrayList<>();

        // Builds one map per title, keyed by "name" and "icon". Icons are paired with titles by
        // position, and getResourceId falls back to 0 when the entry at i holds no resource.
        for (int i = 0; i < menuItemTitles.length; i++) {
            HashMap<String, String> navigationItem = new HashMap<>();
            navigationItem.put("name", menuItemTitles[i]);
            // Stored as a decimal string because the row maps hold strings. For an ImageView,
            // SimpleAdapter treats a numeric string as a drawable resource id.
            navigationItem.put("icon", String.valueOf(menuItemIcons.getResourceId(i, 0)));
            navigationItems.add(navigationItem);
        }

        String[] from = {"name", "icon"};

        // The from keys and the to view ids pair by position: "name" fills text1 and "icon" fills
        // icon1 in each list_item_nav_drawer row.
        this.adapter = new SimpleAdapter(context, navigationItems, R.layout.list_item_nav_drawer, from,
                new int[]{android.R.id.text1, android.R.id.icon1});

        this.selectedIndex = 0;
    }

    public List<String> getMenuItemTitles() {
        return Arrays.asList(menuItemTitles);
    }

    public TypedArray getMenuItemIcons() {
        return menuItemIcons;
    }

    public SimpleAdapter getAdapter() {
        return adapter;
    }

    public void onMenuItemSelected(int menuItemIndex) {
        // Indexes 0 to 4 each call one listener method; any other index, including a negative one,
        // does nothing.
        if (menuItemIndex < menuItemTitles.length) {
            switch (menuItemIndex) {
                case 0:
                    callback.showHome();
                    break;
                case 1:
                    callback.showGeneralSettings();
                    break;
                case 2:
                    callback.showTestSettings();
                    break;
                case 3:
                    callback.showSupport();
                    break;
                case 4:
                    callback.showFeedback();
                    break;
            }
        }
    }

    public void setCallback(NavigationMenuListener callback) {
        this.callback = callback;
    }

    public interface NavigationMenuListener {

        void showHome();

        void showGeneralSettings();

        void showTestSettings();

        void showSupport();

        void showPaidContentPurchase();

        void showFeedback();

    }
}
