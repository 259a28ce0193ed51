package com.brivador.game.core.task;

/**
 * A file download run by {@link DownloadClient}: the address to fetch, the listener to tell, and
 * after success the path of the written file.
 */
public class DownloadRequest {

	/**
	 * Told on the UI thread, after the progress dialog is dismissed.
	 */
	public interface DownloadRequestListener {
		void onSuccess(DownloadRequest request);

		void onCancel(DownloadRequest request);

		void onFailed(DownloadRequest request);
	}

	private String mUrl;

	private String mFilePath;

	private DownloadRequestListener mListener;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setListener(DownloadRequestListener listener) {
		mListener = listener;
	}

	/**
	 * Only DownloadClient reads this. It must be set before the download starts, because finish
	 * calls it without a null check.
	 */
	DownloadRequestListener getListener() {
		return mListener;
	}

	/**
	 * The written file's path; null until the download has succeeded.
	 */
	public String getFilePath() {
		return mFilePath;
	}

	/**
	 * Set by DownloadClient on the worker thread before the callback is posted.
	 */
	void setFilePath(String filePath) {
		mFilePath = filePath;
	}
}
