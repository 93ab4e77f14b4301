package br.com.dranotia.android.rastreiocorreios.util.text;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.widget.EditText;

import br.com.dranotia.android.rastreiocorreios.AppTestCase;

import org.junit.Test;

public class MaskedWatcherTest extends AppTestCase {

	@Test
	public void cepMaskFormatsTypingPastingAndDeleting() {
		EditText campo = new EditText(app());
		campo.addTextChangedListener(new MaskedWatcher("#####-###"));
		for (char c : "013101009".toCharArray()) {
			campo.append(String.valueOf(c));
		}
		assertEquals("01310-100", campo.getText().toString());
		Editable texto = campo.getText();
		texto.delete(texto.length() - 1, texto.length());
		assertEquals("01310-10", campo.getText().toString());
		texto.delete(texto.length() - 2, texto.length());
		assertEquals("01310", campo.getText().toString());
		texto.delete(texto.length() - 1, texto.length());
		assertEquals("0131", campo.getText().toString());
		campo.setText("30112-020");
		assertEquals("30112-020", campo.getText().toString());
		campo.setText("90150001777");
		assertEquals("90150-001", campo.getText().toString());
	}
}
