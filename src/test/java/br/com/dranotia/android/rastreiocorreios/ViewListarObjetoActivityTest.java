package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.Collections;

import org.junit.Test;

public class ViewListarObjetoActivityTest extends AppTestCase {

	@Test
	public void launcherWithoutObjectsShowsEmptyLabel() throws Exception {
		ViewListarObjetoActivity activity = startList();

		assertEquals(Collections.emptyList(), rows(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
	}
}
