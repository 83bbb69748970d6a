/*
 * Copies the PDF bundled in the app assets into the app's files directory under the same name. It
 * then opens it through an ACTION_VIEW chooser limited to the application/pdf type.
 */
package com.wellenia.dianjiangtai;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class PdfExportClickListener implements View.OnClickListener {
	final SettingActivity activity;
	PdfExportClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		File file = new File(activity.context.getFilesDir(), "DJTMobile.pdf");
		try {
			// Creates the empty target file if it is missing. A failure here is only printed, and
			// the copy below still runs.
			file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Copy the bundled manual out of the assets so a viewer app can open it
		try
		{
			AssetManager assetManager = activity.context.getAssets();
			InputStream in = assetManager.open("DJTMobile.pdf");
			OutputStream out = activity.context.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);

			// Copies in 1024-byte chunks until read returns -1 at end of stream. Any exception in
			// the copy is logged, and the viewer is launched anyway.
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();

			out.flush();
			out.close();
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}

		Uri path = Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(path, "application/pdf");
		activity.startActivity(Intent.createChooser(intent, activity.chooseAppText));
	}
}
