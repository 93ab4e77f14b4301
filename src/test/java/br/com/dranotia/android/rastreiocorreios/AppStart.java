package br.com.dranotia.android.rastreiocorreios;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: saves a few parcels looked up on the tracking stand-in, opens the
 * launcher screen, prints its rows and saves a picture of it to target/app-start.png, at a phone's
 * density (xhdpi).
 */
@Config(qualifiers = "xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestCase {

	@Test
	public void start() throws Exception {
		// Saved before the list starts so its first load shows them.
		salvar("RB123456785CN", "Tênis de corrida");
		salvar("EC305192742BR", "Notebook");
		salvar("RA265819347US", "Câmera");
		ViewListarObjetoActivity activity = startList();

		View screen = activity.getWindow().getDecorView();
		// Width and height come from setup's layout; a zero size would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must exist or the
		// stream fails to open.
		try (OutputStream out = new FileOutputStream("target/app-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Tela salva em target/app-start.png");
		for (String row : rows(activity)) {
			System.out.println("Objeto: " + row);
		}
	}
}
