/*
 * Splits one chapter's text into pages for the reader. loadChapter reads the content through the
 * shared ReadPageLayout and hands it to parseChapter. parseChapter lays the title and then each
 * paragraph out line by line with StaticLayout, spending a height budget that goes back to the
 * full page height on each new page. It may reserve room for a pay hint on preview chapters and
 * may add a chapter-end ad, either on the last page or on a page of its own. Running character
 * offsets of paragraphs and pages are kept in the chapter through addChapterLine and
 * addChapterPage.
 */
package com.tormelin.ereader.readerengine.page;

import android.text.Layout;
import android.text.StaticLayout;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.tormelin.ereader.core.business.CDApplication;
import com.tormelin.ereader.core.business.SensorsDataHelper;
import com.tormelin.ereader.readerengine.model.ReadPageBookInfo;
import com.tormelin.ereader.readerengine.model.ReadPageChapterInfo;
import com.tormelin.ereader3.pt.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the layout whose page size, paints, margins, spacings and book info drive all the
 * measuring done here.
 */
public class ChapterPageBuilder {
    public ReadPageLayout layout;

    public ChapterPageBuilder(ReadPageLayout layout) {
        this.layout = layout;
    }

    /**
     * When calPages is false or the layout reports that no content is needed, returns a chapter
     * carrying only its index, with no pages and no status set here.
     */
    public TxtChapter loadChapter(ReadPageChapterInfo readPageChapterInfo, boolean calPages) {
        TxtChapter chapter = new TxtChapter(readPageChapterInfo.getChapterIndex());
        if (calPages && layout.needsContent(readPageChapterInfo)) {
            String content;
            try {
                content = layout.readContent(readPageChapterInfo);
            } catch (Exception e) {
                // 上报打开章节page其中一步解析某个单一chapter异常的sensorData
                try {
                    // Both the report and the error message are built inside this catch, so any
                    // failure while building or sending the report is swallowed and the chapter is
                    // still marked as failed.
                    String chapterId = (readPageChapterInfo.getChapter() != null) ? readPageChapterInfo.getChapter().getId() : "";
                    HashMap<String, Object> ext = new HashMap<>();
                    ext.put("bizBookId", readPageChapterInfo.getBookId());
                    ext.put("bizChapterId", chapterId);
                    ext.put("bizChapterIndex", readPageChapterInfo.getChapterIndex());

                    SensorsDataHelper.INSTANCE.reportAppClientBiz("ChapterParseError", Log.getStackTraceString(e),
                            readPageChapterInfo.toString(), "", "", ext);
                } catch (Exception e2) {
                    // default fail, ignore
                }

                // A read failure returns at once with ERROR and a message made of the localized
                // text followed by the exception's message, and parsing is skipped.
                chapter.setStatus(TxtChapter.Status.ERROR);
                chapter.setErrorMessage(CDApplication.Companion.getCONTEXT().getString(R.string.load_chapter_content_error) + "\n" + e.getLocalizedMessage());
                return chapter;
            }
            // A null read is treated as missing content rather than an exception, so it gets its
            // own message and no report is sent.
            if (content == null) {
                chapter.setStatus(TxtChapter.Status.ERROR);
                chapter.setErrorMessage(CDApplication.Companion.getCONTEXT().getString(R.string.chapter_content_not_exist));
            } else {
                chapter = parseChapter(readPageChapterInfo, content);
            }
        }
        return chapter;
    }

    /**
     * Returns a chapter with status FINISH when at least one page was made, otherwise ERROR with a
     * page-list message.
     */
    public final TxtChapter parseChapter(ReadPageChapterInfo chapterInfo, @NonNull String content) {
        TxtChapter chapter = new TxtChapter(chapterInfo.getChapterIndex());

        String[] paragraphs = content.split("\n");
        ArrayList<String> lines = new ArrayList<>();
        ArrayList<TxtLine> lineData = new ArrayList<>();

        boolean isFinish = false;

        ReadPageBookInfo bookInfo = layout.bookInfo;
        
        // A non-null preview page marks a preview chapter: it gets no footer ad and no chapter-end
        // ad, and it is laid out only up to the page that holds the pay hint.
        boolean previewChapter = chapterInfo.getPreviewPage() != null;

        int contentHeight = layout.pageHeight;
        // The footer ad height comes off contentHeight itself, so every page of the chapter has
        // the smaller budget, not only the first.
        if (bookInfo.getHasFooterAd() && !previewChapter) {
            chapter.setHasFooterAd(true);
            contentHeight = contentHeight - ReadPageBookInfo.Companion.getFOOTER_THIRD_AD_HEIGHT();
        } else {
            chapter.setHasFooterAd(false);
        }
        int remainingHeight = contentHeight;
        boolean hasAd = bookInfo.getHasChapterEndAd() && !chapterInfo.isFree() && !previewChapter;
        if (hasAd) {
            int adEveryChapterNum = bookInfo.getShowAdEveryChapterNum();
            if (adEveryChapterNum > 0) {
                // With showAdEveryChapterNum N > 0, only every (N+1)th chapter from the initial
                // chapter keeps the ad; for N=2 and an initial index of 5, chapters 5, 8 and 11
                // qualify while 6 and 7 do not.
                if ((chapterInfo.getChapterIndex() - bookInfo.getInitChapterIndex()) % (adEveryChapterNum + 1) != 0) {
                    hasAd = false;
                }
            }
        }
        int lineWidth = layout.lineWidth;
        PayHintLine payHintLine = null;
        if (previewChapter) {
            // 添加付费提示Page
            ReadPagePayHintView payHintView = new ReadPagePayHintView(layout.context);
            payHintView.bindChapter(layout.bookInfo, chapterInfo);
            // The width is fixed to the page width and the height is left unspecified, so the
            // measured height is the view's natural height for that width.
            payHintView.measure(View.MeasureSpec.makeMeasureSpec(layout.pageWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            
            int width = payHintView.getMeasuredWidth();
            int height = payHintView.getMeasuredHeight();
            payHintLine = new PayHintLine();
            payHintLine.setView(payHintView);
            // Only remainingHeight is reduced, so the reservation applies to the first page alone;
            // contentHeight, used for every later page, stays whole.
            remainingHeight = remainingHeight - height;//预留下付费提示高度为绘制预览按钮
        }

        boolean isTitle = layout.settings.shouldShowTitle();
        String paragraph = null;
        if (isTitle) {
            // The title is handled as a paragraph of its own with a trailing newline, and it uses
            // the title paint and the title line height.
            paragraph = chapterInfo.getChapter().getChapterName().trim();
            paragraph += "\n";
        }
        int paragraphIndex = 0;

        int lineCount = 0;

        while (true) {
            // The title is laid out first without advancing paragraphIndex. Body paragraphs follow
            // until the array is exhausted.
            if (isTitle || paragraphIndex < paragraphs.length) {
                // The title margins are charged once, because paragraphIndex stays 0 for as long
                // as the title is being laid out.
                if (paragraphIndex == 0 && isTitle) {
                    // 扣除标题上下边距
                    remainingHeight = remainingHeight - layout.titleTopMargin;
                    remainingHeight = remainingHeight - layout.titleBottomMargin;
                }

                if (!isTitle) {
                    // All whitespace becomes a plain space before trimming, so tabs and carriage
                    // returns inside a paragraph never reach the line breaker.
                    paragraph = paragraphs[paragraphIndex++].replaceAll("\\s", " ").trim();
                    // 如果只有换行符，那么就不执行
                    if (paragraph.equals("")) continue;
                    paragraph = layout.indent + paragraph + "\n";
                }
            } else {
                break;
            }

            // The whole paragraph length, including the indent and the newline, is recorded before
            // layout, so a paragraph that spans two pages still counts as one entry.
            addChapterLine(chapter, paragraph.length());
            while (paragraph.length() > 0) {
                // Each line first costs the paint's text size, and the check for a page break
                // happens before the line is built.
                remainingHeight -= (isTitle ? layout.titlePaint.getTextSize() : layout.textPaint.getTextSize());
                // On overflow the partly filled page is closed; the line in hand is not consumed,
                // and the loop measures it again against a fresh budget.
                if (remainingHeight <= 0) {

                    // 换页
                    TxtPage page = new TxtPage(chapter.getPages().size());
                    page.setChapterName(chapterInfo.getChapter().getChapterName());
                    page.setLineCount(lineCount);
                    lineCount = 0;
                    page.setLines(lines);
                    page.setLineData(lineData);
                    chapter.addPage(page);
                    addChapterPage(chapter, page.getLineData().length());
                    // For a preview chapter the pay hint goes on the first page that overflows,
                    // and isFinish then ends the outer loop after the inner one breaks.
                    if (previewChapter && payHintLine != null) {
                        page.addPayHint(payHintLine);
                        isFinish = true;
                    }

                    lines.clear();
                    lineData.clear();

                    remainingHeight = contentHeight;

                    if (previewChapter) { // 预览章节只排到付费提示所在的一页
                        break;
                    }
                    // 当前行在新的一页重新排版
                    continue;
                }

                int nextLineLength = 0;

                if (isTitle) {
                    // getLineEnd(0) is the character offset where the first line of the remaining
                    // text ends at lineWidth, so each pass takes off one visual line.
                    nextLineLength = new StaticLayout(paragraph, layout.titlePaint, layout.lineWidth, Layout.Alignment.ALIGN_NORMAL, 0, 0, false).getLineEnd(0);
                } else {
                    nextLineLength = new StaticLayout(paragraph, layout.textPaint, layout.lineWidth, Layout.Alignment.ALIGN_NORMAL, 0, 0, false).getLineEnd(0);
                }

                String line = paragraph.substring(0, nextLineLength);

                // Trailing spaces are removed from the stored line only; the paragraph still moves
                // on by the full nextLineLength.
                while (line.charAt(line.length() - 1) == ' ') {
                    line = line.substring(0, line.length() - 1);
                }

                // A line that is only the newline is not stored and costs no line height, though
                // it still moves the paragraph on.
                if (!line.equals("\n")) {
                    lines.add(line);

                    char[] chars = line.toCharArray();
                    TxtLine txtLine = new TxtLine();
                    // Each character is measured alone with the same paint as its line, so its
                    // width ignores kerning with its neighbours.
                    for (char c : chars) {
                        String tempStr = String.valueOf(c);
                        float charWidth = 0;
                        if (isTitle) {
                            charWidth = layout.titlePaint.measureText(tempStr);
                        } else {
                            charWidth = layout.textPaint.measureText(tempStr);
                        }
                        TxtChar txtChar = new TxtChar();
                        txtChar.setChar(c);
                        txtChar.setWidth(charWidth);
                        txtChar.setHeight(66);

                        txtLine.addChild(txtChar);
                    }
                    lineData.add(txtLine);
                    if (isTitle) {
                        // Only title lines raise lineCount, so the count stored on a page is the
                        // number of title lines placed there.
                        lineCount++; // 统计行数
                        remainingHeight -= layout.titleLineHeight;
                    } else {
                        remainingHeight -= layout.lineHeight;
                    }
                }
                paragraph = paragraph.substring(nextLineLength);
            }
            if (isFinish) {
                break;
            }
            if (!isTitle && lines.size() != 0) {
                // The last line's lineHeight is swapped for paragraphSpacing; with lineHeight 20
                // and paragraphSpacing 30, a paragraph gap costs 10 more than a line.
                remainingHeight = remainingHeight - layout.paragraphSpacing + layout.lineHeight;
            }
            if (isTitle) {
                // The title gets the same swap with its own spacing, and clearing isTitle lets the
                // next pass take body paragraphs from index 0.
                remainingHeight = remainingHeight - layout.titleSpacing + layout.titleLineHeight;
                isTitle = false;
            }
        }

        // Closes the last partly filled page; it is skipped when a preview already ended on a full
        // page, because the lines were cleared there.
        if (lines.size() != 0) {
            TxtPage page = new TxtPage(chapter.getPages().size());
            page.setChapterName(chapterInfo.getChapter().getChapterName());
            page.setLineCount(lineCount);
            page.setLines(lines);
            page.setLineData(lineData);
            chapter.addPage(page);
            addChapterPage(chapter, page.getLineData().length());
            lines.clear();
            lineData.clear();
            //TODO 只会在第一页出现当前页只获取到一行(new line char单独为一个line 行)且未Finish
            if (previewChapter && payHintLine != null && !isFinish && chapter.getPageCount() == 1) {
                page.addPayHint(payHintLine);
            }
        }

        // 判断是否需要广告要为空白占位
        int remainingAdSpace = remainingHeight;

        TxtPage lastPage = chapter.getPageCount() > 0 ? chapter.getPage(chapter.getPageCount() - 1) : null;
        if (lastPage == null) {
            // No page was produced, so no ad is placed; the status below reports the error.
        } else if (hasAd) {
            ReadPageThirdAdView readPageAdView = new ReadPageThirdAdView(layout.context);
            readPageAdView.bindChapter(layout.bookInfo, chapterInfo);

            int adWidth = View.MeasureSpec.makeMeasureSpec(layout.pageWidth, View.MeasureSpec.EXACTLY);
            // Both dimensions are exact, so the measured height is the fixed ad height and
            // remainingAdSpace drops by exactly that amount.
            int adHeight = View.MeasureSpec.makeMeasureSpec(ThirdAdLine.Companion.getAdHeight(), View.MeasureSpec.EXACTLY);
            readPageAdView.measure(adWidth, adHeight);

            ThirdAdLine adLine = new ThirdAdLine();
            adLine.setAdView(readPageAdView);
            adLine.setNativeAd(layout.context, layout.bookInfo.getRealChapterEndAdList());

            remainingAdSpace -= readPageAdView.getMeasuredHeight();

            // A zero or negative remainder means the ad does not fit; it moves to a new page with
            // no lines, which still gets an entry in the page offsets.
            if (remainingAdSpace <= 0 && hasAd) {
                // 最后一行的adLine清除
                lastPage.setAdLine(null);
                // 分页，广告单独放在新的一页
                TxtPage adPage = new TxtPage(chapter.getPages().size());
                adPage.setChapterName(chapterInfo.getChapter().getChapterName());
                adPage.setLineCount(0);
                adPage.setLines(new ArrayList<>());
                adPage.setLineData(new ArrayList<>());
                adPage.setAdLine(adLine);
                chapter.addPage(adPage);
                addChapterPage(chapter, adPage.getLineData().length());

            } else if (hasAd) {
                // 末尾显示广告
                lastPage.setAdLine(adLine);
            }
        } else {
            // Chapters without an ad clear any ad line on their last page.
            lastPage.setAdLine(null);
        }

        if (chapter.getPageCount() > 0) {
            chapter.setStatus(TxtChapter.Status.FINISH);
        } else {
            chapter.setStatus(TxtChapter.Status.ERROR);
            String errorMsg = CDApplication.Companion.getCONTEXT().getString(R.string.chapter_page_list_error);
            chapter.setErrorMessage(errorMsg);
        }
        return chapter;
    }

    /**
     * Keeps a running total of paragraph lengths, so each entry is the end offset of its
     * paragraph; lengths 12 then 30 give entries 12 and 42.
     */
    public final void addChapterLine(TxtChapter chapter, int lineLength) {
        if (chapter.getLineStarts().isEmpty()) {
            chapter.addLineStart(lineLength);
        } else {
            chapter.addLineStart(chapter.getLineStarts().get(chapter.getLineStarts().size() - 1) + lineLength);
        }
    }

    /**
     * Keeps a running total in the same way for pages, adding the length reported by each page's
     * line data to the previous end offset.
     */
    public final void addChapterPage(TxtChapter chapter, int pageLength) {
        if (chapter.getPageStarts().isEmpty()) {
            chapter.addPageStart(pageLength);
        } else {
            chapter.addPageStart(chapter.getPageStarts().get(chapter.getPageStarts().size() - 1) + pageLength);
        }
    }
}
