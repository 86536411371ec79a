/*
 * Opens the picture viewer from an e-note as student s1001 and drives its ImageView with
 * hand-built touch events, checking the image matrix after each gesture. touch builds one
 * MotionEvent from x, y pairs and dispatches it; values reads the matrix's nine entries. A
 * two-finger pinch must double the scale around the fingers' midpoint. A one-finger drag must
 * shift the translation by the drag distance. The exit button must return to the e-note screen.
 */
package com.velnedor.aclassonemobile.pictureview;

import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.velnedor.aclassonemobile.enote.ENoteHomeActivity;
import com.velnedor.testsupport.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The picture viewer, reached through an e-note: pinch to zoom, drag the zoomed picture, exit. */
@RunWith(RobolectricTestRunner.class)
public class PictureViewJobTest {

    private Host host;

    @Before
    public void startStandIns() throws Exception {
        host = Host.start();
    }

    @After
    public void stop() {
        host.close();
    }

    /** One touch event on the view: action and the fingers' x, y pairs. */
    static void touch(View view, int action, float... xy) {
        // Each pair gives one pointer, with ids 0, 1 and so on; an odd trailing value is dropped
        // by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta state, buttons, device, edge flags, source
        // and flags are 0, and both precisions are 1.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // Recycling after the dispatch returns the event to the shared pool.
        event.recycle();
    }

    static float[] values(ImageView image) {
        float[] v = new float[9];
        image.getImageMatrix().getValues(v);
        return v;
    }

    @Test
    public void pinchToZoomThenDragThePicture() throws Exception {
        host.loginIes("s1001", "apple1001");
        host.tap("id:menu_btn");
        host.pass(500);
        host.tap("id:enote_container");
        // There is no wait for the sync toast here; the test waits up to 10000 ms for the e-note
        // entry itself.
        host.until(() -> host.texts().contains("Vocabulary check"), 10000);
        host.tap("text:Vocabulary check");
        host.until(() -> host.current() instanceof PictureViewHomeActivity, 10000);

        ImageView image = (ImageView) host.find("id:img_content");
        float[] start = values(image);
        assertEquals(1f, start[Matrix.MSCALE_X], 0.001f);

        // Two fingers 100 px apart move to 200 px apart: twice the size, around their midpoint.
        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        int pointer2Up = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, pointer2Down, 100, 100, 200, 100);
        // The spacing grows from 100 to 200 px, a scale of 2, while the midpoint stays at x = 150.
        touch(image, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
        touch(image, pointer2Up, 50, 100, 250, 100);
        touch(image, MotionEvent.ACTION_UP, 50, 100);
        float[] zoomed = values(image);
        assertEquals(2f, zoomed[Matrix.MSCALE_X], 0.001f);
        // Scaling by 2 about x = 150 maps tx to 2·tx + (1 − 2)·150, which is 2·tx − 150.
        assertEquals(2 * start[Matrix.MTRANS_X] - 150, zoomed[Matrix.MTRANS_X], 0.001f);

        // One finger drags the zoomed picture by 40, 30.
        touch(image, MotionEvent.ACTION_DOWN, 100, 100);
        touch(image, MotionEvent.ACTION_MOVE, 140, 130);
        touch(image, MotionEvent.ACTION_UP, 140, 130);
        float[] dragged = values(image);
        assertEquals(zoomed[Matrix.MTRANS_X] + 40, dragged[Matrix.MTRANS_X], 0.001f);
        assertEquals(zoomed[Matrix.MTRANS_Y] + 30, dragged[Matrix.MTRANS_Y], 0.001f);

        // The two finger releases toggled the title bar off and on again; the exit closes the viewer.
        host.tap("id:img_exit");
        host.until(() -> host.current() instanceof ENoteHomeActivity, 5000);
    }
}
