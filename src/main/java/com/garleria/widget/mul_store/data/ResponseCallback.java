/*
 * Receives the result of HttpHelper.fetchAsync: either the body text or a failure.
 */
package com.garleria.widget.mul_store.data;

public interface ResponseCallback {
	void onSuccess(String json);

	void onError();
}
