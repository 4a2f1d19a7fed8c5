/*
 * Tests of TextPager, which splits text into lines and pages for a 200 × 300 page and keeps the
 * reading place as the text offset of the top line. The pager helper builds 60 lines of "ab\n", so
 * line n starts at offset 3n and lines per page can be read off the first turn. The tests turn
 * pages, jump to the ends, reopen at a saved place, change the text size, and record drawText
 * calls to check what a page draws.
 */
package com.evsaro.novel.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The pagination the reader rests on: lines into pages, turning at the ends, a place kept as a text offset. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPagerTest {

    /** 60 short lines of 3 chars each ("ab\n"), so a line's start is 3 times its number. */
    private static TextPager pager(int bookmark) {
        TextPager pager = new TextPager(new PageFlipper(RuntimeEnvironment.getApplication(), null),
                RuntimeEnvironment.getApplication());
        pager.setDimension(200, 300);
        // new char[60] is sixty NUL characters, each replaced by "ab\n", giving 180 characters.
        pager.setText(new String(new char[60]).replace("\0", "ab\n"), bookmark);
        return pager;
    }

    @Test
    public void linesFillPagesAndTurningStopsAtTheEnds() {
        TextPager pager = pager(0);
        assertTrue(pager.isFirstPage());
        assertFalse(pager.prevPage());
        assertTrue(pager.nextPage());
        // After one turn the top line is the first line of page 2, so its offset divided by 3 is
        // the number of lines per page.
        int perPage = pager.getCurrentLineStart() / 3;
        assertTrue(perPage > 1 && perPage < 30);
        assertEquals(2, pager.getPageNumber());

        // -1 asks for the last page.
        assertTrue(pager.gotoPage(-1));  // the last page holds the last line
        int pages = (60 + perPage - 1) / perPage;
        assertEquals(pages, pager.getPageNumber());
        assertEquals(3 * perPage * (pages - 1), pager.getCurrentLineStart());
        assertTrue(pager.isLastPage());
        assertFalse(pager.nextPage());
        // A page past the last is refused.
        assertFalse(pager.gotoPage(pages + 1));
        assertTrue(pager.gotoPage(0));
        assertEquals(0, pager.getCurrentLineStart());

        pager.setText("     ", 0);  // the blank of a chapter not loaded yet
        assertTrue(pager.isEmpty());
        assertTrue(pager.isLastPage() && pager.isFirstPage());
    }

    @Test
    public void aSavedPlaceStartsThePageItIsOnAndSurvivesAnotherFontSize() {
        TextPager probe = pager(0);
        probe.nextPage();
        int perPage = probe.getCurrentLineStart() / 3;

        int place = 3 * (perPage + 1);  // the second line of page 2
        TextPager pager = pager(place);
        assertEquals(place, pager.getCurrentLineStart());
        assertTrue(pager.prevPage());  // the page before is filled up with empty lines
        // The page before starts at line perPage, 39 in the example, and holds only that one line
        // of text.
        assertEquals(3 * perPage, pager.getCurrentLineStart());
        assertTrue(pager.nextPage());
        assertEquals(place, pager.getCurrentLineStart());

        // A larger and a smaller size change how many lines fit, yet the top line's offset stays
        // at place.
        pager.setTextSize(40f);  // the line on top stays on top
        assertEquals(place, pager.getCurrentLineStart());
        pager.setTextSize(10f);
        assertEquals(place, pager.getCurrentLineStart());
    }

    @Test
    public void theHeaderNamesTheChapterAndThePage() {
        PageFlipper flipper = new PageFlipper(RuntimeEnvironment.getApplication(), null);
        // createPagerUnit takes the text, an offset, the title and the chapter id; setText after
        // setDimension lays the pager's own text out for that size.
        TextPager pager = flipper.createPagerUnit("ab\ncd", 0, "第一章 坠星之夜", "16400384");
        pager.setDimension(200, 300);
        pager.setText(pager.getText(), 0);
        StringBuilder drawn = new StringBuilder();
        pager.drawPage(new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.RGB_565)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append('|');
            }
        });
        // The page number 1/1 and the title are drawn before the lines.
        assertEquals("1/1|第一章 坠星之夜|ab|cd|", drawn.toString());
    }

    @Test
    public void aLastLineEndingInACarriageReturnShowsAndAnEmptyChapterDraws() {
        PageFlipper flipper = new PageFlipper(RuntimeEnvironment.getApplication(), null);
        TextPager pager = flipper.createPagerUnit("ab\ncd\r", 0, "第一章", "16400384");
        pager.setDimension(200, 300);
        pager.setText(pager.getText(), 0);
        StringBuilder drawn = new StringBuilder();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 300, Bitmap.Config.RGB_565)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.append(text).append('|');
            }
        };
        pager.drawPage(canvas);
        // The trailing carriage return stays in the drawn last line instead of being dropped.
        assertEquals("1/1|第一章|ab|cd\r|", drawn.toString());

        pager.setText("", 0);  // a chapter with no lines: its last page is its first
        // On empty text, jumping to the last page still succeeds, and the page must draw without
        // throwing.
        assertTrue(pager.gotoPage(-1));
        pager.drawPage(canvas);
    }
}
