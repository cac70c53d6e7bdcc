/*
 * Robolectric tests for the filter screen, in native graphics mode so that filters change real
 * pixels. One test opens it from the photo editor. The other opens it over a free-collage cell
 * bitmap with a listener. Both tap the first B&W filter through tapFilter, which lays out the
 * filter strip so the tile at a position exists, and both read back the pixel colour.
 */
package com.velritia.collage.ui.custom.filter;

import static com.velritia.collage.Fixtures.galleryPhoto;
import static com.velritia.collage.Fixtures.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velritia.collage.ui.common.BaseEditFragment;
import com.velritia.collage.ui.common.FragmentNavigator;
import com.velritia.collage.ui.custom.OnEditResultListener;
import com.velritia.collage.ui.tusdk.custom.EditMultipleFragment;
import com.velritia.collage.ui.tusdk.edit.EditResult;
import com.velritia.collage.util.ui.TransitionType;
import com.velritia.collage.util.ui.EditActionType;
import com.velritia.vhs.glitch.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterFragmentTest {

    /** B&W's first filter in the strip of the display filters: after Yummy (11) and Ease (10). */
    private static final int BW1 = 21;
    /**
     * The grey that a fully red pixel is expected to turn into under the first B&W filter.
     */
    private static final int GREY = Color.rgb(76, 76, 76);

    /**
     * Polls up to 300 times with 10 ms sleeps, about three seconds, and runs main-thread work each
     * round. The last assert turns a timeout into a test failure.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void tapFilter(View screen, int position) {
        RecyclerView strip = screen.findViewById(R.id.filter_scroll_view).findViewById(R.id.recycler_view);
        // A RecyclerView binds no holders until it is measured and laid out, so without this the
        // lookup below would return null. At 4000 px wide, the tile at position 21 is laid out
        // too.
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 200);
        idle();
        // Taps the tile's inner item_filter view, the one that holds the click handler, not the
        // row itself.
        strip.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_filter).performClick();
        idle();
    }

    @Test
    public void filterChosenInThePhotoEditorIsAppliedToItsPhoto() throws Exception {
        // An 80 x 40 red photo, so the pixel at (40, 20) read later is its centre.
        Uri uri = galleryPhoto(7, 80, 40, Color.RED);
        Activity starter = Robolectric.setupActivity(Activity.class);
        // Only records an intent on the starter; the host activity is then built from that intent
        // by hand.
        EditMultipleFragment.launchAtPosition(starter, uri.toString(), 0, 0, 0);
        FragmentNavigator.HostActivity host = Robolectric.buildActivity(FragmentNavigator.HostActivity.class,
                shadowOf(starter).getNextStartedActivity()).setup().get();
        EditMultipleFragment editor = (EditMultipleFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The photo loads asynchronously, so there is nothing to filter until the bitmap exists.
        waitFor(() -> editor.getCurrentBitmap() != null);

        ((ViewGroup) editor.getView().findViewById(R.id.lsq_actions_wrapview)).findViewWithTag(EditActionType.TypeFilter).performClick();
        idle();
        // The filter screen takes the editor's place in the content container, so the same lookup
        // now returns it.
        Fragment filter = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(filter instanceof FilterFragment);
        tapFilter(filter.getView(), BW1);
        filter.getView().findViewById(R.id.lsq_completeButton).performClick();

        // Waits because the editor applies the result asynchronously; the editor's bitmap turns
        // grey only after complete.
        waitFor(() -> editor.getCurrentBitmap().getPixel(40, 20) == GREY);
        // Complete must also remove the filter screen.
        assertFalse(filter.isAdded());
    }

    @Test
    public void freeCollageCellGetsTheFilteredPictureOrNothingOnCancel() {
        FragmentNavigator.HostActivity collage = Robolectric.buildActivity(FragmentNavigator.HostActivity.class).setup().get();
        Bitmap cell = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        cell.eraseColor(Color.RED);
        List<Object> results = new ArrayList<>();
        OnEditResultListener listener = new OnEditResultListener() {
            @Override
            public void onEditResult(BaseEditFragment fragment, EditResult result) {
                results.add(result.bitmap);
                // The result path leaves closing to the listener, while the cancel path below does
                // not close anything. The removal check after each click covers both paths.
                fragment.close();
            }

            @Override
            public void onEditCanceled() {
                results.add("canceled");
            }
        };
        FilterFragment filter = null;
        for (int id : new int[]{R.id.lsq_cancelButton, R.id.lsq_completeButton}) {
            filter = FilterFragment.newInstance();
            filter.setListener(listener);
            // The cell bitmap is shared by both rounds, so the last check shows that applying a
            // filter did not paint over it.
            filter.setSourceBitmap(cell);
            FragmentNavigator.showWithTransition(collage, filter, TransitionType.fade, TransitionType.fade);
            idle();
            if (id == R.id.lsq_completeButton) {
                tapFilter(filter.getView(), BW1);
            }
            filter.getView().findViewById(id).performClick();
            idle();
            assertFalse(filter.isAdded());
        }
        assertEquals("canceled", results.get(0));
        // The result's centre pixel (20, 15 of 40 x 30) is grey, while the source cell stays red.
        assertEquals(GREY, ((Bitmap) results.get(1)).getPixel(20, 15));
        assertEquals(Color.RED, cell.getPixel(20, 15));
    }
}
