/*
 * Reports the app-save request outcome over EventBus. Success posts the parsed AppInfoModel as
 * API_APP_SAVE_SUCCESS and failure posts the Throwable as API_APP_SAVE_FAIL. onFinish posts
 * API_APP_SAVE_FINISH with the stored appNo, which MainBaseActivity uses to start the app-info
 * request.
 */
package app.main;

import android.content.Context;

import app.push.PushPrefs;
import app.event.Event;
import app.event.EventType;
import app.json.JsonParser;
import model.AppInfoModel;
import net.renvanix.ResponseCallback;
import org.greenrobot.eventbus.EventBus;

public final class AppSaveCallback extends ResponseCallback {
	
	/**
	 * Kept only so onFinish can open PushPrefs.
	 */
	public final Context context;
	
	public AppSaveCallback(MainBaseActivity activity) {
		super();
		this.context = activity;
	}
	
	@Override
	public final void onSuccess(byte[] response) {
		AppInfoModel appInfo = new JsonParser().fromJson(AppInfoModel.class, new String(response));
		EventBus.getDefault().post(new Event(EventType.API_APP_SAVE_SUCCESS, appInfo));
	}
	
	@Override
	public final void onFailure(int statusCode, byte[] errorResponse, Throwable e) {
		EventBus.getDefault().post(new Event(EventType.API_APP_SAVE_FAIL, e));
	}
	
	@Override
	public final void onFinish() {
		// appNo comes from PushPrefs, not from the response, so it is whatever was last stored
		// under that key, for example by saveAppConfig.
		String appNo = PushPrefs.getInstance(context).getAppNo();
		EventBus.getDefault().post(new Event(EventType.API_APP_SAVE_FINISH, appNo));
	}
}
