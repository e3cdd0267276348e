package jp.co.gartelor.takami.pixelartist;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host here (README): MainActivity under Robolectric, with the canvas surface
 * supplied, and leaves what the surface shows in target/canvas.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		SurfaceHost host = SurfaceHost.start();
		try (OutputStream out = new FileOutputStream("target/canvas.png")) {
			host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("MainActivity started: " + host.view.getDotWidth() + "x"
				+ host.view.getDotHeight() + " canvas on a " + host.screen.getWidth() + "x"
				+ host.screen.getHeight() + " surface, saved as target/canvas.png");
	}
}
