package br.com.dranotia.android.rastreiocorreios.vo;

/**
 * Holds one list row: the text shown and the int resource id of the image drawn beside it.
 */
public class IconListItem {
	private String descricao;
	private int imageResourceId;
	/**
	 * @return the descricao
	 */
	public String getDescricao() {
		return descricao;
	}
	/**
	 * @param descricao the descricao to set
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	/**
	 * @return the imageResourceId
	 */
	public int getImageResourceId() {
		return imageResourceId;
	}
	/**
	 * @param imageResourceId the imageResourceId to set
	 */
	public void setImageResourceId(int imageResourceId) {
		this.imageResourceId = imageResourceId;
	}
}
