/*
 * Plain bean for one event of an SRO reply, with one field per element. It holds type and status,
 * date and hour, a description, the receiver, document and comment, and where the event happened
 * with that place's code, city and state. It may also hold a Destino. Date and hour are separate
 * strings, kept as the XML gives them. Only some fields have getters.
 */
package br.com.dranotia.android.rastreiocorreios.vo.correios;

/**
 * One event of an SRO XML reply; destino is set when the object was forwarded.
 */
public class Evento {

	private String tipo;
	private String status;
	private String data;
	/**
	 * Hour is kept apart from data, so joining them is up to the reader.
	 */
	private String hora;
	private String descricao;
	private String recebedor;
	private String documento;
	private String comentario;
	private String local;
	private String codigo;
	private String cidade;
	private String uf;
	private String sto;
	/**
	 * Stays null unless set. When present, its local, cidade and uf describe where the object is
	 * going.
	 */
	private Destino destino;

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getHora() {
		return hora;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setRecebedor(String recebedor) {
		this.recebedor = recebedor;
	}

	public void setDocumento(String documento) {
		this.documento = documento;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public void setSto(String sto) {
		this.sto = sto;
	}

	public Destino getDestino() {
		return destino;
	}

	public void setDestino(Destino destino) {
		this.destino = destino;
	}
}
