package com.eldato.XianMo_OL;

/**
 * Receives the unzip progress codes: 0 total entries, 1 entries processed, 2 finished, 3 error
 * message. Implemented by the caller; called on the worker thread.
 */
public interface ProgressListener
{
	void onProgress(int code, String msg);
}
