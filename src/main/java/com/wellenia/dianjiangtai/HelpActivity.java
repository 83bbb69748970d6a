/*
 * Shows the bundled help PDF as one scrolling page. onCreate sets the Done label, two renderer
 * flags and the WebView, and reads the screen width. Then loadPdfPages copies the asset to
 * external storage, memory-maps it, renders each page to a PNG scaled from the first page, and
 * loads all pages as base64 data URIs in one HTML string. The width must be known before
 * loadPdfPages, since the scale is derived from it.
 */
package com.wellenia.dianjiangtai;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import buffer.DocumentBuffer;
import app.canvas.ColorFilter;
import app.canvas.ColoredPaint;
import canvas.DocumentRenderer;
import app.canvas.DrawList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class HelpActivity extends Activity {
	WebView webView;
	private String doneStr = "Done";
	private Menu _menu;
	private MenuItem _menuItemDone;
	private int width = 0;
	private LinearLayout layout_help;

	private Context context = this;
	/**
	 * Folder under the external storage root; loadPdfPages creates it when it is missing.
	 */
	private String strDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FingerTec/" + "MobileWelleNia/";

	/**
	 * Copies in 1 KiB chunks until read returns -1, then flushes and closes both streams.
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer)) != -1) {
			os.write(buffer, 0, len);
		}
		is.close();
		os.flush();
		os.close();
	}
	
	// copies the bundled help PDF out of the assets and shows every page as an image in the web view
	private void loadPdfPages(){
		AssetManager assets = getAssets();            
		File outFile = null;	            

		File fDir = new File(strDir);
		//create directory if not exist
		if (!fDir.exists())
			fDir.mkdirs();

		try
		{
			outFile = new File(fDir, "WelleNiaMobile.pdf" );
			// Returns false if the file already exists; the FileOutputStream below truncates it
			// anyway, so an older copy is overwritten.
			outFile.createNewFile();
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		try (InputStream is = assets.open("WelleNiaMobile.pdf");
			 OutputStream os = new FileOutputStream(outFile))
		{
			copyStream(is, os);

		} catch (Exception e) {
			Log.e("tag",  String.valueOf(e.getMessage()));
			// a partial copy is not rendered; the missing file is reported below
			outFile.delete();
		}   


		try {

			if (outFile.exists()){
				RandomAccessFile raf = new RandomAccessFile(outFile, "r");
				FileChannel channel = raf.getChannel();
				ByteBuffer buf = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
				DocumentBuffer pdffile = DocumentBuffer.wrap(buf);
				// The mapped buffer stays valid after the file is closed, so closing here does not
				// cut off the renderer.
				raf.close();

				DocumentRenderer renderer = new DocumentRenderer(pdffile);
				int intPageCount = renderer.getPageCount();
				// Page numbers start at 1. The first page is rendered on its own so that its width
				// fixes the scale used for every page.
				DrawList firstPage = renderer.getPage(1, true);

				// fit the page to 95% of the screen width
				float scale = (width/firstPage.getWidth())* (float)0.95;
				Log.d("ViewSize = "+String.valueOf(width), "width = "+String.valueOf(firstPage.getWidth()));
				Log.d("total = "+String.valueOf(intPageCount), "scale = "+String.valueOf(scale));
				Bitmap bmp = firstPage.renderTile((int)(firstPage.getWidth()*scale), (int)(firstPage.getHeight()*scale), null, true, true);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();

				String strIMG = "data:image/png;base64,"+Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);

				String strHtml = "<!DOCTYPE html><html><body bgcolor=\"#7f7f7f\"><img src=\""+strIMG+"\" hspace=10 vspace=10>"+"<br>";
				// Continues from page 2 through the last page: with 3 pages it renders 2 and 3,
				// and with 1 page the loop is skipped.
				int i = 2;
				while(i < intPageCount+1){
					DrawList page = renderer.getPage(i, true);
					i++;
					bmp = page.renderTile((int)(page.getWidth()*scale), (int)(page.getHeight()*scale), null, true, true);

					out = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					strIMG = "data:image/png;base64,"+Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
					strHtml += "<img src=\""+strIMG+"\" hspace=10 vspace=10>"+"<br>";
				}
				strHtml += "</body></html>";
				Log.d("strHtml", strHtml);
				webView.loadDataWithBaseURL("", strHtml, "text/html", "UTF-8","");
			}
			else {
				Toast.makeText(context, "File no exist", Toast.LENGTH_SHORT).show();
			}

		} 
		catch (Exception ex) {
			Log.e("tag2",  String.valueOf(ex.getMessage()));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		SharedPreferences langPrefs = context.getSharedPreferences ("DianJiangTai_Language", Context.MODE_PRIVATE);
		doneStr = langPrefs.getString("done", getResources().getString(R.string.action_done));
		
		// Static renderer flags are set before loadPdfPages renders any page.
		ColorFilter.enabled = true;
		ColoredPaint.antiAlias=true;
		layout_help = (LinearLayout)findViewById(R.id.layout_help);
		webView = (WebView)findViewById(R.id.web_help);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.setBackgroundColor(0xFF444444);
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new HelpLayoutListener(this));
        Display display = getWindowManager().getDefaultDisplay(); 
        Point size = new Point();
        display.getSize(size);
    	// Set here, before loadPdfPages, because the page scale is computed from it.
    	width = size.x;
        
		loadPdfPages();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		_menu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.help, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help_action_done:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Uses the menu saved in onCreateOptionsMenu and gives Done the translated title.
		_menuItemDone = this._menu.findItem(R.id.help_action_done);
		_menuItemDone.setTitle(doneStr);

		return super.onPrepareOptionsMenu(menu);
	}
}
