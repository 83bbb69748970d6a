/*
 * Loads the whole document from a DocumentBuffer, then builds one DrawList per requested page.
 * getPage creates the list from the crop box and rotation and feeds it through a PageReader, a
 * PDFBox graphics stream engine whose callbacks append ops to the list. Path construction
 * callbacks grow one Path; each painting operator then emits the fill and stroke state ops
 * followed by a PathOp, and starts a new path. Readers lock the document while parsing, so several
 * pages requested without waiting are parsed one after another.
 */
package canvas;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDSimpleFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.PDLineDashPattern;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDTransparencyGroup;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.util.Vector;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import app.canvas.ColorFilter;
import app.canvas.ColoredPaint;
import app.canvas.DrawException;
import app.canvas.DrawList;
import buffer.DocumentBuffer;
import graphics.MatrixUtils;

/**
 * Reads a PDF document with Apache PDFBox and turns each page's content into a DrawList in page
 * space (PDF points, y up): paths, colours, line settings, images, and text glyphs as outlines.
 */
public class DocumentRenderer {
	private final PDDocument document;

	public DocumentRenderer(DocumentBuffer buffer) throws DrawException {
		try {
			// The byte array is a copy of the buffer's remaining bytes; a parse failure surfaces
			// as DrawException.
			document = PDDocument.load(buffer.getBytes());
		} catch (IOException e) {
			throw new DrawException("Not a readable PDF document", e);
		}
	}

	public int getPageCount() {
		return document.getNumberOfPages();
	}

	/**
	 * Page numbers start at 1. With wait the returned list is complete and finished; otherwise it
	 * fills on a background thread.
	 */
	public DrawList getPage(int pageNumber, boolean wait) {
		// PDFBox pages are zero-based, so page 1 is index 0.
		PDPage page = document.getPage(pageNumber - 1);
		PDRectangle box = page.getCropBox();
		// Left and top take the lower-left corner because page space is y-up; a 0,0,612,792 crop
		// box becomes RectF(0, 0, 612, 792).
		DrawList list = new DrawList(pageNumber, new RectF(box.getLowerLeftX(), box.getLowerLeftY(),
				box.getUpperRightX(), box.getUpperRightY()), page.getRotation(), null);
		PageReader reader = new PageReader(page, list);
		if (wait) {
			reader.run();
		} else {
			new Thread(reader).start();
		}
		return list;
	}

	private static Matrix toMatrix(org.apache.pdfbox.util.Matrix m) {
		// Arguments go in PDF order a, b, c, d, e, f.
		return MatrixUtils.createMatrix(m.getScaleX(), m.getShearY(), m.getShearX(), m.getScaleY(),
				m.getTranslateX(), m.getTranslateY());
	}

	private static int toColor(PDColor color) {
		try {
			// toRGB gives 0xRRGGBB without alpha; the OR makes it opaque, so red 0xFF0000 becomes
			// 0xFFFF0000.
			return 0xFF000000 | color.toRGB();
		} catch (Exception e) {
			// patterns have no single colour
			return Color.BLACK;
		}
	}

	private class PageReader extends PDFGraphicsStreamEngine implements Runnable {
		private final DrawList list;
		private Path path = new Path();
		/**
		 * startX and startY keep the start of the current subpath so closePath can return the
		 * current point there; x and y are the current point the engine reads through
		 * getCurrentPoint.
		 */
		private float startX, startY, x, y;
		/**
		 * Set by a clip operator and used by the next painting operator, since a PDF clip takes
		 * effect only after that path is painted.
		 */
		private boolean clip;

		PageReader(PDPage page, DrawList list) {
			super(page);
			this.list = list;
		}

		@Override
		public void run() {
			// Pages share one PDDocument, so reading is serialized on it.
			synchronized (document) {
				try {
					processPage(getPage());
				} catch (IOException e) {
					Log.e("DocumentRenderer", "page " + list.getLayerId(), e);
				}
			}
			// Outside the try, so the list is marked finished even when reading failed, with
			// whatever ops were added so far.
			list.finish();
		}

		@Override
		public void saveGraphicsState() {
			super.saveGraphicsState();
			// Each q and Q becomes a SaveOp or RestoreOp, so the tile's canvas and paint state
			// nest as PDF's graphics state does.
			list.addSave();
		}

		@Override
		public void restoreGraphicsState() {
			super.restoreGraphicsState();
			list.addRestore();
		}

		@Override
		public void showForm(PDFormXObject form) throws IOException {
			// Bracketing the form keeps matrix and clip changes made inside it from reaching later
			// ops.
			list.addSave();
			super.showForm(form);
			list.addRestore();
		}

		@Override
		public void showTransparencyGroup(PDTransparencyGroup form) throws IOException {
			list.addSave();
			super.showTransparencyGroup(form);
			list.addRestore();
		}

		@Override
		public void moveTo(float x, float y) {
			path.moveTo(x, y);
			startX = this.x = x;
			startY = this.y = y;
		}

		@Override
		public void lineTo(float x, float y) {
			path.lineTo(x, y);
			this.x = x;
			this.y = y;
		}

		@Override
		public void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
			path.cubicTo(x1, y1, x2, y2, x3, y3);
			x = x3;
			y = y3;
		}

		@Override
		public Point2D getCurrentPoint() {
			return new Point2D.Float(x, y);
		}

		@Override
		public void closePath() {
			path.close();
			x = startX;
			y = startY;
		}

		@Override
		public void appendRectangle(Point2D p0, Point2D p1, Point2D p2, Point2D p3) {
			// Built through moveTo and lineTo so the subpath start and current point stay in step
			// with the path.
			moveTo((float) p0.getX(), (float) p0.getY());
			lineTo((float) p1.getX(), (float) p1.getY());
			lineTo((float) p2.getX(), (float) p2.getY());
			lineTo((float) p3.getX(), (float) p3.getY());
			closePath();
		}

		@Override
		public void clip(int windingRule) {
			// Only the fill rule and a flag are recorded here; paint adds the clip bit.
			setFillType(path, windingRule);
			clip = true;
		}

		@Override
		public void endPath() {
			// Paints nothing, but a pending clip (as in W n) still becomes a clip-only PathOp.
			paint(0);
		}

		@Override
		public void strokePath() {
			paint(1);
		}

		@Override
		public void fillPath(int windingRule) {
			setFillType(path, windingRule);
			paint(2);
		}

		@Override
		public void fillAndStrokePath(int windingRule) {
			setFillType(path, windingRule);
			paint(3);
		}

		@Override
		public void shadingFill(COSName shadingName) {
		}

		@Override
		public void drawImage(PDImage image) throws IOException {
			// Stencil masks are coloured with the current fill colour, which toColor already made
			// opaque.
			BufferedImage img = image.isStencil()
					? image.getStencilImage(new java.awt.Color(toColor(getGraphicsState().getNonStrokingColor()), true))
					: image.getImage();
			int w = img.getWidth();
			int h = img.getHeight();
			list.addSave();
			// The CTM maps the image's unit square onto the page; the save and restore keep it
			// from changing later ops.
			list.addMatrix(toMatrix(getGraphicsState().getCurrentTransformationMatrix()));
			// getRGB returns ARGB ints row by row from the top, with scan width w.
			list.addColorFilter(new ColorFilter(w, h, img.getRGB(0, 0, w, h, null, 0, w)));
			list.addRestore();
		}

		@Override
		protected void showFontGlyph(org.apache.pdfbox.util.Matrix textRenderingMatrix, PDFont font, int code,
				Vector displacement) throws IOException {
			GeneralPath glyph;
			// Glyph paths come in font units; unitScale turns TrueType units into the 1000-unit
			// space the font matrix expects, e.g. 2048 units per em gives 1000/2048 ≈ 0.488. It
			// stays 1 for other simple fonts and for Type0 fonts whose descendant is not
			// CIDFontType2.
			float unitScale = 1;
			if (font instanceof PDTrueTypeFont) {
				glyph = ((PDTrueTypeFont) font).getPath(code);
				unitScale = 1000f / ((PDTrueTypeFont) font).getTrueTypeFont().getUnitsPerEm();
			} else if (font instanceof PDType0Font) {
				glyph = ((PDType0Font) font).getPath(code);
				if (((PDType0Font) font).getDescendantFont() instanceof PDCIDFontType2) {
					TrueTypeFont ttf = ((PDCIDFontType2) ((PDType0Font) font).getDescendantFont()).getTrueTypeFont();
					unitScale = 1000f / ttf.getUnitsPerEm();
				}
			} else if (font instanceof PDSimpleFont) {
				glyph = ((PDSimpleFont) font).getPath(((PDSimpleFont) font).getEncoding().getName(code));
			} else {
				return;
			}
			AffineTransform at = textRenderingMatrix.createAffineTransform();
			at.concatenate(font.getFontMatrix().createAffineTransform());
			// Points go through unitScale, then the font matrix, then the text rendering matrix,
			// ending in page space.
			at.scale(unitScale, unitScale);

			Path outline = new Path();
			float[] c = new float[6];
			// The iterator already applies at, so segments are copied unchanged into the Android
			// path, quadratic ones kept as quadTo.
			for (PathIterator it = glyph.getPathIterator(at); !it.isDone(); it.next()) {
				switch (it.currentSegment(c)) {
				case PathIterator.SEG_MOVETO:
					outline.moveTo(c[0], c[1]);
					break;
				case PathIterator.SEG_LINETO:
					outline.lineTo(c[0], c[1]);
					break;
				case PathIterator.SEG_QUADTO:
					outline.quadTo(c[0], c[1], c[2], c[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					outline.cubicTo(c[0], c[1], c[2], c[3], c[4], c[5]);
					break;
				case PathIterator.SEG_CLOSE:
					outline.close();
					break;
				}
			}
			setFillType(outline, glyph.getWindingRule());
			RenderingMode mode = getGraphicsState().getTextState().getRenderingMode();
			// Only fill and stroke bits are taken; modes that do neither add nothing, and the clip
			// part of clipping modes is not recorded.
			int style = (mode.isFill() ? 2 : 0) | (mode.isStroke() ? 1 : 0);
			if (style != 0) {
				addPath(outline, style);
			}
		}

		private void setFillType(Path p, int windingRule) {
			// Any rule other than WIND_EVEN_ODD is treated as nonzero winding.
			p.setFillType(windingRule == PathIterator.WIND_EVEN_ODD ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
		}

		// style bits as PathOp: 1 stroke, 2 fill, 4 clip; the path starts anew afterwards
		private void paint(int style) {
			if (clip) {
				style |= 4;
			}
			if (style != 0) {
				addPath(path, style);
			}
			// Every painting operator ends the path, whether or not anything was drawn, and clears
			// the pending clip.
			path = new Path();
			clip = false;
		}

		private void addPath(Path p, int style) {
			// The state ops go before the PathOp, so each painted path carries its own colour,
			// alpha and line settings when a tile replays them in order.
			PDGraphicsState gs = getGraphicsState();
			if ((style & 2) != 0) {
				list.addFill(ColoredPaint.fill(toColor(gs.getNonStrokingColor())));
				// ca (non-stroking alpha) for fills, CA for strokes below.
				list.addAlpha((float) gs.getNonStrokeAlphaConstant());
			}
			if ((style & 1) != 0) {
				list.addStroke(ColoredPaint.stroke(toColor(gs.getStrokingColor())));
				list.addStrokeAlpha((float) gs.getAlphaConstant());
				// Paths arrive already in page space, so widths and dash lengths are scaled by the
				// current transformation through transformWidth.
				list.addStrokeWidth(transformWidth(gs.getLineWidth()));
				list.addStrokeCap(gs.getLineCap());
				list.addStrokeJoin(gs.getLineJoin());
				list.addMiterLimit(gs.getMiterLimit());
				PDLineDashPattern pattern = gs.getLineDashPattern();
				// Cloned so scaling does not change PDFBox's pattern array; an empty array later
				// gives a solid line.
				float[] dash = pattern.getDashArray().clone();
				for (int i = 0; i < dash.length; i++) {
					dash[i] = transformWidth(dash[i]);
				}
				list.addDash(dash, transformWidth(pattern.getPhase()));
			}
			list.addPath(p, style);
		}
	}
}
