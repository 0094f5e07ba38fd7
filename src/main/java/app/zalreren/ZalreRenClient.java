/*
 * BaseHandler bound to a Context; applyCertResponse uses its apiClient.
 */
package app.zalreren;

import android.content.Context;

public final class ZalreRenClient extends BaseHandler {

	public ZalreRenClient(Context context) {

		super(context);
	}
}
