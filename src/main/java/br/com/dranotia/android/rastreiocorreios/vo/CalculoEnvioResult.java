/*
 * Carries one service's answer to a freight quote: the service code, price and deadline, the extra
 * services' prices, the delivery flags, an error code with its message, and the destination's
 * locality. It is a plain bean with no logic. Being Serializable, it can be put in an intent extra
 * or a Bundle.
 */
package br.com.dranotia.android.rastreiocorreios.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One service's price and delivery time as the freight web service answers it, plus the
 * destination's address.
 */
public class CalculoEnvioResult implements Serializable {

	/**
	 * Fixed, so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String codigo;
	/**
	 * Price as BigDecimal, so cents stay exact.
	 */
	private BigDecimal valor;
	/**
	 * The deadline is kept as text, as received.
	 */
	private String prazoEntrega;
	private BigDecimal valorMaoPropria;
	private BigDecimal valorAvisoRecebimento;
	private BigDecimal valorDeclarado;
	/**
	 * Both delivery flags are kept as the text the service sent, not as booleans.
	 */
	private String entregaDomiciliar;
	private String entregaSabado;
	/**
	 * Error code of this answer; it is 0 if never set, the int default.
	 */
	private int erro;
	private String msgErro;
	private String localidadeDestino;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public String getPrazoEntrega() {
		return prazoEntrega;
	}

	public void setPrazoEntrega(String prazoEntrega) {
		this.prazoEntrega = prazoEntrega;
	}

	public void setValorMaoPropria(BigDecimal valorMaoPropria) {
		this.valorMaoPropria = valorMaoPropria;
	}

	public BigDecimal getValorAvisoRecebimento() {
		return valorAvisoRecebimento;
	}

	public void setValorAvisoRecebimento(BigDecimal valorAvisoRecebimento) {
		this.valorAvisoRecebimento = valorAvisoRecebimento;
	}

	public BigDecimal getValorDeclarado() {
		return valorDeclarado;
	}

	public void setValorDeclarado(BigDecimal valorDeclarado) {
		this.valorDeclarado = valorDeclarado;
	}

	public String getEntregaDomiciliar() {
		return entregaDomiciliar;
	}

	public void setEntregaDomiciliar(String entregaDomiciliar) {
		this.entregaDomiciliar = entregaDomiciliar;
	}

	public String getEntregaSabado() {
		return entregaSabado;
	}

	public void setEntregaSabado(String entregaSabado) {
		this.entregaSabado = entregaSabado;
	}

	public int getErro() {
		return erro;
	}

	public void setErro(int erro) {
		this.erro = erro;
	}

	public String getMsgErro() {
		return msgErro;
	}

	public void setMsgErro(String msgErro) {
		this.msgErro = msgErro;
	}

	public String getLocalidadeDestino() {
		return localidadeDestino;
	}

	public void setLocalidadeDestino(String localidadeDestino) {
		this.localidadeDestino = localidadeDestino;
	}
}
