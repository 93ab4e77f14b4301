package br.com.dranotia.android.rastreiocorreios.util.text;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a field's text in a mask: '#' takes a digit, any other character is written as it is,
 * e.g. "#####-###" shows 01310100 as 01310-100. Digits past the mask are dropped.
 */
public class MaskedWatcher implements TextWatcher {

	private final String mask;

	/**
	 * Set while this watcher rewrites the text, so the change it makes does not run the formatting
	 * again.
	 */
	private boolean formatando;

	public MaskedWatcher(String mask) {
		this.mask = mask;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatando) {
			return;
		}
		// Only digits are kept and the mask puts the separators back; output stops at the last
		// digit, e.g. "0131" stays "0131" and "013101" gives "01310-1".
		String digitos = s.toString().replaceAll("[^\\d]", "");
		StringBuilder texto = new StringBuilder();
		int d = 0;
		for (int i = 0; i < mask.length() && d < digitos.length(); i++) {
			texto.append(mask.charAt(i) == '#' ? digitos.charAt(d++) : mask.charAt(i));
		}
		// Rewrites only when the text differs from the formatted one.
		if (!texto.toString().equals(s.toString())) {
			formatando = true;
			s.replace(0, s.length(), texto);
			formatando = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
