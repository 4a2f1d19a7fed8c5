/*
 * Breaks a chapter's text into screen-wide lines grouped into pages, tracks the current page, and
 * draws it with a header, highlights and a footer. setDimension must come before setText or
 * setTextSize, because paginate measures against the size less the flipper's padding. Pagination
 * fills parallel vectors indexed by line: text, length, start offset, and a PageBreak flagging
 * lines wrapped for width. The page methods move currentIndex through these vectors in steps of
 * linesPerPage.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.evsaro.novel.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

final class TextPager {
  /**
   * drawPage reads the header title from this, so setChapter must run before a page is drawn with
   * the header shown.
   */
  ChapterInfo chapter;
  
  final PageFlipper flipper;
  
  /**
   * Gap between body lines. paginate restarts it at 2 and then widens it so that whole lines fill
   * the body height.
   */
  private float lineSpacing = 2.0F;
  
  private int currentIndex = 0;
  
  private int lineCount = 0;
  
  private int linesPerPage = 0;
  
  private int lineHeight = 0;
  
  private int textColor = Color.BLACK;
  
  String text = "";
  
  boolean highlightEnabled = false;
  
  private int width = 0;
  
  private int height = 0;
  
  /**
   * Character offset where a page must start, or -1 for none. paginate consumes it and makes that
   * page current.
   */
  private int pendingBookmark = -1;
  
  private Paint bodyPaint = new Paint();
  
  private Paint headPaint = new Paint();
  
  private Paint footPaint;
  
  private Vector lineStarts;
  
  private Vector lineTexts;
  
  private Vector lineLengths;
  
  /**
   * One PageBreak per line; broken marks a line that ended because of width.
   */
  private Vector lineMarks;
  
  private Vector ranges;
  
  private Paint tmpPaint;
  
  public TextPager(PageFlipper flipper, Context context) {
    float bodySize = 20.0F, headSize = 20.0F, footSize = 20.0F;
    this.flipper = flipper;
    this.bodyPaint.setAntiAlias(true);
    this.bodyPaint.setStrokeWidth(5.0F);
    this.bodyPaint.setStrokeCap(Paint.Cap.ROUND);
    this.headPaint.setAntiAlias(true);
    this.headPaint.setStrokeWidth(5.0F);
    this.headPaint.setStrokeCap(Paint.Cap.ROUND);
    this.footPaint = new Paint();
    this.footPaint.setAntiAlias(true);
    this.footPaint.setStrokeWidth(5.0F);
    this.footPaint.setStrokeCap(Paint.Cap.ROUND);
    try {
      bodySize = context.getResources().getDimension(R.dimen.font_size_content);
      headSize = context.getResources().getDimension(R.dimen.font_size_head);
      footSize = context.getResources().getDimension(R.dimen.font_size_foot);
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
    this.bodyPaint.setTextSize(bodySize);
    this.bodyPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
    this.headPaint.setTextSize(headSize);
    this.headPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
    this.footPaint.setTextSize(footSize);
    this.footPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
    this.lineTexts = new Vector();
    this.lineLengths = new Vector();
    this.lineStarts = new Vector();
    this.lineMarks = new Vector();
    this.ranges = new Vector();
    // isEmpty treats this five-space text as no text, so a new pager counts as empty.
    this.text = "     ";
  }
  
  public final void setChapter(ChapterInfo chapter) {
    this.chapter = chapter;
  }
  
  /**
   * Clamps start and end to the line, then draws a rectangle behind those characters, shifted
   * right by the width of the text before start. For example, "abcdef" with start 2 and end 10
   * covers "cdef". The paint's color is put back afterwards.
   */
  private void drawHighlight(Canvas canvas, Paint paint, String line, int start, int end) {
    if (this.highlightEnabled) {
      canvas.save();
      int oldColor = paint.getColor();
      if (start < 0)
        start = 0; 
      if (start > line.length())
        start = line.length(); 
      if (end < 0)
        end = 0; 
      int endIndex = end;
      if (end > line.length())
        endIndex = line.length(); 
      paint.setColor(-7798904);
      Rect rect = new Rect();
      float left = paint.measureText(line, 0, start);
      paint.getTextBounds(line, start, endIndex, rect);
      canvas.translate(left, 0.0F);
      canvas.drawRect(rect, paint);
      canvas.translate(-left, 0.0F);
      paint.setColor(oldColor);
      canvas.restore();
    } 
  }
  
  // -559038737 marks text that is not one of the paginated content lines
  private void drawLine(Canvas canvas, Paint paint, String line, Paint.Align align, int lineIndex) {
    if (line != null) {
      paint.setTextAlign(align);
      // A line spans from its start to the next line's start, or to its start plus its length for
      // the last line. Each overlapping range is cut to that span; for example, a line at 100..140
      // with a range 90..120 highlights characters 0..20.
      if (-559038737 != lineIndex && this.ranges.size() > 0) {
        int lineStart = ((Integer)this.lineStarts.elementAt(lineIndex)).intValue();
        int lineEnd;
        if (lineIndex == this.lineStarts.size() - 1) {
          lineEnd = ((String)this.lineTexts.elementAt(lineIndex)).length() + lineStart;
        } else {
          lineEnd = ((Integer)this.lineStarts.elementAt(lineIndex + 1)).intValue();
        } 
        for (int index = 0; index < this.ranges.size(); index++) {
          TextRange textRange = (TextRange)this.ranges.elementAt(index);
          if (textRange.start >= lineStart && textRange.start <= lineEnd && textRange.end >= lineStart && textRange.end <= lineEnd) {
            drawHighlight(canvas, paint, line, textRange.start - lineStart, textRange.end - lineStart);
          } else if (textRange.start >= lineStart && textRange.start <= lineEnd && textRange.end > lineEnd) {
            drawHighlight(canvas, paint, line, textRange.start - lineStart, lineEnd - lineStart);
          } else if (textRange.start < lineStart && textRange.end >= lineStart && textRange.end <= lineEnd) {
            drawHighlight(canvas, paint, line, 0, textRange.end - lineStart);
          } else if (textRange.start < lineStart && textRange.end > lineEnd) {
            drawHighlight(canvas, paint, line, 0, lineEnd - lineStart);
          } 
        } 
      } 
      if (-559038737 == lineIndex || lineIndex < 0 || lineIndex >= this.lineMarks.size() ? false : ((PageBreak)this.lineMarks.elementAt(lineIndex)).broken) {
        // wrapped lines are stretched to the full content width
        float[] widths = new float[line.length()];
        paint.getTextWidths(line, 0, line.length(), widths);
        float textWidth = paint.measureText(line);
        // Leftover width is split evenly after each character. For example, content width 300,
        // text width 290 and 10 characters add 1 pixel per character.
        float extraWidth = (getContentWidth() - textWidth) / line.length();
        canvas.save();
        for (int index = 0; index < line.length(); index++) {
          canvas.drawText(line.substring(index, index + 1), 0.0F, 0.0F, paint);
          canvas.translate(widths[index] + extraWidth, 0.0F);
        } 
        canvas.restore();
      } else {
        canvas.drawText(line, 0.0F, 0.0F, paint);
      } 
    } 
  }
  
  private int getBodyLineHeight() {
    Paint.FontMetrics fontMetrics = this.bodyPaint.getFontMetrics();
    // Ascent is negative, so this gives the full glyph height. For example, ascent -18.5 and
    // bottom 5.2 give 23.7, rounded up to 24.
    return (int)Math.ceil(fontMetrics.bottom - fontMetrics.ascent);
  }
  
  private int getContentWidth() {
    return (int)(this.width - this.flipper.paddingLeft - this.flipper.paddingRight);
  }
  
  private int getHeadLineHeight() {
    Paint.FontMetrics fontMetrics = this.headPaint.getFontMetrics();
    return (int)Math.ceil(fontMetrics.bottom - fontMetrics.ascent);
  }
  
  public final void setDimension(int width, int height) {
    Log.d("Pager", "setDimention width: " + width + " height: " + height);
    this.width = width;
    this.height = height;
  }
  
  public final boolean isLastPage() {
    // Also true with no lines. For example, 25 lines at 10 per page with currentIndex 20 gives 30
    // >= 25, so nextPage, which runs the same test, refuses.
    if (this.lineCount <= 0 || this.currentIndex + this.linesPerPage >= this.lineCount) {
      Log.d("Pager", "Last Page");
      return true;
    } 
    return false;
  }
  
  public final boolean nextPage() {
    if (this.lineCount <= 0 || this.currentIndex + this.linesPerPage >= this.lineCount)
      return false; 
    this.currentIndex += this.linesPerPage;
    Log.d("Pager", "nextPage");
    return true;
  }
  
  public final boolean isFirstPage() {
    if (this.lineCount <= 0 || this.currentIndex - this.linesPerPage < 0) {
      Log.d("Pager", "First Page");
      return true;
    } 
    return false;
  }
  
  /**
   * Pages are 1-based: 0 and 1 both open the first page, and -1 opens the last. Values outside
   * -1..getPageCount return false and keep the page. For example, 25 lines at 10 per page give 3
   * pages, so -1 and 3 both set currentIndex to 20.
   */
  public final boolean gotoPage(int page) {
    if (page == 0) {
      this.currentIndex = 0;
    } else if (-1 == page) {
      this.currentIndex = this.linesPerPage * Math.max(getPageCount() - 1, 0);
    } else if (page >= 0 && page <= getPageCount()) {
      this.currentIndex = this.linesPerPage * (page - 1);
    } else {
      return false;
    } 
    return true;
  }
  
  public final boolean prevPage() {
    if (this.currentIndex - this.linesPerPage >= 0) {
      this.currentIndex -= this.linesPerPage;
      Log.d("Pager", "prevPage");
      return true;
    } 
    return false;
  }
  
  public final int getPageNumber() {
    // Returns 0 without lines; otherwise 1-based, so currentIndex 20 at 10 per page is page 3.
    return (this.lineCount > 0) ? (this.currentIndex / this.linesPerPage + 1) : 0;
  }
  
  private int getPageCount() {
    return (this.lineCount > 0) ? ((this.lineCount % this.linesPerPage == 0) ? (this.lineCount / this.linesPerPage) : (this.lineCount / this.linesPerPage + 1)) : 0;
  }
  
  public final boolean isEmpty() {
    return (this.text == null || this.text.equals("") || this.text.equals("     "));
  }
  
  public final String getText() {
    return this.text;
  }
  
  public final void setText(String text, int bookmark) {
    // Offset 0 already begins the first page, so it is kept as no bookmark. Any other offset makes
    // paginate start a page there and show it.
    this.pendingBookmark = (bookmark == 0) ? -1 : bookmark;
    reset();
    this.text = text;
    paginate(text);
  }
  
  public final int getCurrentLineStart() {
    return (this.lineCount > 0) ? ((Integer)this.lineStarts.elementAt(this.currentIndex)).intValue() : 0;
  }
  
  public final void setTextSize(float size) {
    this.bodyPaint.setTextSize(size);
    // Unless a bookmark is pending or the first line is current, the current page's first
    // character becomes the bookmark. After re-pagination at the new size, the page starting with
    // that text is shown.
    if (-1 == this.pendingBookmark && this.currentIndex != 0 && this.currentIndex < this.lineStarts.size())
      this.pendingBookmark = ((Integer)this.lineStarts.elementAt(this.currentIndex)).intValue(); 
    reset();
    paginate(this.text);
  }
  
  /**
   * Keeps text, ranges and pendingBookmark, so a bookmark set just before reaches the following
   * paginate call.
   */
  private void reset() {
    this.lineTexts.clear();
    this.lineLengths.clear();
    this.lineStarts.clear();
    this.lineMarks.clear();
    this.lineCount = 0;
    this.currentIndex = 0;
    this.linesPerPage = 0;
    this.lineHeight = 0;
  }
  
  private void paginate(String content) {
    // Without both dimensions no lines are built, and the page methods then see lineCount 0.
    if (this.width == 0 || this.height == 0) {
      Log.e("Pager", "Please set dimention first");
      return;
    } 
    try {
      float contentWidth;
      this.lineSpacing = 2.0F;
      float bodyHeight = this.height - this.flipper.paddingTop - this.flipper.paddingBottom - getHeadLineHeight();
      // Body height excludes the header line. For example, 700 pixels with line height 24 fit 700
      // / 26 = 26 lines, leaving 24 pixels.
      int pageLines = (int)(bodyHeight / (this.lineSpacing + getBodyLineHeight()));
      // The leftover is shared out: 24 / 26 added to 2 gives about 2.92, so 26 lines fill the 700
      // pixels exactly.
      this.lineSpacing = (bodyHeight - pageLines * (this.lineSpacing + getBodyLineHeight())) / pageLines + this.lineSpacing;
      contentWidth = this.width - this.flipper.paddingLeft - this.flipper.paddingRight;
      this.linesPerPage = pageLines;
      this.lineHeight = getBodyLineHeight();
      int length = content.length();
      float[] widths = new float[1];
      int lineStart = 0;
      float lineWidth = 0.0F;
      PageBreak pageBreak = new PageBreak(this.flipper);
      for (int i = 0; i < length; i++) {
        char c = content.charAt(i);
        String str = String.valueOf(c);
        this.bodyPaint.getTextWidths(str, widths);
        // At the bookmark, the partial line is closed unflagged, so it draws unjustified. The page
        // is then padded and the next page becomes current. i-- runs this character again through
        // the branches below as the first one of that page.
        if (-1 != this.pendingBookmark && i >= this.pendingBookmark) {
          if (lineStart != i) {
            this.lineCount++;
            str = content.substring(lineStart, i);
            this.lineTexts.addElement(str);
            this.lineMarks.addElement(pageBreak);
            pageBreak = new PageBreak(this.flipper);
            this.lineLengths.addElement(i - lineStart);
            this.lineStarts.addElement(lineStart);
          } else {
            Log.d("Pager", "bookmark matches linestart");
          } 
          // fill the current page with empty lines so the bookmark starts a new page
          int rest = this.lineCount % this.linesPerPage;
          // For example, 10 lines per page and 13 lines so far give rest 3, so 7 empty lines bring
          // lineCount and currentIndex to 20, the start of page 3.
          if (rest != 0) {
            int padding = this.linesPerPage - rest;
            for (int n = 0; n < padding; n++) {
              this.lineCount++;
              this.lineTexts.addElement("");
              this.lineMarks.addElement(new PageBreak(this.flipper));
              this.lineLengths.addElement(Integer.valueOf(0));
              this.lineStarts.addElement(Integer.valueOf(i));
            } 
          } 
          this.currentIndex = this.lineCount;
          this.pendingBookmark = -1;
          lineWidth = 0.0F;
          lineStart = i;
          i--;
        } else if (c == '\n') {
          this.lineCount++;
          str = content.substring(lineStart, i);
          this.lineTexts.addElement(str);
          this.lineMarks.addElement(pageBreak);
          pageBreak = new PageBreak(this.flipper);
          this.lineLengths.addElement(i - lineStart);
          this.lineStarts.addElement(lineStart);
          lineStart = i + 1;
          lineWidth = 0.0F;
        } else if (c != '\r' || i == length - 1) {
          lineWidth = (float)(lineWidth + Math.ceil(widths[0]));
          // Widths are rounded up per character. The line ends before the overflowing character,
          // and i-- makes the next pass measure that character again as the next line's first.
          if (lineWidth > contentWidth) {
            this.lineCount++;
            str = content.substring(lineStart, i);
            this.lineTexts.addElement(str);
            pageBreak.broken = true;
            this.lineMarks.addElement(pageBreak);
            pageBreak = new PageBreak(this.flipper);
            this.lineLengths.addElement(i - lineStart);
            this.lineStarts.addElement(lineStart);
            i--;
            lineWidth = 0.0F;
            lineStart = i + 1;
          } else if (i == length - 1) {
            this.lineCount++;
            str = content.substring(lineStart, length);
            this.lineTexts.addElement(str);
            this.lineMarks.addElement(pageBreak);
            pageBreak = new PageBreak(this.flipper);
            this.lineLengths.addElement(length - lineStart);
            this.lineStarts.addElement(lineStart);
          } 
        } 
      } 
    } catch (Exception exception) {
      exception.printStackTrace();
    } 
  }
  
  public final void drawBackground(Canvas canvas) {
    // Nothing is drawn without skinBitmap, even if skinPatch is set. The bitmap is stretched
    // separately in x and y to the pager's size, while skinPatch is drawn into the full rectangle.
    if (canvas == null || this.flipper.skinBitmap == null)
      return; 
    canvas.save();
    if (this.flipper.skinPatch == null) {
      Matrix matrix = new Matrix();
      float scaleX = (float)this.width / this.flipper.skinBitmap.getWidth();
      float scaleY = (float)this.height / this.flipper.skinBitmap.getHeight();
      matrix.postScale(scaleX, scaleY);
      canvas.drawBitmap(this.flipper.skinBitmap, matrix, null);
    } else {
      this.flipper.skinPatch.draw(canvas, new Rect(0, 0, this.width, this.height));
    } 
    canvas.restore();
  }
  
  public final void drawMessage(Canvas canvas, String message) {
    canvas.save();
    this.tmpPaint = new Paint(this.bodyPaint);
    this.tmpPaint.setTextSize(30.0F);
    // The message starts at the pager's center on its baseline. It is drawn with a copy of the
    // body paint, so bodyPaint keeps its size.
    canvas.translate((this.width / 2), (this.height / 2));
    drawLine(canvas, this.tmpPaint, message, Paint.Align.LEFT, -559038737);
    canvas.restore();
  }
  
  private int getThemeColor(int colorId) {
    return this.flipper.getContext().getResources().getColor(colorId);
  }
  
  public final void drawPage(Canvas canvas) {
    if (canvas == null)
      return; 
    canvas.save();
    // The page shifts up by pageOffset. The restore before the footer undoes this, so the footer
    // does not move.
    canvas.translate(0.0F, -this.flipper.pageOffset);
    drawBackground(canvas);
    // Skins 1 and 2 use the plain and _night color resources, skin 3 uses black, and any other id
    // keeps the previous colors.
    if (this.flipper.skinId == 1) {
      this.footPaint.setColor(getThemeColor(R.color.content_foot_color));
      this.headPaint.setColor(getThemeColor(R.color.content_head_color));
      this.bodyPaint.setColor(getThemeColor(R.color.content_body_color));
    } else if (this.flipper.skinId == 2) {
      this.bodyPaint.setColor(getThemeColor(R.color.content_body_color_night));
      this.footPaint.setColor(getThemeColor(R.color.content_foot_color_night));
      this.headPaint.setColor(getThemeColor(R.color.content_head_color_night));
    } else if (this.flipper.skinId == 3) {
      this.bodyPaint.setColor(Color.BLACK);
      this.footPaint.setColor(Color.BLACK);
      this.headPaint.setColor(Color.BLACK);
    } 
    // Two thirds of the top padding go above the header, and its line height brings the origin to
    // its baseline. The last third follows the header.
    canvas.translate(this.flipper.paddingLeft, (this.flipper.paddingTop * 2.0F / 3.0F));
    canvas.translate(0.0F, getHeadLineHeight());
    float textWidth;
    if (this.flipper.headerShown) {
      canvas.save();
      if (!isEmpty()) {
        // The page number, such as "3/5", is right-aligned at contentWidth - paddingLeft from
        // here. Its width is subtracted from the title's room.
        canvas.translate((getContentWidth() - this.flipper.paddingLeft), 0.0F);
        String str = getPageNumber() + "/" + getPageCount();
        textWidth = this.headPaint.measureText(str);
        drawLine(canvas, this.headPaint, str, Paint.Align.RIGHT, -559038737);
      } else {
        textWidth = 0.0F;
      } 
      canvas.restore();
      canvas.save();
      // For example, 200 pixels of room, ".." 10 pixels wide and a 260-pixel title keep the
      // characters that fit in 190 and append "..". A null title draws as empty.
      textWidth = getContentWidth() - textWidth - this.flipper.paddingLeft;
      String str = this.chapter.title;
      Paint paint = this.headPaint;
      if (str == null) {
        str = "";
      } else {
        int dotsWidth = (int)paint.measureText("..");
        int titleWidth = (int)paint.measureText(str);
        if (titleWidth > (int)textWidth)
          str = str.substring(0, paint.breakText(str, true, (int)textWidth - dotsWidth, null)) + ".."; 
      } 
      drawLine(canvas, this.headPaint, str, Paint.Align.LEFT, -559038737);
      canvas.restore();
    } 
    canvas.translate(0.0F, (this.flipper.paddingTop * 1.0F / 3.0F));
    // Backing up one spacing lets each step advance spacing plus line height, so the first
    // baseline sits one line height down.
    canvas.translate(0.0F, -this.lineSpacing);
    int lineIndex = (this.linesPerPage == 0) ? 0 : (this.currentIndex / this.linesPerPage * this.linesPerPage);
    for (int i = 0; lineIndex < this.lineCount && i < this.linesPerPage; lineIndex++, i++) {
      canvas.translate(0.0F, this.lineSpacing + this.lineHeight);
      drawLine(canvas, this.bodyPaint, (String)this.lineTexts.elementAt(lineIndex), Paint.Align.LEFT, lineIndex);
    } 
    canvas.restore();
    // The footer, drawBattery and then the clock, sits on the bottom padding line and is drawn
    // only when batteryKnown is set.
    if (this.flipper.batteryKnown) {
      canvas.save();
      canvas.translate(this.flipper.paddingLeft, (this.height - this.flipper.paddingBottom));
      if (canvas != null) {
        canvas.save();
        this.flipper.drawBattery(canvas, this.footPaint);
        canvas.restore();
      } 
      String str = (new SimpleDateFormat("HH:mm:ss")).format(new Date());
      drawLine(canvas, this.footPaint, str, Paint.Align.LEFT, -559038737);
      canvas.restore();
    } 
  }
}
