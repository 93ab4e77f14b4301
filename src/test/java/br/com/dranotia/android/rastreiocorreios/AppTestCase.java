package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import br.com.dranotia.android.rastreiocorreios.service.CorreiosService;
import br.com.dranotia.android.rastreiocorreios.service.ServiceFactory;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the app's tests: background tasks run at once on the calling thread, and their results
 * reach the screen when the main looper idles.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void runTasksInline() {
		// Set before each test because the screens start their tasks during setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static CorreiosService service() {
		return new ServiceFactory(app()).getCorreiosService();
	}

	/** Looks the code up on the tracking stand-in and saves it, as the add screen does. */
	protected static Objeto salvar(String codigo, String descricao) throws Exception {
		// Always inserts: unlike the add screen it does not check for a stored code first.
		Objeto objeto = service().localizarObjetoCorreios(codigo);
		objeto.setDescricao(descricao);
		service().inserirObjeto(objeto);
		return objeto;
	}

	/** Starts the manifest's launcher activity. */
	protected static ViewListarObjetoActivity startList() throws Exception {
		// Found through the manifest, so the test follows the declared launcher; the cast below
		// fails if that is not the list.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Delivers the results of tasks started during setup, such as the refresh on load.
		idle();
		return (ViewListarObjetoActivity) activity;
	}

	/** The side drawer's row for the entry with this title, as the drawer's adapter gives it. */
	protected static View drawerEntry(ViewListarObjetoActivity activity, String title) {
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		int i = 0;
		// No bound check: the title must exist in the drawer.
		while (!title.equals(((MenuItemWrapper) drawer.getItemAtPosition(i)).getTitle())) {
			i++;
		}
		// A fresh row from the adapter, so it works whether or not the drawer has laid out its
		// children.
		return drawer.getAdapter().getView(i, null, drawer);
	}

	/** Taps the drawer entry with this title and starts the screen it asks for, of that type. */
	protected static <T extends Activity> T openFromDrawer(ViewListarObjetoActivity list, String title, Class<T> type) {
		drawerEntry(list, title).performClick();
		return next(list, type);
	}

	/** Starts the screen the activity asked for last, checking it is of that type. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		// The shadow only records the intent and getNextStartedActivity takes it off the queue;
		// the screen starts only when built here.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Lays a list out in place, tall enough to hold every row. */
	protected static void layOut(ViewGroup list) {
		// A list never laid out has width 0, so 480 px is used; 4000 px is tall enough that every
		// row gets a child view.
		int width = list.getWidth() > 0 ? list.getWidth() : 480;
		list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 4000);
	}

	/** The description of each group row the list draws, top to bottom. */
	protected static List<String> rows(ViewListarObjetoActivity activity) {
		ViewGroup list = activity.getExpandableListView();
		layOut(list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView descricao = list.getChildAt(i).findViewById(R.id.textDescricao);
			// Children without a textDescricao view are skipped.
			if (descricao != null) {
				rows.add(descricao.getText().toString());
			}
		}
		return rows;
	}
}
