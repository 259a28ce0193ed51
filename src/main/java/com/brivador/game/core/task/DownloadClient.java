package com.brivador.game.core.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.brivador.game.R;
import com.brivador.game.api.base.BrivadorSdk;
import com.brivador.game.common.Log;
import com.brivador.game.core.BrivadorUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads one file at a time behind a progress dialog whose button cancels it. The file goes into
 * the activity's external files directory (its files directory when there is none), named after the
 * address's last path segment.
 */
public final class DownloadClient {

	private static final DownloadClient sSelf = new DownloadClient();

	/**
	 * The running download; only touched on the UI thread.
	 */
	private Task mTask;

	private DownloadClient() {
	}

	public static DownloadClient getInstance() {
		return sSelf;
	}

	/**
	 * Call on the UI thread. A download still running is dropped first, as by {@link #clearTask()}.
	 */
	public void startDownload(Activity activity, DownloadRequest request) {
		// The old task is marked cancelled and its dialog dismissed. Its finish then finds mTask
		// changed and calls nothing back.
		clearTask();
		final Task task = new Task(activity, request);
		// Set before the worker starts, so the identity check in finish matches this task.
		mTask = task;

		task.dialog = new ProgressDialog(activity);
		task.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		task.dialog.setMax(100);
		// The back key cannot dismiss the dialog; only its button cancels.
		task.dialog.setCancelable(false);
		task.dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.download_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						task.cancelled = true;
						// abort makes the worker's blocked execute or read throw, and cancelled
						// turns that failure into RESULT_CANCEL.
						task.get.abort();
					}
				});
		task.dialog.show();

		new Thread() {
			@Override
			public void run() {
				task.run();
			}
		}.start();
	}

	/**
	 * Aborts the running download and drops its listener and dialog without calling back. Call on the
	 * UI thread.
	 */
	public void clearTask() {
		if (mTask == null) {
			return;
		}
		mTask.cancelled = true;
		mTask.get.abort();
		mTask.dialog.dismiss();
		mTask = null;
	}

	private static final int RESULT_SUCCESS = 0;
	private static final int RESULT_CANCEL = 1;
	private static final int RESULT_FAILED = 2;

	private final class Task {
		final Activity activity;
		final DownloadRequest request;
		/**
		 * Created up front, so the cancel button and clearTask can abort it before or during
		 * execute.
		 */
		final HttpGet get;
		ProgressDialog dialog;
		/**
		 * Set on the UI thread and read on the worker thread.
		 */
		volatile boolean cancelled;

		Task(Activity activity, DownloadRequest request) {
			this.activity = activity;
			this.request = request;
			this.get = new HttpGet(request.getUrl());
		}

		/**
		 * On the worker thread.
		 */
		void run() {
			File dir = activity.getExternalFilesDir(null);
			if (dir == null) {
				dir = activity.getFilesDir();
			}
			// A file of the same name from an earlier download is overwritten.
			File file = new File(dir, Uri.parse(request.getUrl()).getLastPathSegment());

			int result = RESULT_FAILED;
			try {
				result = download(dir, file);
			} catch (IOException e) {
				Log.d("#### download error: " + e.getMessage());
			}
			// Cancel wins over every result, even a download that already finished, and that file
			// is deleted.
			if (cancelled) {
				result = RESULT_CANCEL;
			}
			if (result != RESULT_SUCCESS) {
				// Frees the connection without reading the rest of the body.
				get.abort();
				file.delete();
			}
			finish(result);
		}

		private int download(File dir, File file) throws IOException {
			HttpResponse response = BrivadorSdk.getDefaultHttpClient().execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				Log.d("#### download status: " + response.getStatusLine());
				return RESULT_FAILED;
			}
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			// getContentLength is -1 when the server sends no length.
			if (!BrivadorUtil.checkFileSize(dir.getPath(), length)) {
				Log.d("#### download: not enough space");
				return RESULT_FAILED;
			}

			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// With an unknown length the progress stays at 0. The product is computed in
					// long, so 30,000,000 bytes times 100 cannot overflow; 4,096 of 8,192 bytes
					// gives 50.
					if (length > 0) {
						dialog.setProgress((int) (done * 100 / length));
					}
				}
			} finally {
				// out is closed even when a read throws. The input stream is then released by the
				// abort in run.
				out.close();
			}
			// The body has been read to its end, so this only releases the connection.
			in.close();
			request.setFilePath(file.getPath());
			return RESULT_SUCCESS;
		}

		/**
		 * Calls back on the UI thread, unless the task was cleared or replaced meanwhile.
		 */
		private void finish(final int result) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A task cleared or replaced in the meantime ends without any callback.
					if (mTask != Task.this) {
						return;
					}
					mTask = null;
					dialog.dismiss();

					DownloadRequest.DownloadRequestListener listener = request.getListener();
					if (result == RESULT_SUCCESS) {
						listener.onSuccess(request);
					} else if (result == RESULT_CANCEL) {
						listener.onCancel(request);
					} else {
						listener.onFailed(request);
					}
				}
			});
		}
	}
}
