/*
 * Callback pair through which HttpUtil hands back one request's outcome; exactly one of the two
 * methods is called per request.
 */
package cn.meltazo.w100.ftp;

/**
 * Answer of an HttpUtil request: onSuccess with the body of a 200 answer, or onFailure when the
 * request could not be made or was refused. Both are called on the request's own thread.
 */
public interface HttpResponseHandler
{
	/**
	 * @param result the body, with surrounding white space removed
	 * @param apkname the name of the APK the answer is about; the version answer names none, so
	 *            it is null there
	 */
	void onSuccess(String result, String apkname);

	void onFailure();
}
