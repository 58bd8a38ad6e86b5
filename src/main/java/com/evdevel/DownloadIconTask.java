package com.evdevel;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class DownloadIconTask extends AsyncTask<Void,Void,Void>{

	final String url;
	Bitmap bmpicon = null;
	final TaskCompleteListener<Bitmap> listener;


	public DownloadIconTask(String url, TaskCompleteListener<Bitmap> listener) {
		super();
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		return null;

	}

	@Override
	protected void onPostExecute(Void result) {
		if(listener != null)
			listener.onTaskComplete(bmpicon);
	}

}
