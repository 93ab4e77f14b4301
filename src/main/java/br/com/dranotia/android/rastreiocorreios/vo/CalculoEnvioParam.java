/*
 * Holds the inputs of a freight quote and turns them into the GET URL of the postal CalcPrecoPrazo
 * page. Setters fill the fields, and getEncoded writes each field as a URL-encoded query
 * parameter. Empty company and password values come first, and the request for the XML reply comes
 * last. Measures and the declared value are BigDecimal and go out in plain notation; the other
 * fields go out as the text that was set.
 */
package br.com.dranotia.android.rastreiocorreios.vo;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Parameters of a freight quote, named as the postal freight web service names them.
 */
public class CalculoEnvioParam {

	/**
	 * Plain HTTP address of the quote page; getEncoded appends the query to it.
	 */
	private static final String URL_CALC_PRECO_PRAZO = "http://ws.correios.com.br/calculador/CalcPrecoPrazo.aspx";

	private String nCdServico;
	private String sCepOrigem;
	private String sCepDestino;
	private String nCdFormato;
	/**
	 * Kept as text, so the weight goes out exactly as it was set, including its decimal separator.
	 */
	private String nVlPeso;
	private BigDecimal nVlComprimento;
	private BigDecimal nVlAltura;
	private BigDecimal nVlLargura;
	private BigDecimal nVlDiametro;
	private String sCdMaoPropria;
	private String sCdAvisoRecebimento;
	private BigDecimal nVlValorDeclarado;

	public void setnCdServico(String nCdServico) {
		this.nCdServico = nCdServico;
	}

	public String getsCepOrigem() {
		return sCepOrigem;
	}

	public void setsCepOrigem(String sCepOrigem) {
		this.sCepOrigem = sCepOrigem;
	}

	public String getsCepDestino() {
		return sCepDestino;
	}

	public void setsCepDestino(String sCepDestino) {
		this.sCepDestino = sCepDestino;
	}

	/**
	 * The format code as text, e.g. "1" for a box or package.
	 */
	public String getnCdFormato() {
		return nCdFormato;
	}

	/**
	 * Takes a number and stores its decimal text, so setnCdFormato(1) makes getnCdFormato return
	 * "1".
	 */
	public void setnCdFormato(int nCdFormato) {
		this.nCdFormato = String.valueOf(nCdFormato);
	}

	public void setnVlPeso(String nVlPeso) {
		this.nVlPeso = nVlPeso;
	}

	public BigDecimal getnVlComprimento() {
		return nVlComprimento;
	}

	public void setnVlComprimento(BigDecimal nVlComprimento) {
		this.nVlComprimento = nVlComprimento;
	}

	public BigDecimal getnVlAltura() {
		return nVlAltura;
	}

	public void setnVlAltura(BigDecimal nVlAltura) {
		this.nVlAltura = nVlAltura;
	}

	public BigDecimal getnVlLargura() {
		return nVlLargura;
	}

	public void setnVlLargura(BigDecimal nVlLargura) {
		this.nVlLargura = nVlLargura;
	}

	public BigDecimal getnVlDiametro() {
		return nVlDiametro;
	}

	public void setnVlDiametro(BigDecimal nVlDiametro) {
		this.nVlDiametro = nVlDiametro;
	}

	public void setsCdMaoPropria(String sCdMaoPropria) {
		this.sCdMaoPropria = sCdMaoPropria;
	}

	public void setsCdAvisoRecebimento(String sCdAvisoRecebimento) {
		this.sCdAvisoRecebimento = sCdAvisoRecebimento;
	}

	public void setnVlValorDeclarado(BigDecimal nVlValorDeclarado) {
		this.nVlValorDeclarado = nVlValorDeclarado;
	}

	/**
	 * The CalcPrecoPrazo request with every parameter, asking for the XML reply; a missing
	 * measure or value goes as 0.
	 */
	public URL getEncoded() throws MalformedURLException, UnsupportedEncodingException {
		// The company code and the password go as empty values, as the first two parameters.
		StringBuilder sb = new StringBuilder(URL_CALC_PRECO_PRAZO).append("?nCdEmpresa=&sDsSenha=");
		append(sb, "sCepOrigem", sCepOrigem);
		append(sb, "sCepDestino", sCepDestino);
		append(sb, "nVlPeso", nVlPeso);
		append(sb, "nCdFormato", nCdFormato);
		append(sb, "nVlComprimento", texto(nVlComprimento));
		append(sb, "nVlAltura", texto(nVlAltura));
		append(sb, "nVlLargura", texto(nVlLargura));
		append(sb, "sCdMaoPropria", sCdMaoPropria);
		append(sb, "nVlValorDeclarado", texto(nVlValorDeclarado));
		append(sb, "sCdAvisoRecebimento", sCdAvisoRecebimento);
		append(sb, "nCdServico", nCdServico);
		append(sb, "nVlDiametro", texto(nVlDiametro));
		return new URL(sb.append("&StrRetorno=xml").toString());
	}

	private String texto(BigDecimal valor) {
		// toPlainString avoids exponent notation, so a BigDecimal of 1E+1 goes out as 10.
		return valor != null ? valor.toPlainString() : "0";
	}

	private void append(StringBuilder sb, String nome, String valor) throws UnsupportedEncodingException {
		// A null value goes as an empty parameter, e.g. "&sCdMaoPropria=" with nothing after it.
		// Other values are URL-encoded as UTF-8, so a space becomes "+" and "01310-100" stays
		// "01310-100".
		sb.append('&').append(nome).append('=').append(URLEncoder.encode(valor != null ? valor : "", "UTF-8"));
	}
}
