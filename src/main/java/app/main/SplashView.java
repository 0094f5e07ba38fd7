/*
 * Holds the splash image. The constructor finds introBg inside the given root view and sets the
 * splash drawable, so rootView must already contain that view or setImageResource is called on
 * null.
 */
package app.main;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import m.lottegfr.kway.R;

public final class SplashView {
	public final Context context;
	public final ImageView introBg;
	
	public SplashView(Context context, ViewGroup rootView) {
		this.context = context;
		introBg = rootView.findViewById(R.id.introBg);
		introBg.setImageResource(R.drawable.kway_splashscreen);
	}
}
