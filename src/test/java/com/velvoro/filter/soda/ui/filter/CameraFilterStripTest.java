/*
 * Drives the home screen's filter strip. Its three cells show each filter's name, icon, marks and
 * new badge. A tap selects a filter and clears its badge, and a second tap on the selected cell
 * opens the intensity slider. Cells are read by child position: Original, Blossom and Cloud, in
 * list order.
 */
package com.velvoro.filter.soda.ui.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvoro.filter.soda.AppTestCase;
import com.velvoro.filter.soda.R;
import com.velvoro.filter.soda.data.repository.FilterManager;
import com.velvoro.filter.soda.ui.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * A fixed screen size and density keep the strip's layout the same on every run, so its first
 * three children are the three cells.
 */
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CameraFilterStripTest extends AppTestCase {

    @Test
    public void stripShowsTheFiltersAndATapSelectsAndChecksOne() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling runs the work posted during setup, so the cells are bound before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView strip = activity.findViewById(R.id.filter_menu_recycler);
        assertEquals(3, strip.getAdapter().getItemCount());

        View original = strip.getChildAt(0);
        View blossom = strip.getChildAt(1);
        View cloud = strip.getChildAt(2);
        assertEquals("Cloud", ((TextView) cloud.findViewById(R.id.filter_item_name)).getText().toString());
        // The original mark shows on Original; the cloud view and the new badge show on Cloud and
        // are hidden on Blossom.
        assertEquals(View.VISIBLE, original.findViewById(R.id.filter_item_icon_original_mark).getVisibility());
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.filter_item_cloud).getVisibility());
        assertEquals(View.INVISIBLE, blossom.findViewById(R.id.filter_item_cloud).getVisibility());
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.filter_item_badge).getVisibility());
        assertEquals(View.INVISIBLE, blossom.findViewById(R.id.filter_item_badge).getVisibility());
        assertNotNull(((android.widget.ImageView) cloud.findViewById(R.id.filter_item_icon)).getDrawable());
        // Blossom, the camera's default, is the selected cell.
        assertEquals(View.VISIBLE, blossom.findViewById(R.id.filter_item_icon_select_shadow).getVisibility());

        // The tap reaches the repository's home instance, so the selection is checked there and in
        // the camera's filter name label.
        cloud.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cloud", FilterManager.getHomeInstance().getSelectedFilter().second.getName());
        assertEquals("Cloud", ((TextView) activity.findViewById(R.id.camera_filter_name)).getText().toString());
        // The cell is fetched again after the tap; its badge is gone because opening Cloud marked
        // it checked.
        assertEquals(View.INVISIBLE, strip.getChildAt(2).findViewById(R.id.filter_item_badge).getVisibility());

        // A second tap on the selected filter opens its intensity slider, which sets the intensity.
        View slider = activity.findViewById(R.id.filter_menu_slider_container);
        strip.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, slider.getVisibility());
        SeekBar seekBar = activity.findViewById(R.id.filter_menu_slider);
        // Progress 30 from the user becomes intensity 0.3, the same 0 to 100 scale as
        // setIntensity.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30, true);
        assertEquals(0.3f, FilterManager.getHomeInstance().getSelectedFilter().second.getIntensity(), 0.001f);
    }
}
