/*
 * Handles the app-info request that MainBaseActivity sends after API_APP_SAVE_FINISH. A successful
 * body is parsed into an AppInfoModel and posted as API_APP_GET_SUCCESS, and a failure posts
 * API_APP_GET_FAIL.
 */
package app.main;

import app.json.JsonParser;
import app.event.Event;
import app.event.EventType;
import model.AppInfoModel;
import net.renvanix.ResponseCallback;
import org.greenrobot.eventbus.EventBus;

public final class AppInfoCallback extends ResponseCallback {

    @Override
    public final void onSuccess(byte[] response) {
        AppInfoModel appInfo = new JsonParser().fromJson(AppInfoModel.class, new String(response));
        EventBus.getDefault().post(new Event(EventType.API_APP_GET_SUCCESS, appInfo));
    }

    @Override
    public final void onFailure(int statusCode, byte[] errorResponse, Throwable e) {
        // statusCode and errorResponse are dropped, so subscribers only get the Throwable.
        EventBus.getDefault().post(new Event(EventType.API_APP_GET_FAIL, e));
    }
}
