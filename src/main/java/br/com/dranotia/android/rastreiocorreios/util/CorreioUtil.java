/*
 * Provides lookup tables and conversions for postal tracking: maps from two-letter codes to
 * country names and shipping-modality labels, enum catalogues of services, formats, packages and
 * estimated weights, and helpers that turn a parsed SRO tracking response into Objeto entries with
 * their Andamento history. The static initializer builds every table once when the class loads;
 * after that the tables are only read, and the list getters hand out those same shared instances.
 * The date helpers parse tracking timestamps with one shared formatter and count whole days. After
 * conversion, groupBySituacao can reorder objects into situation blocks, and
 * getShareAndamentoObjetoString renders an object's history as plain text.
 */
package br.com.dranotia.android.rastreiocorreios.util;

import android.annotation.SuppressLint;
import android.util.Log;

import br.com.dranotia.android.rastreiocorreios.AndroidApplication;
import br.com.dranotia.android.rastreiocorreios.comparator.SituacaoComparator;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;
import br.com.dranotia.android.rastreiocorreios.vo.correios.Destino;
import br.com.dranotia.android.rastreiocorreios.vo.correios.Evento;
import br.com.dranotia.android.rastreiocorreios.vo.correios.ObjetoSRO;
import br.com.dranotia.android.rastreiocorreios.vo.correios.SROXml;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The lint suppression covers the toUpperCase and toLowerCase calls without a Locale, which
 * normalise codes in the lookups below.
 */
@SuppressLint("DefaultLocale")
public class CorreioUtil {

	/**
	 * Used only for the missing-flag log message in getFlagId.
	 */
	private static final String TAG = "FlagUtil";
	
	/**
	 * Prefix of drawable resource names for flags, so code "BR" is looked up as "ic_flag_br".
	 */
	private static final String PREFIX = "ic_flag_";

	/**
	 * Shared by both tempo methods. Input must be day/month/year followed by 24-hour time,
	 * otherwise parse throws ParseException and the caller gets null.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	/**
	 * Keys are uppercase two-letter codes; getPaisEncomenda uppercases its argument before the
	 * lookup, so the keys must stay uppercase.
	 */
	private static final Map<String, String> mapaPais = new HashMap<String, String>();

	/**
	 * Assigned only inside the static block, where it is filled with uppercase two-letter keys;
	 * many different codes share the same label.
	 */
	private static final Map<String, String> mapaModalidade;
	/**
	 * These catalogues are filled from the enums' values() in declaration order and are never
	 * modified afterwards within this class.
	 */
	private static final List<TipoServicoCorreio> listaServicoCorreios;
	private static final List<TipoFormato> listaFormatos;
	/**
	 * Holds the packages whose getDimensoes is 2 (altura zero).
	 */
	private static final List<TipoEmbalagem> listaEmbalagens2;
	/**
	 * Holds the packages whose getDimensoes is 3 (non-zero altura).
	 */
	private static final List<TipoEmbalagem> listaEmbalagens3;
	private static final List<TipoPesoEstimado> listaPesoEstimado;

	static {
		// Runs once at class load, before any static method can read the tables, so every lookup
		// sees fully populated maps.
		mapaPais.put("AF", "Afeganistão");
		mapaPais.put("ZA", "África do Sul");
		mapaPais.put("AL", "Albânia");
		mapaPais.put("DE", "Alemanha");
		mapaPais.put("AD", "Andorra");
		mapaPais.put("AO", "Angola");
		mapaPais.put("AG", "Antígua e Barbuda");
		mapaPais.put("SA", "Arábia Saudita");
		mapaPais.put("DZ", "Argélia");
		mapaPais.put("AR", "Argentina");
		mapaPais.put("AM", "Arménia");
		mapaPais.put("AW", "Aruba");
		mapaPais.put("AU", "Austrália");
		mapaPais.put("AT", "Áustria");
		mapaPais.put("AZ", "Azerbaijão");
		mapaPais.put("BS", "Baamas");
		mapaPais.put("BD", "Bangladeche");
		mapaPais.put("BB", "Barbados");
		mapaPais.put("BH", "Barém");
		mapaPais.put("BE", "Bélgica");
		mapaPais.put("BZ", "Belize");
		mapaPais.put("BJ", "Benim");
		mapaPais.put("BM", "Bermudas");
		mapaPais.put("BY", "Bielorrússia");
		mapaPais.put("BO", "Bolívia");
		mapaPais.put("BA", "Bósnia e Herzegovina");
		mapaPais.put("BW", "Botsuana");
		mapaPais.put("BR", "Brasil");
		mapaPais.put("BN", "Brunei");
		mapaPais.put("BG", "Bulgária");
		mapaPais.put("BF", "Burquina Faso");
		mapaPais.put("BI", "Burúndi");
		mapaPais.put("BT", "Butão");
		mapaPais.put("CV", "Cabo Verde");
		mapaPais.put("CM", "Camarões");
		mapaPais.put("KH", "Camboja");
		mapaPais.put("CA", "Canadá");
		mapaPais.put("QA", "Catar");
		mapaPais.put("KZ", "Cazaquistão");
		mapaPais.put("TD", "Chade");
		mapaPais.put("CL", "Chile");
		mapaPais.put("CN", "China");
		mapaPais.put("CY", "Chipre");
		mapaPais.put("CO", "Colômbia");
		mapaPais.put("KM", "Comores");
		mapaPais.put("CG", "Congo-Brazzaville");
		mapaPais.put("CD", "Congo-Kinshasa");
		mapaPais.put("KP", "Coreia do Norte");
		mapaPais.put("KR", "Coreia do Sul");
		mapaPais.put("CI", "Costa do Marfim");
		mapaPais.put("CR", "Costa Rica");
		mapaPais.put("HR", "Croácia");
		mapaPais.put("CU", "Cuba");
		mapaPais.put("DK", "Dinamarca");
		mapaPais.put("DM", "Domínica");
		mapaPais.put("EG", "Egipto");
		mapaPais.put("AE", "Emiratos Árabes Unidos");
		mapaPais.put("EC", "Equador");
		mapaPais.put("ER", "Eritreia");
		mapaPais.put("SK", "Eslováquia");
		mapaPais.put("SI", "Eslovénia");
		mapaPais.put("ES", "Espanha");
		mapaPais.put("US", "Estados Unidos");
		mapaPais.put("EE", "Estónia");
		mapaPais.put("ET", "Etiópia");
		mapaPais.put("FO", "Faeroe Islands (DK)");
		mapaPais.put("FK", "Falkland Islands");
		mapaPais.put("FJ", "Fiji");
		mapaPais.put("PH", "Filipinas");
		mapaPais.put("FI", "Finlândia");
		mapaPais.put("FR", "França");
		mapaPais.put("GF", "French Guiana (FR)");
		mapaPais.put("GA", "Gabão");
		mapaPais.put("GM", "Gâmbia");
		mapaPais.put("GH", "Gana");
		mapaPais.put("GE", "Geórgia");
		mapaPais.put("GI", "Gibraltar (GB)");
		mapaPais.put("GD", "Granada");
		mapaPais.put("GR", "Grécia");
		mapaPais.put("GL", "Greenland (DK)");
		mapaPais.put("GP", "Guadalupe (FR)");
		mapaPais.put("GT", "Guatemala");
		mapaPais.put("GG", "Guernsey (GB)");
		mapaPais.put("GY", "Guiana");
		mapaPais.put("GN", "Guiné");
		mapaPais.put("GQ", "Guiné Equatorial");
		mapaPais.put("GW", "Guiné-Bissau");
		mapaPais.put("HT", "Haiti");
		mapaPais.put("HN", "Honduras");
		mapaPais.put("HK", "Hong Kong (CN)");
		mapaPais.put("HU", "Hungria");
		mapaPais.put("YE", "Iémen");
		mapaPais.put("IM", "Ilha de Man (GB)");
		mapaPais.put("KY", "Ilhas Cayman");
		mapaPais.put("MH", "Ilhas Marshall");
		mapaPais.put("SB", "Ilhas Salomão");
		mapaPais.put("VG", "Ilhas Virgens Britânicas");
		mapaPais.put("IN", "Índia");
		mapaPais.put("ID", "Indonésia");
		mapaPais.put("IR", "Irão");
		mapaPais.put("IQ", "Iraque");
		mapaPais.put("IE", "Irlanda");
		mapaPais.put("IS", "Islândia");
		mapaPais.put("IL", "Israel");
		mapaPais.put("IT", "Itália");
		mapaPais.put("JM", "Jamaica");
		mapaPais.put("JP", "Japão");
		mapaPais.put("JE", "Jersey (GB)");
		mapaPais.put("DJ", "Jibuti");
		mapaPais.put("JO", "Jordânia");
		mapaPais.put("KV", "Kosovo (RS)");
		mapaPais.put("KW", "Kuwait");
		mapaPais.put("LA", "Laos");
		mapaPais.put("LS", "Lesoto");
		mapaPais.put("LV", "Letónia");
		mapaPais.put("LB", "Líbano");
		mapaPais.put("LR", "Libéria");
		mapaPais.put("LY", "Líbia");
		mapaPais.put("LI", "Listenstaine");
		mapaPais.put("LT", "Lituânia");
		mapaPais.put("LU", "Luxemburgo");
		mapaPais.put("MO", "Macau (CN)");
		mapaPais.put("MK", "Macedónia");
		mapaPais.put("MG", "Madagáscar");
		mapaPais.put("MY", "Malásia");
		mapaPais.put("MW", "Malávi");
		mapaPais.put("MV", "Maldivas");
		mapaPais.put("ML", "Mali");
		mapaPais.put("MT", "Malta");
		mapaPais.put("MA", "Marrocos");
		mapaPais.put("MQ", "Martinica (FR)");
		mapaPais.put("MU", "Maurícia");
		mapaPais.put("MR", "Mauritânia");
		mapaPais.put("YT", "Mayotte (FR)");
		mapaPais.put("MX", "México");
		mapaPais.put("FM", "Micronésia");
		mapaPais.put("MZ", "Moçambique");
		mapaPais.put("MD", "Moldávia");
		mapaPais.put("MC", "Mónaco");
		mapaPais.put("MN", "Mongólia");
		mapaPais.put("ME", "Montenegro");
		mapaPais.put("MM", "Myanmar");
		mapaPais.put("NA", "Namíbia");
		mapaPais.put("NR", "Nauru");
		mapaPais.put("NP", "Nepal");
		mapaPais.put("NC", "New Caledonia (FR)");
		mapaPais.put("NI", "Nicarágua");
		mapaPais.put("NE", "Níger");
		mapaPais.put("NG", "Nigéria");
		mapaPais.put("NO", "Noruega");
		mapaPais.put("NZ", "Nova Zelândia");
		mapaPais.put("OM", "Omã");
		mapaPais.put("NL", "Países Baixos");
		mapaPais.put("PW", "Palau");
		mapaPais.put("PA", "Panamá");
		mapaPais.put("PG", "Papua-Nova Guiné");
		mapaPais.put("PK", "Paquistão");
		mapaPais.put("PY", "Paraguai");
		mapaPais.put("PE", "Peru");
		mapaPais.put("PF", "Polinésia Francesa (FR)");
		mapaPais.put("PL", "Polónia");
		mapaPais.put("PR", "Porto Rico (US)");
		mapaPais.put("PT", "Portugal");
		mapaPais.put("KE", "Quénia");
		mapaPais.put("KG", "Quirguizistão");
		mapaPais.put("KI", "Quiribáti");
		mapaPais.put("GB", "Reino Unido");
		mapaPais.put("CF", "República Centro-Africana");
		mapaPais.put("CZ", "República Checa");
		mapaPais.put("DO", "República Dominicana");
		mapaPais.put("RE", "Reunion (FR)");
		mapaPais.put("RO", "Roménia");
		mapaPais.put("RW", "Ruanda");
		mapaPais.put("RU", "Rússia");
		mapaPais.put("BL", "Saint-Barthélemy (FR)");
		mapaPais.put("PM", "Saint-Pierre e Miquelon (FR)");
		mapaPais.put("SV", "Salvador");
		mapaPais.put("WS", "Samoa");
		mapaPais.put("LC", "Santa Lúcia");
		mapaPais.put("KN", "São Cristóvão e Neves");
		mapaPais.put("SM", "São Marinho");
		mapaPais.put("MF", "São Martinho (FR)");
		mapaPais.put("ST", "São Tomé e Príncipe");
		mapaPais.put("VC", "São Vicente e Granadinas");
		mapaPais.put("SC", "Seicheles");
		mapaPais.put("SN", "Senegal");
		mapaPais.put("SL", "Serra Leoa");
		mapaPais.put("RS", "Sérvia");
		mapaPais.put("SG", "Singapura");
		mapaPais.put("SY", "Síria");
		mapaPais.put("SO", "Somália");
		mapaPais.put("SS", "South Sudan");
		mapaPais.put("LK", "Sri Lanca");
		mapaPais.put("SZ", "Suazilândia");
		mapaPais.put("SD", "Sudão");
		mapaPais.put("SE", "Suécia");
		mapaPais.put("CH", "Suíça");
		mapaPais.put("SR", "Suriname");
		mapaPais.put("SJ", "Svalbard (NO)");
		mapaPais.put("TH", "Tailândia");
		mapaPais.put("TW", "Taiwan");
		mapaPais.put("TJ", "Tajiquistão");
		mapaPais.put("TZ", "Tanzânia");
		mapaPais.put("TL", "Timor Leste");
		mapaPais.put("TG", "Togo");
		mapaPais.put("TO", "Tonga");
		mapaPais.put("TT", "Trindade e Tobago");
		mapaPais.put("TN", "Tunísia");
		mapaPais.put("TC", "Turks e Caicos");
		mapaPais.put("TM", "Turquemenistão");
		mapaPais.put("TR", "Turquia");
		mapaPais.put("TV", "Tuvalu");
		mapaPais.put("UA", "Ucrânia");
		mapaPais.put("UG", "Uganda");
		mapaPais.put("UY", "Uruguai");
		mapaPais.put("UZ", "Usbequistão");
		mapaPais.put("VU", "Vanuatu");
		mapaPais.put("VA", "Vaticano");
		mapaPais.put("VE", "Venezuela");
		mapaPais.put("VN", "Vietname");
		mapaPais.put("WF", "Wallis e Futuna (FR)");
		mapaPais.put("EH", "Western Sahara (MA)");
		mapaPais.put("ZM", "Zâmbia");
		mapaPais.put("ZW", "Zimbabué");
		
		// The map is created here rather than at the declaration, so it must be built before the
		// puts that follow.
		mapaModalidade = new HashMap<String, String>();
		mapaModalidade.put("AL", "AGENTES DE LEITURA");
		mapaModalidade.put("AR", "AVISO DE RECEBIMENTO");
		mapaModalidade.put("AS", "ENCOMENDA PAC - AÇÃO SOCIAL");
		mapaModalidade.put("CA", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CB", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CC", "COLIS POSTAUX");
		mapaModalidade.put("CD", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CE", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CF", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CG", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CH", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CI", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CJ", "REGISTRADO INTERNACIONAL");
		mapaModalidade.put("CK", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CL", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CM", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CN", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CO", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CP", "COLIS POSTAUX");
		mapaModalidade.put("CQ", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CR", "CARTA REGISTRADA SEM VALOR DECLARADO");
		mapaModalidade.put("CS", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CT", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CU", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CV", "REGISTRADO INTERNACIONAL");
		mapaModalidade.put("CW", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CX", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CY", "OBJETO INTERNACIONAL");
		mapaModalidade.put("CZ", "OBJETO INTERNACIONAL");
		mapaModalidade.put("DA", "REM EXPRES COM AR DIGITAL");
		mapaModalidade.put("DB", "REM EXPRES COM AR DIGITAL BRADESCO");
		mapaModalidade.put("DC", "REM EXPRESSA CRLV/CRV/CNH e NOTIFICAÇÃO");
		mapaModalidade.put("DD", "DEVOLUÇÃO DE DOCUMENTOS");
		mapaModalidade.put("DE", "REMESSA EXPRESSA TALÃO E CARTÃO C/ AR");
		mapaModalidade.put("DF", "E-SEDEX (LÓGICO)");
		mapaModalidade.put("DI", "REM EXPRES COM AR DIGITAL ITAU");
		mapaModalidade.put("DL", "ENCOMENDA SEDEX (LÓGICO)");
		mapaModalidade.put("DP", "REM EXPRES COM AR DIGITAL PRF");
		mapaModalidade.put("DS", "REM EXPRES COM AR DIGITAL SANTANDER");
		mapaModalidade.put("DT", "REMESSA ECON.SEG.TRANSITO C/AR DIGITAL");
		mapaModalidade.put("DX", "ENCOMENDA SEDEX 10 (LÓGICO)");
		mapaModalidade.put("EA", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EB", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EC", "ENCOMENDA PAC");
		mapaModalidade.put("ED", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EE", "SEDEX INTERNACIONAL");
		mapaModalidade.put("EF", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EG", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EH", "ENCOMENDA NORMAL COM AR DIGITAL");
		mapaModalidade.put("EI", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EJ", "ENCOMENDA INTERNACIONAL");
		mapaModalidade.put("EK", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EL", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EM", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EN", "ENCOMENDA NORMAL NACIONAL");
		mapaModalidade.put("EO", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EP", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EQ", "ENCOMENDA SERVIÇO NÃO EXPRESSA ECT");
		mapaModalidade.put("ER", "REGISTRADO");
		mapaModalidade.put("ES", "E-SEDEX");
		mapaModalidade.put("ET", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EU", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EV", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EW", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EX", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EY", "OBJETO INTERNACIONAL");
		mapaModalidade.put("EZ", "OBJETO INTERNACIONAL");
		mapaModalidade.put("FA", "FAC REGISTRATO (LÓGICO)");
		mapaModalidade.put("FE", "ENCOMENDA FNDE");
		mapaModalidade.put("FF", "REGISTRADO DETRAN");
		mapaModalidade.put("FH", "REGISTRADO FAC COM AR DIGITAL");
		mapaModalidade.put("FM", "REGISTRADO - FAC MONITORADO");
		mapaModalidade.put("FR", "REGISTRADO FAC");
		mapaModalidade.put("IA", "INTEGRADA AVULSA");
		mapaModalidade.put("IC", "INTEGRADA A COBRAR");
		mapaModalidade.put("ID", "INTEGRADA DEVOLUCAO DE DOCUMENTO");
		mapaModalidade.put("IE", "INTEGRADA ESPECIAL");
		mapaModalidade.put("IF", "CPF");
		mapaModalidade.put("II", "INTEGRADA INTERNO");
		mapaModalidade.put("IK", "INTEGRADA COM COLETA SIMULTANEA");
		mapaModalidade.put("IM", "INTEGRADA MEDICAMENTOS");
		mapaModalidade.put("IN", "OBJ DE CORRESP E EMS REC EXTERIOR");
		mapaModalidade.put("IP", "INTEGRADA PROGRAMADA");
		mapaModalidade.put("IR", "IMPRESSO REGISTRADO");
		mapaModalidade.put("IS", "INTEGRADA STANDARD");
		mapaModalidade.put("IT", "INTEGRADO TERMOLÁBIL");
		mapaModalidade.put("IU", "INTEGRADA URGENTE");
		mapaModalidade.put("JA", "REMESSA ECONOMICA C/AR DIGITAL");
		mapaModalidade.put("JB", "REMESSA ECONOMICA C/AR DIGITAL");
		mapaModalidade.put("JC", "REMESSA ECONOMICA C/AR DIGITAL");
		mapaModalidade.put("JD", "REMESSA ECONOMICA C/AR DIGITAL");
		mapaModalidade.put("JE", "REMESSA ECONÔMICA C/AR DIGITAL");
		mapaModalidade.put("JG", "REGISTRATO AGÊNCIA (FÍSICO)");
		mapaModalidade.put("JJ", "REGISTRADO JUSTIÇA");
		mapaModalidade.put("JL", "OBJETO REGISTRADO (LÓGICO)");
		mapaModalidade.put("JM", "MALA DIRETA POSTAL ESPECIAL (LÓGICO)");
		mapaModalidade.put("LA", "LOGÍSTICA REVERSA SIMULTÂNEA - ENCOMENDA SEDEX (AGÊNCIA)");
		mapaModalidade.put("LB", "LOGÍSTICA REVERSA SIMULTÂNEA - ENCOMENDA E-SEDEX (AGÊNCIA)");
		mapaModalidade.put("LC", "CARTA EXPRESSA");
		mapaModalidade.put("LE", "LOGÍSTICA REVERSA ECONOMICA");
		mapaModalidade.put("LP", "LOGÍSTICA REVERSA SIMULTÂNEA - ENCOMENDA PAC (AGÊNCIA)");
		mapaModalidade.put("LS", "LOGISTICA REVERSA SEDEX");
		mapaModalidade.put("LV", "LOGISTICA REVERSA EXPRESSA");
		mapaModalidade.put("LX", "CARTA EXPRESSA");
		mapaModalidade.put("LY", "CARTA EXPRESSA");
		mapaModalidade.put("MA", "SERVIÇOS ADICIONAIS");
		mapaModalidade.put("MB", "TELEGRAMA DE BALCÃO");
		mapaModalidade.put("MC", "MALOTE CORPORATIVO");
		mapaModalidade.put("ME", "TELEGRAMA");
		mapaModalidade.put("MF", "TELEGRAMA FONADO");
		mapaModalidade.put("MK", "TELEGRAMA CORPORATIVO");
		mapaModalidade.put("MM", "TELEGRAMA GRANDES CLIENTES");
		mapaModalidade.put("MP", "TELEGRAMA PRÉ-PAGO");
		mapaModalidade.put("MS", "ENCOMENDA SAUDE");
		mapaModalidade.put("MT", "TELEGRAMA VIA TELEMAIL");
		mapaModalidade.put("MY", "TELEGRAMA INTERNACIONAL ENTRANTE");
		mapaModalidade.put("MZ", "TELEGRAMA VIA CORREIOS ON LINE");
		mapaModalidade.put("NE", "TELE SENA RESGATADA");
		mapaModalidade.put("PA", "PASSAPORTE");
		mapaModalidade.put("PB", "ENCOMENDA PAC - NÃO URGENTE");
		mapaModalidade.put("PC", "ENCOMENDA PAC A COBRAR");
		mapaModalidade.put("PD", "ENCOMENDA PAC - NÃO URGENTE");
		mapaModalidade.put("PF", "PASSAPORTE");
		mapaModalidade.put("PG", "ENCOMENDA PAC (ETIQUETA FÍSICA)");
		mapaModalidade.put("PH", "ENCOMENDA PAC (ETIQUETA LÓGICA)");
		mapaModalidade.put("PR", "REEMBOLSO POSTAL - CLIENTE AVULSO");
		mapaModalidade.put("RA", "REGISTRADO PRIORITÁRIO");
		mapaModalidade.put("RB", "CARTA REGISTRADA");
		mapaModalidade.put("RC", "CARTA REGISTRADA COM VALOR DECLARADO");
		mapaModalidade.put("RD", "REMESSA ECONOMICA DETRAN");
		mapaModalidade.put("RE", "REGISTRADO ECONÔMICO");
		mapaModalidade.put("RF", "OBJETO DA RECEITA FEDERAL");
		mapaModalidade.put("RG", "REGISTRADO DO SISTEMA SARA");
		mapaModalidade.put("RH", "REGISTRADO COM AR DIGITAL");
		mapaModalidade.put("RI", "REGISTRADO");
		mapaModalidade.put("RJ", "REGISTRADO AGÊNCIA");
		mapaModalidade.put("RK", "REGISTRADO AGÊNCIA");
		mapaModalidade.put("RL", "REGISTRADO LÓGICO");
		mapaModalidade.put("RM", "REGISTRADO AGÊNCIA");
		mapaModalidade.put("RN", "REGISTRADO AGÊNCIA");
		mapaModalidade.put("RO", "REGISTRADO AGÊNCIA");
		mapaModalidade.put("RP", "REEMBOLSO POSTAL - CLIENTE INSCRITO");
		mapaModalidade.put("RQ", "REGISTRADO AGÊNCIA");
		mapaModalidade.put("RR", "CARTA REGISTRADA SEM VALOR DECLARADO");
		mapaModalidade.put("RS", "REGISTRADO LÓGICO");
		mapaModalidade.put("RT", "REM ECON TALAO/CARTAO SEM AR DIGITAL");
		mapaModalidade.put("RU", "REGISTRADO SERVIÇO ECT");
		mapaModalidade.put("RV", "REM ECON CRLV/CRV/CNH COM AR DIGITAL");
		mapaModalidade.put("RY", "REM ECON TALAO/CARTAO COM AR DIGITAL");
		mapaModalidade.put("RZ", "REGISTRADO");
		mapaModalidade.put("SA", "SEDEX ANOREG");
		mapaModalidade.put("SB", "SEDEX 10 AGÊNCIA (FÍSICO)");
		mapaModalidade.put("SC", "SEDEX A COBRAR");
		mapaModalidade.put("SD", "REMESSA EXPRESSA DETRAN");
		mapaModalidade.put("SE", "ENCOMENDA SEDEX");
		mapaModalidade.put("SF", "SEDEX AGÊNCIA");
		mapaModalidade.put("SG", "SEDEX DO SISTEMA SARA");
		mapaModalidade.put("SI", "SEDEX AGÊNCIA");
		mapaModalidade.put("SJ", "SEDEX HOJE");
		mapaModalidade.put("SK", "SEDEX AGÊNCIA");
		mapaModalidade.put("SL", "SEDEX LÓGICO");
		mapaModalidade.put("SM", "SEDEX MESMO DIA");
		mapaModalidade.put("SN", "SEDEX COM VALOR DECLARADO");
		mapaModalidade.put("SO", "SEDEX AGÊNCIA");
		mapaModalidade.put("SP", "SEDEX PRÉ-FRANQUEADO");
		mapaModalidade.put("SQ", "SEDEX");
		mapaModalidade.put("SR", "SEDEX");
		mapaModalidade.put("SS", "SEDEX FÍSICO");
		mapaModalidade.put("ST", "REM EXPRES TALAO/CARTAO SEM AR DIGITAL");
		mapaModalidade.put("SU", "ENCOMENDA SERVIÇO EXPRESSA ECT");
		mapaModalidade.put("SV", "REM EXPRES CRLV/CRV/CNH COM AR DIGITAL");
		mapaModalidade.put("SW", "E-SEDEX");
		mapaModalidade.put("SX", "SEDEX 10");
		mapaModalidade.put("SY", "REM EXPRES TALAO/CARTAO COM AR DIGITAL");
		mapaModalidade.put("SZ", "SEDEX AGÊNCIA");
		mapaModalidade.put("TE", "TESTE (OBJETO PARA TREINAMENTO)");
		mapaModalidade.put("TS", "TESTE (OBJETO PARA TREINAMENTO)");
		mapaModalidade.put("VA", "ENCOMENDAS COM VALOR DECLARADO");
		mapaModalidade.put("VC", "ENCOMENDAS");
		mapaModalidade.put("VD", "ENCOMENDAS COM VALOR DECLARADO");
		mapaModalidade.put("VE", "ENCOMENDAS");
		mapaModalidade.put("VF", "ENCOMENDAS COM VALOR DECLARADO");
		mapaModalidade.put("XM", "SEDEX MUNDI");
		mapaModalidade.put("XR", "ENCOMENDA SUR POSTAL EXPRESSO");
		mapaModalidade.put("XX", "ENCOMENDA SUR POSTAL 24 HORAS");

		// The list keeps declaration order, which is the order getTipoServicoCorreio scans; 15 is
		// only an initial capacity for the 14 constants.
		listaServicoCorreios = new ArrayList<TipoServicoCorreio>(15);
		listaServicoCorreios.addAll(Arrays.asList(TipoServicoCorreio.values()));
		
		listaFormatos = new ArrayList<TipoFormato>(3);
		listaFormatos.addAll(Arrays.asList(TipoFormato.values()));
		
		// Each package goes into exactly one of the two lists according to getDimensoes. With the
		// declared constants, 9 are three-dimensional (the numbered boxes, box "B" and
		// CAIXA_PERSONALIZADA, whose altura is 2) and 5 are two-dimensional. The capacities 4 and
		// 8 are only starting sizes, and the lists grow past them.
		List<TipoEmbalagem> listaEmbalagens = new ArrayList<TipoEmbalagem>(12);
		listaEmbalagens.addAll(Arrays.asList(TipoEmbalagem.values()));
		listaEmbalagens2 = new ArrayList<TipoEmbalagem>(4);
		listaEmbalagens3 = new ArrayList<TipoEmbalagem>(8);
		for(TipoEmbalagem e : listaEmbalagens) {
			if (e.getDimensoes() == 3) {
				listaEmbalagens3.add(e);
			} else {
				listaEmbalagens2.add(e);
			}
		}
		
		// Holds 31 entries: 300 g followed by 1 to 30 kg.
		listaPesoEstimado = new ArrayList<TipoPesoEstimado>(31);
		listaPesoEstimado.addAll(Arrays.asList(TipoPesoEstimado.values()));
	}

	/**
	 * Returns the whole days elapsed as a decimal string. When sDataRecebido is null, counting
	 * stops at the current time instead of the receipt time. Any parse failure is reported through
	 * Utils.sendErrorReport and yields null, so callers must handle a null result.
	 */
	public static String getTempoPostado(String sDataEnvio, String sDataRecebido) {
		String s = null;
		try {
			Date dataEnvio = dateFormat.parse(sDataEnvio);
			if (sDataRecebido != null) {
				Date dataRecebimento = dateFormat.parse(sDataRecebido);
				int dias = getDiasIntervalo(dataEnvio, dataRecebimento);
				s = dias + "";
			} else {
				int dias = getDiasIntervalo(dataEnvio, new Date());
				s = dias + "";
			}
		} catch (ParseException e) {
			Utils.sendErrorReport(e);
		}
		return s;
	}

	/**
	 * Uses the same day count as getTempoPostado but wraps it in a Portuguese sentence: "Recebido
	 * após" when a receipt date exists, "Enviado há" otherwise. The plural "s" is added only when
	 * dias > 1, so 0 and 1 both read "Dia". It returns null on a parse failure.
	 */
	public static String getTempoPostadoMensagem(String sDataEnvio, String sDataRecebido) {
		String s = null;
		try {
			Date dataEnvio = dateFormat.parse(sDataEnvio);
			if (sDataRecebido != null) {
				Date dataRecebimento = dateFormat.parse(sDataRecebido);
				int dias = getDiasIntervalo(dataEnvio, dataRecebimento);
				s = "Recebido após " + dias + " Dia" + (dias > 1 ? "s" : "");
			} else {
				int dias = getDiasIntervalo(dataEnvio, new Date());
				s = "Enviado há " + dias + " Dia" + (dias > 1 ? "s" : "");
			}
		} catch (ParseException e) {
			Utils.sendErrorReport(e);
		}
		return s;
	}

	/**
	 * Divides the millisecond difference by 86,400,000 and truncates toward zero, so partial days
	 * are dropped. For example, 36 hours is 129,600,000 ms, which gives 1 day, and 47 hours also
	 * gives 1. If dataFim precedes dataInicio, the result is negative.
	 */
	public static int getDiasIntervalo(Date dataInicio, Date dataFim) {
		return (int) ((dataFim.getTime() - dataInicio.getTime()) / (1000 * 60 * 60 * 24));
	}

	/**
	 * A null or unknown code yields "" and never null. Because of the uppercase step, "se" finds
	 * the "SE" entry.
	 */
	public static String getModalidadeEncomenda(String sigla) {
		String s = null;
		if (sigla != null) {
			s = mapaModalidade.get(sigla.toUpperCase());
		}
		return s == null ? "" : s;
	}

	/**
	 * Same contract as getModalidadeEncomenda, applied to the country table: a null or unknown
	 * code gives "", and the lookup ignores case.
	 */
	public static String getPaisEncomenda(String sigla) {
		String s = null;
		if (sigla != null) {
			s = mapaPais.get(sigla.toUpperCase());
		}
		return s == null ? "" : s;
	}

	/**
	 * sigla must be non-null, because toLowerCase is called on it. Resources.getIdentifier returns
	 * 0 when no drawable has that name; in that case the miss is logged and the transparent colour
	 * resource is returned, so callers always get a usable resource id.
	 */
	public static int getFlagId(String sigla) {
		AndroidApplication a = AndroidApplication.getInstance();
		int id = a.getResources().getIdentifier(PREFIX + sigla.toLowerCase(), "drawable", a.getPackageName());
		if (id == 0) {
			Log.i(TAG, "Bandeira da sigla: " + sigla + " não encontrada");
			id = android.R.color.transparent;
		}
		return id;
	}

	/**
	 * Each format carries a numeric code, a display label and a dimension count: 3 for box or
	 * package, 2 for roll and envelope. toString returns the label, so showing a constant as text
	 * shows its description.
	 */
	public enum TipoFormato {
		CAIXA_PACOTE(1, "Caixa/Pacote", 3), ROLO_PRISMA(2, "Rolo/Prisma", 2), ENVELOPE(3, "Envelope", 2);
		
		private int codigo;
		private String descricao;
		private int dimensoes;

		TipoFormato(int codigo, String descricao, int dimensoes) {
			this.codigo = codigo;
			this.descricao = descricao;
			this.dimensoes = dimensoes;
		}

		public int getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}
		
		public int getDimensoes() {
			return dimensoes;
		}
		@Override
		public String toString() {
			return descricao;
		}
	}

	/**
	 * Each service pairs a five-digit code string with a label. getTipoServicoCorreio resolves a
	 * code back to its constant by exact string match.
	 */
	public enum TipoServicoCorreio {
		AEROGRAMA("85480", "AEROGRAMA"), CARTA_REGISTRADA("10014", "CARTA REGISTRADA"), CARTA_SIMPLES("10030", "CARTA SIMPLES"),
		CARTAO_POSTAL("16012", "CARTÃO POSTAL"), IMPRESSO("20010", "IMPRESSO"), MALA_DIRETA("14010", "MALA DIRETA"),
		MALOTE("44105", "MALOTE"), PAC("41106", "PAC"), REEMBOLSO_POSTAL("43010", "REEMBOLSO POSTAL"),
		SEDEX("40010", "SEDEX"), SEDEX_10("40215", "SEDEX 10"), SEDEX_12("40169", "SEDEX 12"), SEDEX_A_COBRAR("40045", "SEDEX a Cobrar"),
		SEDEX_HOJE("40290", "SEDEX HOJE");

		private String codigo;
		private String descricao;

		TipoServicoCorreio(String codigo, String descricao) {
			this.codigo = codigo;
			this.descricao = descricao;
		}

		public String getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}

		@Override
		public String toString() {
			return descricao;
		}
	}

	/**
	 * Constant names encode the weight. getCodigo returns the valor field, a decimal kilogram
	 * string, so _300 gives "0.3" and _30 gives "30".
	 */
	public enum TipoPesoEstimado {
		_300("0.3", "300 g"),_1("1", "1 kg"),_2("2", "2 kg"),_3("3", "3 kg"),_4("4", "4 kg"),_5("5", "5 kg"),
		_6("6", "6 kg"),_7("7", "7 kg"),_8("8", "8 kg"),_9("9", "9 kg"),_10("10", "10 kg"),_11("11", "11 kg"),
		_12("12", "12 kg"),_13("13", "13 kg"),_14("14", "14 kg"),_15("15", "15 kg"),_16("16", "16 kg"),_17("17", "17 kg"),
		_18("18", "18 kg"),_19("19", "19 kg"),_20("20", "20 kg"),_21("21", "21 kg"),_22("22", "22 kg"),_23("23", "23 kg"),
		_24("24", "24 kg"),_25("25", "25 kg"),_26("26", "26 kg"),_27("27", "27 kg"),_28("28", "28 kg"),_29("29", "29 kg"),
		_30("30", "30 kg");
		
		private String valor;
		private String descricao;

		TipoPesoEstimado(String valor, String descricao) {
			this.valor = valor;
			this.descricao = descricao;
		}

		public String getCodigo() {
			return valor;
		}

		public String getDescricao() {
			return descricao;
		}
		
		@Override
		public String toString() {
			return descricao;
		}
	}
	
	/**
	 * Each package has a code, a label and its length, width and height in centimetres. An altura
	 * of 0 marks the flat envelopes, which getDimensoes reports as two-dimensional. The two
	 * personalised entries have an empty code.
	 */
	public enum TipoEmbalagem {
		CAIXA_DE_ENCOMENDA_B("116600403", "Caixa de Encomenda \"B\" (16x11x6 cm)", 16, 11, 6), 
		CAIXA_DE_ENCOMENDA_01("116600055",	"Caixa Encomenda 01 (18x13,5x9 cm)",18,13.5,9),
		CAIXA_DE_ENCOMENDA_02("116600063",	"Caixa Encomenda 02 (27x18x9 cm)",27,18,9),
		CAIXA_DE_ENCOMENDA_03("116600071",	"Caixa Encomenda 03 (27x22,5x13,5 cm)",27,22.5,13.5),
		CAIXA_DE_ENCOMENDA_04("116600080",	"Caixa Encomenda 04 (36x27x18 cm)",36,27,18),
		CAIXA_DE_ENCOMENDA_05("116600160",	"Caixa Encomenda 05 (54x36x27 cm)",54,36,27),
		CAIXA_DE_ENCOMENDA_06("116600179",	"Caixa Encomenda 06 (36x27x27 cm)",36,27,27),
		CAIXA_DE_ENCOMENDA_07("116600187",	"Caixa Encomenda 07 (36x28x4 cm)",36,28,4),
		ENVELOPE_BOLHA_GRANDE("765000660", "Envelope Bolha Grande (20x28 cm)", 20, 28, 0),
		ENVELOPE_BOLHA_MEDIO("765000652", "Envelope Bolha Médio (21x18 cm)", 21, 18, 0),
		ENVELOPE_SEDEX_PLASTICO_GRANDE("765000644", "Envelope SEDEX Plástico Grande (40x28 cm)", 40, 28, 0),
		ENVELOPE_SEDEX_PLASTICO_MEDIO("765000636", "Envelope SEDEX Plástico Médio (35,3x25 cm)", 35.3, 25, 0),
		CAIXA_PERSONALIZADA("", "Caixa Personalizada",16, 11, 2),
		ENVELOPE_PERSONALIZADO("", "Envelope Personalizado",16, 11, 0);

		private String codigo;
		private String descricao;
		private BigDecimal comprimento;
		private BigDecimal largura;
		private BigDecimal altura;
		
		/**
		 * BigDecimal.valueOf(double) goes through Double.toString, so 13.5 stays exactly 13.5 and
		 * an integer argument such as 16 becomes 16.0 with scale 1.
		 */
		TipoEmbalagem(String codigo, String descricao, double comprimento, double largura, double altura) {
			this.codigo = codigo;
			this.descricao = descricao;
			this.comprimento = BigDecimal.valueOf(comprimento);
			this.largura = BigDecimal.valueOf(largura);
			this.altura = BigDecimal.valueOf(altura);
		}

		public String getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}
		
		public BigDecimal getComprimento() {
			return comprimento;
		}

		public BigDecimal getAltura() {
			return altura;
		}

		public BigDecimal getLargura() {
			return largura;
		}

		/**
		 * The result depends only on altura. CAIXA_PERSONALIZADA, whose altura is 2, counts as 3
		 * and ends up in listaEmbalagens3.
		 */
		public int getDimensoes() {
			return (altura.doubleValue() == 0 ? 2 : 3);
		}
		
		@Override
		public String toString() {
			return descricao;
		}
	}


	/**
	 * Returns the shared static list itself, not a copy, so any change a caller makes is seen by
	 * every other caller and by getTipoServicoCorreio.
	 */
	public static List<TipoServicoCorreio> getListaServicoCorreios() {
		return listaServicoCorreios;
	}
	
	/**
	 * Also returns the shared instance, in declaration order from 300 g up to 30 kg.
	 */
	public static List<TipoPesoEstimado> getListaPesoEstimado() {
		return listaPesoEstimado;
	}

	/**
	 * Also returns the shared instance, in the order CAIXA_PERSONALIZADA… in the order
	 * CAIXA_PACOTE, ROLO_PRISMA, ENVELOPE.
	 */
	public static List<TipoFormato> getListaFormatos() {
		return listaFormatos;
	}
	
	/**
	 * Only the value 3 selects the three-dimensional packages; any other value, including 0 or 2,
	 * returns the two-dimensional list.
	 */
	public static List<TipoEmbalagem> getListaEmbalagens(int dimensoes) {
		return (dimensoes == 3 ? listaEmbalagens3 : listaEmbalagens2);
	}

	/**
	 * Scans the services in declaration order and returns the first whose code equals the
	 * argument. The match is case-sensitive, and the method returns null when nothing matches,
	 * including for a null code.
	 */
	public static TipoServicoCorreio getTipoServicoCorreio(String codigo) {
		TipoServicoCorreio tipoServicoCorreio;
		for(Iterator<TipoServicoCorreio> iterator = getListaServicoCorreios().iterator();iterator.hasNext();)
			if((tipoServicoCorreio = iterator.next()).getCodigo().equals(codigo))
				return tipoServicoCorreio;
	
		return null;
	}
	
	/**
	 * The result follows codigosRastreio in order and length, whatever order the response uses.
	 * Requested codes absent from the response get a fresh Objeto marked NAO_ENCONTRADO. If the
	 * response repeats a tracking number, the later entry replaces the earlier one in the map. If
	 * a code is requested twice, the same instance appears twice. A null objetos list is treated
	 * as empty, so every requested code ends up NAO_ENCONTRADO.
	 */
	public static List<Objeto> getObjetoFromSROXml(SROXml sroXml, String[] codigosRastreio) {
		Map<String, Objeto> mapa = new HashMap<String, Objeto>();
		List<Objeto> objetos = new LinkedList<Objeto>();
		if (sroXml.getObjetos() != null) {
			for(ObjetoSRO objSRO : sroXml.getObjetos()) {
				Objeto obj = objetoSROtoObjeto(objSRO);
				mapa.put(obj.getCodigoRastreio(), obj);
			}
		}
		for(String codigoRastreio : codigosRastreio) {
			Objeto obj = mapa.get(codigoRastreio);
			if (obj == null) {
				obj = new Objeto();
				obj.setCodigoRastreio(codigoRastreio);
				obj.setSituacaoObjeto(SituacaoObjeto.NAO_ENCONTRADO);
			}
			objetos.add(obj);
		}
		return objetos;
	}
	
	/**
	 * The object's situation comes from the description of the first event, so each ObjetoSRO must
	 * have at least one event or get(0) throws. Every event then becomes an Andamento, appended in
	 * the response's order.
	 */
	private static Objeto objetoSROtoObjeto(ObjetoSRO objetoSRO) {
		Objeto obj = new Objeto();
		obj.setCodigoRastreio(objetoSRO.getNumero());
		obj.setSituacaoObjeto(Utils.getSituacaoAndamento(objetoSRO.getEventos().get(0).getDescricao()));
		obj.setAndamentos(new LinkedList<Andamento>());
		for(Evento evento : objetoSRO.getEventos()) {
			Andamento andamento = new Andamento();
			obj.getAndamentos().add(andamento);
			// The event date and hour are joined with a single space into one string.
			andamento.setData(evento.getData() +" "+ evento.getHora());
			// Builds the location as local, then " - cidade" and "/uf", each added only when
			// non-empty. For example, local "CTE", cidade "CURITIBA" and uf "PR" give "CTE -
			// CURITIBA/PR".
			andamento.setLocal(
					evento.getLocal() + 
					(evento.getCidade() != null && !"".equals(evento.getCidade()) ? " - "+ evento.getCidade() : "")+
					(evento.getUf() != null && !"".equals(evento.getUf()) ? "/"+ evento.getUf() : "")
					);
			
			// When the event has a destination, " - Em trânsito para " and the destination, built
			// with the same pattern, are appended to the location already set.
			if (evento.getDestino() != null) {
				Destino destino = evento.getDestino();
				andamento.setLocal(andamento.getLocal() + 
						" - Em trânsito para "+
						destino.getLocal() + 
						(destino.getCidade() != null && !"".equals(destino.getCidade()) ? " - "+ destino.getCidade() : "")+
						(destino.getUf() != null && !"".equals(destino.getUf()) ? "/"+ destino.getUf() : "")
						);
			}
			
			// The event's description becomes the Andamento situation, the same text that drove
			// the object's situation for the first event.
			andamento.setSituacao(evento.getDescricao());
			// The tributado flag is set as soon as any composed location text contains
			// "TRIBUTADO". It is tested on the location, not the description, and nothing here
			// resets it to false.
			if (andamento.getLocal() != null && andamento.getLocal().contains("TRIBUTADO")) {
				obj.setTributado(true);
			}
		}
		return obj;
	}
	
	/**
	 * For each entry, writes date, location and situation on separate lines, followed by a blank
	 * line, so the text ends with "\n\n". With apenasUltimo set, it returns only the first entry
	 * in list order, without the trailing blank line. A null object, a null history or an empty
	 * history gives "".
	 */
	public static String getShareAndamentoObjetoString(Objeto obj, boolean apenasUltimo) {
		StringBuffer status = new StringBuffer();
		if (obj != null && obj.getAndamentos() != null) {
			List<Andamento> andamentos = obj.getAndamentos();
			for(Andamento andamento : andamentos) {
				if (apenasUltimo) {
					return	andamento.getData() +"\n"+ 
							andamento.getLocal() +"\n"+
							andamento.getSituacao();
				}
				status.append( 
						andamento.getData() +"\n"+
								andamento.getLocal() +"\n"+
								andamento.getSituacao() +"\n\n"
						);
				
			}
		}
		return status.toString();
	}

	/**
	 * Returns a new list with the same elements: objects are grouped by situation, each group
	 * keeps its input order, and the groups follow the order defined by SituacaoComparator. The
	 * input list is not modified.
	 */
	public static List<Objeto> groupBySituacao(List<Objeto> unorderedList) {
		List<Objeto> orderedList = new ArrayList<Objeto>(unorderedList.size());
		Map<SituacaoObjeto, List<Objeto>> mapaObjetos = new HashMap<SituacaoObjeto, List<Objeto>>();
		
		for(Objeto o : unorderedList) {
			List<Objeto> objetos = mapaObjetos.get(o.getSituacaoObjeto());
			if (objetos == null) {
				objetos = new LinkedList<Objeto>();
				mapaObjetos.put(o.getSituacaoObjeto(), objetos);
			}
			objetos.add(o);
		}
		// HashMap key order is undefined, so the keys are copied and sorted; this makes the order
		// of the blocks deterministic.
		List<SituacaoObjeto> listas = new ArrayList<Objeto.SituacaoObjeto>(mapaObjetos.keySet());
		Collections.sort(listas, new SituacaoComparator());
		for(SituacaoObjeto situacaoObjeto : listas) {
			orderedList.addAll(mapaObjetos.get(situacaoObjeto));
		}
		return orderedList;
	}
	
}
