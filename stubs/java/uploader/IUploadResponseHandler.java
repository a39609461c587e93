package uploader;

import org.json.JSONObject;

/**
 * Stand-in for the Youku uploader SDK's IUploadResponseHandler: an upload's progress and outcome,
 * all on the main looper. onSuccess gets {"video_id":..}; onFailure {"code":..,"description":..}.
 */
public interface IUploadResponseHandler {

	void onStart();

	void onProgressUpdate(int counter);

	void onSuccess(JSONObject response);

	void onFailure(JSONObject errorResponse);

	void onFinished();
}
