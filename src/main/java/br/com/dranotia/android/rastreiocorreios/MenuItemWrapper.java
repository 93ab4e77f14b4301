package br.com.dranotia.android.rastreiocorreios;

import android.view.View;

/**
 * One entry of the side drawer: its icon, title, the PRO tag flag and what a click does.
 */
public class MenuItemWrapper {

	/**
	 * A drawable resource id.
	 */
	private int imageResource;
	private String title;
	private boolean showProTag;
	private View.OnClickListener onClickListener;

	public int getImageResource() {
		return imageResource;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * There is no setter, so this is false for every entry.
	 */
	public boolean isShowProTag() {
		return showProTag;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
