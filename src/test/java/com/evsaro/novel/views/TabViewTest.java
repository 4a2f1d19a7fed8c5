/*
 * Checks TabView's auto width with two blank icons 40 and 80 px wide. The bar is measured and laid
 * out at 480 × 40 and drawn on a Canvas that records where each icon would go instead of drawing
 * it. A tap at a given x must then report the tab drawn there.
 */
package com.evsaro.novel.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import com.evsaro.novel.Start;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The tab bars of the main page, the market and the cover page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabViewTest {

    @Test
    public void tabsAsWideAsTheirIconsSitSideBySideAndAreHitWhereDrawn() {
        TabView bar = new TabView(RuntimeEnvironment.getApplication(), null);
        bar.enableAutoWidth();
        Bitmap narrow = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        Bitmap wide = Bitmap.createBitmap(80, 20, Bitmap.Config.ARGB_8888);
        bar.addTab(narrow, narrow, narrow);
        bar.addTab(wide, wide, wide);
        bar.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 480, 40);

        // The icons total 40 + 80 = 120 px, so the first starts at (480 − 120) / 2 = 180 and the
        // second at 180 + 40 = 220.
        List<Integer> lefts = new ArrayList<>();
        // Overrides drawBitmap(src, dst) to record the left edge of each destination rectangle and
        // draw nothing.
        bar.draw(new Canvas(Bitmap.createBitmap(480, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                lefts.add(dst.left);
            }
        });
        assertEquals(Arrays.asList(180, 220), lefts);  // 120 px of icons centred in 480

        int[] told = {-1};
        bar.setOnTabSelectedListener((view, index) -> told[0] = index);
        // x = 230 lies within 220 to 300, the wide tab, so index 1 is reported.
        Start.tap(bar, 230, 10);
        assertEquals(1, told[0]);
    }
}
