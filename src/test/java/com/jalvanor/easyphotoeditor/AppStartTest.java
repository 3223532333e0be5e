/*
 * Starts the editor under Robolectric and checks that the application object is a PEApp and that
 * the editor opens on its main tool bar: main and top controls visible, crop controls gone and the
 * adjust button actually on screen.
 */
package com.jalvanor.easyphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsEditorWithMainToolBar() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof PEApp);
        MainActivity activity = TestSupport.startEditor().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main_control).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_top_control_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.crop_control).getVisibility());
        assertTrue(activity.findViewById(R.id.btAdjust).isShown());
    }
}
