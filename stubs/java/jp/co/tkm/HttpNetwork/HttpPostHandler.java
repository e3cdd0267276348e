/*
 * Replacement for the jp.co.tkm HttpNetwork library, which can't be had here: what HttpPostTask
 * hands its outcome to, on the UI thread.
 */
package jp.co.tkm.HttpNetwork;

public interface HttpPostHandler {

	/** The body of a successful (200) answer. */
	void onPostCompleted(String result);

	/** The error status, or the exception that stopped the post. */
	void onPostFailed(String result);
}
