/*
 * Builds a two-page PDF in memory with PDFBox, wraps its bytes in a DocumentBuffer and checks what
 * DocumentRenderer reports for each page. The test checks the page count, the finished state and
 * bounds of page 1, and the rotation of page 2 with its width and height swapped. Through
 * Robolectric's bitmap shadow it also checks the order in which the fill and strokes reach a
 * rendered tile.
 */
package canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import app.canvas.DrawList;
import buffer.DocumentBuffer;

@RunWith(RobolectricTestRunner.class)
public class DocumentRendererTest {

	/** Page 1: 200 x 100 pt, inside q..Q a red rectangle filled and a blue line 4 wide, then a black line; page 2 turned by 90. */
	private static DocumentRenderer twoPageDocument() throws Exception {
		PDDocument doc = new PDDocument();
		PDPage first = new PDPage(new PDRectangle(200, 100));
		doc.addPage(first);
		PDPageContentStream cs = new PDPageContentStream(doc, first);
		// The red fill and the blue 4-wide stroke sit inside this saved state, so after the
		// restore the black line below is stroked with the default colour and width again.
		cs.saveGraphicsState();
		cs.setNonStrokingColor(1f, 0f, 0f);
		cs.addRect(10, 10, 50, 20);
		cs.fill();
		cs.setStrokingColor(0f, 0f, 1f);
		cs.setLineWidth(4);
		cs.moveTo(0, 0);
		cs.lineTo(100, 50);
		cs.stroke();
		cs.restoreGraphicsState();
		cs.moveTo(0, 100);
		cs.lineTo(200, 0);
		cs.stroke();
		cs.close();
		PDPage second = new PDPage(new PDRectangle(200, 100));
		second.setRotation(90);
		doc.addPage(second);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.save(out);
		doc.close();
		// The saved bytes are wrapped straight from memory, so the renderer reads the document
		// without any file.
		return new DocumentRenderer(DocumentBuffer.wrap(ByteBuffer.wrap(out.toByteArray())));
	}

	@Test
	public void pagesComeWithTheirBoxRotationAndContent() throws Exception {
		DocumentRenderer renderer = twoPageDocument();
		assertEquals(2, renderer.getPageCount());

		DrawList first = renderer.getPage(1, true);
		assertTrue(first.isFinished());
		// Page 1 is unrotated, so its bounds are the 200 x 100 media box itself.
		assertEquals(new RectF(0, 0, 200, 100), first.getBounds());
		DrawList second = renderer.getPage(2, true);
		assertEquals(90, second.getRotation());
		// With rotation 90 the 200 x 100 box reports as 100 wide and 200 high.
		assertEquals(100f, second.getWidth(), 0f);
		assertEquals(200f, second.getHeight(), 0f);

		// on a white background the fill and both strokes reach the canvas over the bitmap, in order
		Bitmap bitmap = first.renderTile(400, 200, null, true, true);
		// The shadow logs each drawing call, and only the tail is compared: the white background
		// (colour -1), then the rectangle and the two lines in content-stream order. The path
		// points are the unscaled page coordinates even though the tile is 400 x 200, twice the
		// page size.
		String drawn = shadowOf(bitmap).getDescription();
		assertTrue(drawn, drawn.endsWith("draw color -1\n"
				+ "Path [Point(10.0,10.0,MOVE_TO), Point(60.0,10.0,LINE_TO), Point(60.0,30.0,LINE_TO), Point(10.0,30.0,LINE_TO)]\n"
				+ "Path [Point(0.0,0.0,MOVE_TO), Point(100.0,50.0,LINE_TO)]\n"
				+ "Path [Point(0.0,100.0,MOVE_TO), Point(200.0,0.0,LINE_TO)]"));
	}
}
