/*
 * Opens the help screen and checks that its WebView gets one HTML page holding one Base64 PNG for
 * each page of the bundled help PDF, each sized from the screen width. The test reopens the same
 * PDF with PDFBox and walks its pages in order alongside the regex matches. It decodes each image
 * and compares its pixel size with the page size times one scale, which is fixed from the first
 * page.
 */
package com.wellenia.dianjiangtai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void showsEveryHelpPageAsAnImageScaledToTheScreen() throws Exception {
		// External storage is marked as mounted before the activity is built, so the activity
		// meets that state from its creation.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
		// Idling the main looper runs posted work, so the HTML has been loaded before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		WebView web = (WebView) activity.findViewById(R.id.web_help);
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html.startsWith("<!DOCTYPE html><html><body bgcolor=\"#7f7f7f\"><img src=\"data:image/png;base64,"));

		// one PNG per page of the help PDF, each its size in points times 95 % of the screen width over the first page's width
		Point screen = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screen);
		PDDocument pdf = PDDocument.load(activity.getAssets().open("WelleNiaMobile.pdf"));
		Matcher images = Pattern.compile("<img src=\"data:image/png;base64,([^\"]+)\"").matcher(html);
		float scale = 0;
		for (PDPage page : pdf.getPages()) {
			// A rotation of 90 or 270 degrees swaps the page's displayed width and height.
			boolean quarterTurn = page.getRotation() % 180 != 0;
			float width = quarterTurn ? page.getCropBox().getHeight() : page.getCropBox().getWidth();
			float height = quarterTurn ? page.getCropBox().getWidth() : page.getCropBox().getHeight();
			if (scale == 0) {
				// For example, a 480-pixel-wide screen and a 612-point first page give 480/612 ×
				// 0.95 ≈ 0.745. A 612 × 792 page then expects 456 × 590 pixels once the int casts
				// truncate.
				scale = (screen.x / width) * 0.95f;
			}
			assertTrue(images.find());
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.decode(images.group(1), Base64.DEFAULT)));
			assertEquals((int) (width * scale), image.getWidth());
			assertEquals((int) (height * scale), image.getHeight());
		}
		// No image may be left over after the last page.
		assertFalse(images.find());
		pdf.close();
	}
}
