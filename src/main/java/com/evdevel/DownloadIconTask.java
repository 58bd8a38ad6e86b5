/*
 * Fetches one icon from the static-files base URL in the background, decodes it into a Bitmap, and
 * hands the result to the listener on the UI thread.
 */
package com.evdevel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadIconTask extends AsyncTask<Void,Void,Void>{

	final String iconName;
	Bitmap bmpicon = null;
	final TaskCompleteListener<Bitmap> listener;


	public DownloadIconTask(String iconName, TaskCompleteListener<Bitmap> listener) {
		super();
		this.iconName = iconName;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		try {
			InputStream in = new URL(Constants.API_STATIC_FILES_URL + iconName).openStream();
			// decodeStream returns null for data it cannot decode.
			bmpicon = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch (IOException e) {
			// bmpicon stays null here, and the listener still receives that null.
			Util.printDebug("Icon download failed: " + e);
		}
		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		if(listener != null)
			listener.onTaskComplete(bmpicon);
	}

}
