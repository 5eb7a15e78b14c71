// Stand-in for the face-check SDK com.authreal (served by no registry): the callback that receives the
// SDK's result JSON.
package com.authreal.api;

public interface OnResultListener {

	void onResult(String result);
}
