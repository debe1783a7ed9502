package stub.device;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the Android device's activity manager under Robolectric: it gives the device an
 * ANDROID_ID, launches an activity, and then does what the system would: each activity that the
 * program starts is created and shown on top, and when one finishes it is closed and its result
 * (for startActivityForResult) goes back to the one below. As the compositor would, it
 * creates the surface of each SurfaceView that a shown activity holds. A service that an
 * activity binds is created and bound as the system does it (Robolectric's real bound services).
 */
public class Device {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private final Set<SurfaceView> surfaces = Collections.newSetFromMap(new IdentityHashMap<SurfaceView, Boolean>());

	public Device() {
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41d07e6b85");
		System.setProperty("robolectric.bindRealServices", "true");
	}

	public Activity launch(Class<? extends Activity> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	public Activity launch(Class<? extends Activity> cls, Intent intent) {
		return push(Robolectric.buildActivity(cls, intent), -1);
	}

	private Activity push(ActivityController<? extends Activity> controller, int requestCode) {
		if (!stack.isEmpty()) {
			top().pause().windowFocusChanged(false);
		}
		stack.add(controller);
		requestCodes.add(requestCode);
		// The shown activity's window has the focus, as the system gives it.
		controller.setup().windowFocusChanged(true);
		return controller.get();
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** The activity on top of the screen, or null. */
	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	/** Runs the main looper and the device's duties once; returns true when something changed. */
	@SuppressWarnings("unchecked")
	public boolean step() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		boolean changed = false;
		ShadowActivity.IntentForResult started = Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivityForResult();
		if (started != null) {
			ComponentName component = started.intent.getComponent();
			if (component != null) {
				try {
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
					push(Robolectric.buildActivity(cls, started.intent), started.requestCode);
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
			changed = true;
		}
		for (ActivityController<? extends Activity> c : stack) {
			// A tab's screen that finishes closes its host, as Activity.finish does for a child.
			Activity host = c.get();
			if (host instanceof ActivityGroup && !host.isFinishing()) {
				Activity child = ((ActivityGroup) host).getLocalActivityManager().getCurrentActivity();
				if (child != null && child.isFinishing()) {
					host.finish();
				}
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (!stack.get(i).get().isFinishing()) {
				continue;
			}
			// A finished activity is closed wherever it stands; only the top one was running.
			boolean wasTop = i == stack.size() - 1;
			ActivityController<? extends Activity> done = stack.remove(i);
			int requestCode = requestCodes.remove(i);
			ShadowActivity shadow = Shadows.shadowOf(done.get());
			(wasTop ? done.pause() : done).stop().destroy();
			if (i > 0 && requestCode >= 0) {
				Activity below = stack.get(i - 1).get();
				if (below instanceof ActivityGroup && ((ActivityGroup) below).getLocalActivityManager().getCurrentActivity() != null) {
					// The shown screen of a tab host asked for it: the host hands the result on to it.
					below = ((ActivityGroup) below).getLocalActivityManager().getCurrentActivity();
				}
				Shadows.shadowOf(below).callOnActivityResult(requestCode, shadow.getResultCode(), shadow.getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				top().resume().windowFocusChanged(true);
			}
			changed = true;
		}
		if (!stack.isEmpty()) {
			changed |= createSurfaces(top().get().getWindow().getDecorView());
		}
		return changed;
	}

	private boolean createSurfaces(View view) {
		boolean created = false;
		if (view instanceof SurfaceView && view.isAttachedToWindow() && surfaces.add((SurfaceView) view)) {
			ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) view).getFakeSurfaceHolder();
			for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
				callback.surfaceCreated(holder);
			}
			holder.emitSurfaceChanged(0, view.getWidth(), view.getHeight());
			created = true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				created |= createSurfaces(group.getChildAt(i));
			}
		}
		return created;
	}

	/** Steps the device until the condition holds or the time runs out; returns the condition. */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			if (!step()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return true;
	}

	/** Steps until an activity of the class is on top. */
	public boolean runUntilShown(Class<? extends Activity> cls, long millis) {
		return runUntil(() -> current() != null && current().getClass() == cls, millis);
	}

	/**
	 * Taps the shown view whose text is the given one, as a finger would: an item of a list is
	 * clicked through its list. Fails when no such view shows.
	 */
	public void tap(String text) {
		View v = find(current().getWindow().getDecorView(), text);
		if (v == null) {
			throw new IllegalStateException("not on screen: " + text + " in " + texts(current().getWindow().getDecorView()));
		}
		for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
			if (child.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) child.getParent();
				int position = list.getPositionForView(child);
				list.performItemClick(child, position, list.getItemIdAtPosition(position));
				return;
			}
		}
		v.performClick();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts that the view tree shows, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
