package stub.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renlalia.v2.LodingActivity;
import com.renlalia.v2.ServerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.server.GameServer;

/**
 * The program's start on the Robolectric device stand-in (README: the start command): starts the
 * stand-in game server, launches the manifest's launcher activity as a device would, runs it
 * until the server list shows, prints the texts on the screen and saves a screenshot to
 * target/start.png. It is not one of the tests (surefire's default names leave it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		GameServer.start();
		Device device = new Device();
		device.launch(LodingActivity.class);
		if (!device.runUntilShown(ServerActivity.class, 60000)) {
			throw new IllegalStateException("the server list did not show; on screen: " + device.current());
		}
		Activity activity = device.current();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		for (String text : Device.texts(root)) {
			System.out.println(text);
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/start.png");
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();
		System.out.println("screenshot: " + out.getAbsolutePath());
		GameServer.stop();
	}
}
