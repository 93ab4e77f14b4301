package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;

import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ViewListarObjetoActivityTest extends AppTestCase {

	@Test
	public void launcherShowsSavedObjectsAsGroupRows() throws Exception {
		salvar("RB123456785CN", "Tênis");
		salvar("SS482736152BR", "Livros");

		ViewListarObjetoActivity activity = startList();

		// newest inclusion first
		assertEquals(Arrays.asList("Livros", "Tênis"), rows(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void launcherWithoutObjectsShowsEmptyLabel() throws Exception {
		ViewListarObjetoActivity activity = startList();

		assertEquals(Collections.emptyList(), rows(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
	}
}
