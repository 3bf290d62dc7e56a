/*
 * Builds the whole page in the constructor. Every news item becomes a PiDataItem, and layout()
 * measures each one: banners at full width, the rest at column width. It then places banners,
 * three-card blocks and two-card rows from the top down, with a running y that advances by each
 * card's height plus pad. measure() and breakLines() share the one Paint and leave it at the
 * source text size. block() and rows() stretch cards so neighbours end level, and stretch()
 * changes ivHeight, so composeUrl on an item gives the final image size only after the constructor
 * returns.
 */
package com.alnedex.newpiflow.model;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;

import com.alnedex.newpiflow.model.ui.AlignmentItems;
import com.alnedex.newpiflow.model.ui.AlignmentProblem;
import com.alnedex.newpiflow.widget.FlowResource;
import com.alnedex.newpiflow.widget.aligendText.AlignedFont;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.multimedia.Imgs;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * One page of the feed: a card per news item of a FlowNews, laid out in two columns. Banners
 * take the full width at the top. Of the other cards AlignmentProblem picks the three that make
 * the most even block of one tall card on the left and two stacked on the right; the next three
 * make a mirrored block, the rest go in rows of two, a card left alone takes the full width.
 * Cards of a block or row are stretched to even edges. Sizes come from FlowResource, which must
 * be initialised.
 */
public class PiData {

	private static final int STYLE_LANDSCAPE = 1;
	private static final int TITLE_LINES = 2;
	private static final int DESC_LINES = 4;
	private static final float LINE_SPACING = 1.4f;
	/**
	 * ItemView draws the separator of a text card 30 px below the source line and the snippet
	 * lines 160 px below their stored y.
	 */
	private static final int SEPARATOR_GAP = 30;
	private static final int DESC_SHIFT = 160;

	/**
	 * Cards in news order; their positions are valid only after layout() has run in the
	 * constructor.
	 */
	public List<PiDataItem> items;

	private FlowNews flowNews;
	private Paint paint;
	private int height;
	private int pad;
	private int fullWidth;
	private int halfWidth;
	private int maxImageHeight;
	private int lineHeight;

	public PiData(FlowNews flowNews, int width, int height, int style, int theme, Paint paint,
			Context context) {
		this.flowNews = flowNews;
		this.paint = paint;
		pad = FlowResource.paddingWhite;
		// Two columns with pad on the left, in between and on the right: a 1080 px screen with pad
		// 20 gives fullWidth 1040 and halfWidth 510.
		fullWidth = width - 2 * pad;
		// With those numbers the right column starts at 2 * pad + halfWidth = 550 and ends 20 px
		// before the edge.
		halfWidth = (width - 3 * pad) / 2;
		// Landscape style lets an image take half the screen height, any other style a third;
		// imageHeight caps every image at this value.
		maxImageHeight = style == STYLE_LANDSCAPE ? height / 2 : height / 3;
		// Distance between text baselines, truncated: a text size of 40 gives 56.
		lineHeight = (int) (FlowResource.TITLE_TEXT_SIZE * LINE_SPACING);
		items = new ArrayList<PiDataItem>();
		for (FlowNewsinfo info : flowNews.getNewsinfos()) {
			items.add(new PiDataItem(info));
		}
		layout();
	}

	private void layout() {
		int y = pad;
		List<PiDataItem> rest = new ArrayList<PiDataItem>();
		for (PiDataItem item : items) {
			// Banners are placed in list order as they are met, so they all stack at the top even
			// when other items sit between them.
			if (item.getBanner() == 1) {
				measure(item, fullWidth);
				place(item, pad, y);
				y += item.height + pad;
			} else {
				// Measured before solving, so the blocks are chosen from column-width heights.
				measure(item, halfWidth);
				rest.add(item);
			}
		}
		// solve() empties the list it is given, so it gets a copy.
		AlignmentProblem problem = new AlignmentProblem(new ArrayList<PiDataItem>(rest));
		problem.solve();
		AlignmentItems alignment = problem.getAlignmentItems();
		// Without an alignment every remaining card goes into rows of two, in list order.
		if (alignment == null) {
			y = rows(rest, y);
		} else {
			y = block(alignment.getFirstThree(), y, true);
			List<PiDataItem> twoThree = alignment.getTwoThree();
			// A second group that does not hold exactly three cards is laid out as rows instead of
			// as a block.
			y = twoThree.size() == 3 ? block(twoThree, y, false) : rows(twoThree, y);
			y = rows(alignment.getTwos(), y);
		}
		// One banner of 300 px with pad 20 leaves y at 340 and gives a height of 320; a page
		// without cards has height 0.
		this.height = items.isEmpty() ? 0 : y - pad;
	}

	/**
	 * The tallest card (the first of equals, as AlignmentProblem picks it) fills one column, the
	 * other two are stacked in the other one.
	 */
	private int block(List<PiDataItem> three, int y, boolean tallLeft) {
		PiDataItem tall = three.get(0);
		for (PiDataItem item : three) {
			// Strict comparison, so of equal heights the first one stays the tall card.
			if (item.height > tall.height) {
				tall = item;
			}
		}
		// A copy without the tall card keeps the other two in list order; the list passed in must
		// hold exactly three cards.
		List<PiDataItem> pair = new ArrayList<PiDataItem>(three);
		pair.remove(tall);
		PiDataItem top = pair.get(0);
		PiDataItem bottom = pair.get(1);
		int pairHeight = top.height + pad + bottom.height;
		// With pad 20, a tall card of 500 against 200 and 230 gives pairHeight 450 and diff 50, so
		// each of the pair grows 25; with a diff of 51 the bottom card gets the odd pixel.
		if (tall.height < pairHeight) {
			stretch(tall, pairHeight - tall.height);
		} else {
			int diff = tall.height - pairHeight;
			stretch(top, diff / 2);
			stretch(bottom, diff - diff / 2);
		}
		int tallX = tallLeft ? pad : 2 * pad + halfWidth;
		int pairX = tallLeft ? 2 * pad + halfWidth : pad;
		place(tall, tallX, y);
		place(top, pairX, y);
		place(bottom, pairX, y + top.height + pad);
		// Both columns now end at y + tall.height, so the next block or row starts one pad below
		// that.
		return y + tall.height + pad;
	}

	private int rows(List<PiDataItem> list, int y) {
		for (int i = 0; i < list.size(); i += 2) {
			PiDataItem first = list.get(i);
			if (i + 1 < list.size()) {
				PiDataItem second = list.get(i + 1);
				// Both cards are stretched to the taller one so the row ends level.
				int rowHeight = Math.max(first.height, second.height);
				stretch(first, rowHeight - first.height);
				stretch(second, rowHeight - second.height);
				place(first, pad, y);
				place(second, 2 * pad + halfWidth, y);
				y += rowHeight + pad;
			} else {
				// A card left alone is measured again at full width, which resets its height and
				// redoes its text lines; it then counts as left because its x is pad.
				measure(first, fullWidth);
				place(first, pad, y);
				y += first.height + pad;
			}
		}
		return y;
	}

	private void place(PiDataItem item, int x, int y) {
		item.x = x;
		item.y = y;
		// Full-width cards also start at pad, so they count as left too.
		item.left = x == pad;
	}

	/**
	 * An image card grows its image, so its text stays at the bottom; a text card gets room
	 * below its snippet.
	 */
	private void stretch(PiDataItem item, int extra) {
		if (item.viewType == 1) {
			item.ivHeight += extra;
		}
		item.height += extra;
	}

	/**
	 * Sizes the card for the given width and breaks its texts into lines.
	 */
	private void measure(PiDataItem item, int width) {
		item.width = width;
		// Cleared first because the odd last card in rows is measured twice; without this its
		// lines would be doubled.
		item.mStringVector.clear();
		item.mStringVectorDesc.clear();
		// breakLines measures with this paint, so the title size must be set before any breaking.
		paint.setTextSize(FlowResource.TITLE_TEXT_SIZE);
		if (item.viewType == 1) {
			item.ivWidth = width;
			item.ivHeight = imageHeight(item.getNewsinfo().getImgs(), width);
			int lines = breakLines(item.title, width - 2 * pad, TITLE_LINES, pad,
					pad + FlowResource.TITLE_TEXT_SIZE, item.mStringVector);
			// Baseline of the source line: the first title baseline, one lineHeight per further
			// title line, then TITLE_SRC_PADDING. With pad 20, text size 40, lineHeight 56,
			// padding 30 and two lines that is 146, so a 340 px image makes the card 506 tall.
			int srcBase = pad + FlowResource.TITLE_TEXT_SIZE + (lines - 1) * lineHeight
					+ FlowResource.TITLE_SRC_PADDING;
			item.height = item.ivHeight + srcBase + pad;
		} else {
			int descPad = FlowResource.paddingDesc;
			item.ivWidth = 0;
			item.ivHeight = 0;
			int lines = breakLines(item.title, width - 2 * descPad, TITLE_LINES, descPad,
					descPad + FlowResource.TITLE_TEXT_SIZE, item.mStringVector);
			int separator = descPad + FlowResource.TITLE_TEXT_SIZE + (lines - 1) * lineHeight
					+ FlowResource.TITLE_SRC_PADDING + SEPARATOR_GAP;
			// Without a snippet the title is shown again as the description; the snippet's HTML
			// tags and entities become plain text.
			String desc = item.snippet.length() > 0
					? Html.fromHtml(item.snippet.trim()).toString() : item.title;
			int descBase = separator + descPad + FlowResource.TITLE_TEXT_SIZE;
			// Stored DESC_SHIFT above descBase so that ItemView, which adds it back, draws the
			// first line on descBase.
			int descLines = breakLines(desc, width - 2 * descPad, DESC_LINES, descPad,
					descBase - DESC_SHIFT, item.mStringVectorDesc);
			// The card ends at the last snippet baseline plus descPad plus half a text size.
			item.height = descBase + (descLines - 1) * lineHeight + descPad
					+ FlowResource.TITLE_TEXT_SIZE / 2;
		}
		// Leaves the shared paint at the source text size after measuring the time text.
		paint.setTextSize(FlowResource.SRC_TEXT_SIZE);
		item.srcW = paint.measureText(item.time);
	}

	/**
	 * From the image's aspect ratio (2:3 when unknown), kept between half and one and a half
	 * times the width and below a share of the screen height.
	 */
	private int imageHeight(Imgs imgs, int width) {
		int h = width * 2 / 3;
		if (imgs != null && imgs.getWd() > 0 && imgs.getHg() > 0) {
			// Computed in long so that width times a large image height cannot overflow int; a 400
			// × 300 image at width 510 gives 382.
			h = (int) ((long) width * imgs.getHg() / imgs.getWd());
		}
		// The ratio clamp comes first and maxImageHeight last, so the screen cap can push the
		// height below width / 2.
		h = Math.max(h, width / 2);
		h = Math.min(h, width * 3 / 2);
		return Math.min(h, maxImageHeight);
	}

	/**
	 * Breaks text into at most maxLines lines of at most maxWidth, the last one ending in an
	 * ellipsis when text is left over. Returns the number of lines, at least 1.
	 */
	private int breakLines(String text, int maxWidth, int maxLines, int x, int firstBase,
			Vector<AlignedFont> out) {
		text = text.trim();
		int start = 0;
		int line = 0;
		while (start < text.length() && line < maxLines) {
			// Each line takes at least one character, even one wider than maxWidth, so the loop
			// always advances.
			int end = start + 1;
			// Grows one character at a time while the next longer substring still fits, so breaks
			// can fall anywhere, not only at spaces.
			while (end < text.length() && paint.measureText(text.substring(start, end + 1)) <= maxWidth) {
				end++;
			}
			String s = text.substring(start, end);
			// Applies only on the last allowed line and only when text is left over: characters
			// are dropped from the end until the line plus the ellipsis fits, keeping at least
			// one.
			if (line == maxLines - 1 && end < text.length()) {
				while (s.length() > 1 && paint.measureText(s + "…") > maxWidth) {
					s = s.substring(0, s.length() - 1);
				}
				s += "…";
			}
			out.add(new AlignedFont(s, x, firstBase + line * lineHeight, 1));
			start = end;
			line++;
		}
		// Empty text adds no AlignedFont but still counts as one line, so the height formulas in
		// measure keep one line of space.
		return Math.max(line, 1);
	}

	public FlowNews getFlowNews() {
		return flowNews;
	}

	/**
	 * Page height in pixels, from the top of the first card to the bottom of the last.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Lets go of the cards and the news; a banner card kept by AdTopDataPool keeps its own item.
	 */
	public void release() {
		items.clear();
		flowNews = null;
	}
}
