/*
 * Checks two launch cases of the list screen. With nothing stored it shows the empty label. After
 * a process restart it reloads stored objects, even when a scan result arrives before resume.
 */
package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import br.com.dranotia.android.rastreiocorreios.util.Utils;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ViewListarObjetoActivityTest extends AppTestCase {

	@Test
	public void launcherWithoutObjectsShowsEmptyLabel() throws Exception {
		ViewListarObjetoActivity activity = startList();

		assertEquals(Collections.emptyList(), rows(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void recreatedAfterTheProcessWasKilledShowsTheSavedObjects() throws Exception {
		salvar("EC305192742BR", "Notebook");
		// setup runs create through resume and makes the activity visible, so the list is loaded
		// once before its state is saved.
		ActivityController<ViewListarObjetoActivity> before = Robolectric.buildActivity(ViewListarObjetoActivity.class).setup();
		idle();
		Bundle state = new Bundle();
		before.saveInstanceState(state);
		// a new process starts with an empty cache
		Utils.put("LISTA_OBJETOS", null);

		// The lifecycle is driven step by step so that onActivityResult can be called after
		// postCreate and before resume.
		ActivityController<ViewListarObjetoActivity> after = Robolectric.buildActivity(ViewListarObjetoActivity.class)
				.create(state).start().restoreInstanceState(state).postCreate(state);
		// the scanner's result for the saved code comes before the list is loaded again
		after.get().onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "EC305192742BR"));
		after.resume().visible();
		idle();
		assertEquals(Arrays.asList("Notebook"), rows(after.get()));
	}
}
