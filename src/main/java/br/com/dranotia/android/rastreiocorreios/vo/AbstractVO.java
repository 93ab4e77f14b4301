package br.com.dranotia.android.rastreiocorreios.vo;

import java.io.Serializable;

/**
 * Base of the value objects kept in the database; _id is the row id, null until saved.
 */
public abstract class AbstractVO implements Serializable {

	/**
	 * Fixed so serialized objects, like the intent extras, still read back after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private Long _id;

	public Long get_id() {
		return _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}
}
