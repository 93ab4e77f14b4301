/*
 * Holds one tracked item: its tracking code, description, status and list of Andamento events,
 * plus tributado and atualizado flags. The nested SituacaoObjeto enum maps numeric status codes to
 * labels and a separate progress rank. getHtmlHash reduces the event list to a short fingerprint,
 * so two snapshots of the same item can be compared without comparing every event.
 */
package br.com.dranotia.android.rastreiocorreios.vo;

import android.util.Base64;

import br.com.dranotia.android.rastreiocorreios.util.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class Objeto extends AbstractVO {

	private static final long serialVersionUID = -7619817742964122567L;

	/**
	 * Each constant carries three values: the numeric code read back by getEnum, the label
	 * returned by toString, and a progressao rank. The rank follows its own order, not the code
	 * order. ENTREGUE has code 2 but rank 9, above PENDENTE (code 1, rank 8), and ARQUIVADO ranks
	 * 0.
	 */
	public enum SituacaoObjeto {
		PENDENTE			(1, "Pendente", 8),
		ENTREGUE			(2, "Entregue", 9),
		NAO_ENCONTRADO		(3, "N\u00e3o Encontrado", 1),
		FORA_DO_FLUXO_POSTAL(4, "Fora do Fluxo Postal", 5),
		SAIU_PARA_ENTREGA	(5, "Saiu para Entrega", 7),
		AGUARDANDO_RETIRADA	(6, "Aguardando Retirada", 6),
		CONFERIDO			(7, "Conferido", 4),
		ENCAMINHADO			(8, "Encaminhado", 3),
		POSTADO 			(9, "Postado", 2),
		ARQUIVADO 			(99, "Arquivado", 0);
		
		int value;
		String descricao;
		Integer progressao;
		
		SituacaoObjeto(int value, String descricao, int progressao) {
			this.value		 =  value;
			this.descricao 	 =  descricao;
			this.progressao = progressao;
		}
		
		public int getValue() {
			return value;
		}

		/**
		 * Only the ten listed codes map to a constant. Any other int, such as 0 or 10, returns
		 * null, so callers must handle null.
		 */
		public static SituacaoObjeto getEnum(int value) {
			SituacaoObjeto sObjeto = null;
            switch (value) {
               case 1:  sObjeto = PENDENTE	;			break;
               case 2:  sObjeto = ENTREGUE 	;			break;
               case 3:  sObjeto = NAO_ENCONTRADO ;		break;
               case 4:  sObjeto = FORA_DO_FLUXO_POSTAL;	break;
               case 5:  sObjeto = SAIU_PARA_ENTREGA;	break;
               case 6:  sObjeto = AGUARDANDO_RETIRADA;	break;
               case 7:  sObjeto = CONFERIDO;			break;
               case 8:  sObjeto = ENCAMINHADO ;			break;
               case 9:  sObjeto = POSTADO ;				break;
               case 99: sObjeto = ARQUIVADO ;			break;
            }
            return sObjeto;
        }
		
		/**
		 * @return the progressao
		 */
		public Integer getProgressao() {
			return progressao;
		}

		/**
		 * Returns the Portuguese label (for example "Saiu para Entrega"), not the constant name,
		 * so anything that prints the enum shows the label.
		 */
		@Override
		public String toString() {
			return descricao;
		}
	}
	
	private String codigoRastreio;
	private String descricao;
	private List<Andamento> andamentos;
	private SituacaoObjeto situacaoObjeto;
	private boolean tributado;
	private boolean atualizado;

	/**
	 * @return the codigoRastreio
	 */
	public String getCodigoRastreio() {
		return codigoRastreio;
	}

	/**
	 * @param codigoRastreio the codigoRastreio to set
	 */
	public void setCodigoRastreio(String codigoRastreio) {
		this.codigoRastreio = codigoRastreio;
	}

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
	 * @return the situacaoObjeto
	 */
	public SituacaoObjeto getSituacaoObjeto() {
		return situacaoObjeto;
	}

	/**
	 * @param situacaoObjeto the situacaoObjeto to set
	 */
	public void setSituacaoObjeto(SituacaoObjeto situacaoObjeto) {
		this.situacaoObjeto = situacaoObjeto;
	}
	
	/**
	 * Feeds the bytes of each event's data and then its situacao into MD5, in list order, and
	 * returns the digest in Base64. Local is not hashed, so a change that only affects local gives
	 * the same hash. A null field is skipped. Returns null when andamentos is null or MD5 is
	 * unavailable. An empty list still returns a non-null hash of empty input.
	 */
	public String getHtmlHash() {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			if (andamentos != null) {
				for (Andamento andamento : andamentos) {
					if (andamento.getData() != null) {
						digest.update(andamento.getData().getBytes());
					}
					if (andamento.getSituacao() != null) {
						digest.update(andamento.getSituacao().getBytes());
					}
				}
				// Base64.DEFAULT adds line breaks to the output, including a trailing newline, so
				// compare hashes only with other values from this same method.
				return Base64.encodeToString(digest.digest(), Base64.DEFAULT);
			}
		} catch (NoSuchAlgorithmException e) {
			Utils.sendErrorReport(e);
		}
		return null;
	}

	public boolean isAtualizado() {
		return atualizado;
	}

	public void setAtualizado(boolean atualizado) {
		this.atualizado = atualizado;
	}

	/**
	 * @return the andamentos
	 */
	public List<Andamento> getAndamentos() {
		return andamentos;
	}

	/**
	 * @param andamentos the andamentos to set
	 */
	public void setAndamentos(List<Andamento> andamentos) {
		this.andamentos = andamentos;
	}

	/**
	 * @return the tributado
	 */
	public boolean isTributado() {
		return tributado;
	}

	/**
	 * @param tributado the tributado to set
	 */
	public void setTributado(boolean tributado) {
		this.tributado = tributado;
	}
}
