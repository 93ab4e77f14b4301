/*
 * Exercises ObjetoDAO against the app database. inserir stores an object with description "d" plus
 * its code and events built from situation strings. codigos runs pesquisarObjetos with include and
 * exclude filters. andamentosNoBanco counts event rows straight from SQLite, bypassing the DAO's
 * own reading.
 */
package br.com.dranotia.android.rastreiocorreios.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import br.com.dranotia.android.rastreiocorreios.AppTestCase;
import br.com.dranotia.android.rastreiocorreios.db.RastreioCorreiosDBHelper;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ObjetoDAOTest extends AppTestCase {

	/**
	 * The object handed to inserirObjeto is returned, and its get_id() is later used to count that
	 * object's stored event rows.
	 */
	private static Objeto inserir(String codigo, SituacaoObjeto situacao, String... situacoes) throws Exception {
		Objeto o = new Objeto();
		o.setCodigoRastreio(codigo);
		o.setDescricao("d" + codigo);
		o.setSituacaoObjeto(situacao);
		o.setAtualizado(true);
		o.setAndamentos(andamentos(situacoes));
		new ObjetoDAO(app()).inserirObjeto(o);
		return o;
	}

	private static List<Andamento> andamentos(String... situacoes) {
		List<Andamento> lista = new ArrayList<>();
		for (String situacao : situacoes) {
			Andamento a = new Andamento();
			// Date and place are "D" and "L" plus the list index (D0, D1, …), so each event gets
			// distinct values.
			a.setData("D" + lista.size());
			a.setLocal("L" + lista.size());
			a.setSituacao(situacao);
			lista.add(a);
		}
		return lista;
	}

	private static List<String> codigos(SituacaoObjeto[] incluir, SituacaoObjeto[] excluir) throws Exception {
		// A null array means no filter on that side, as the first search shows by returning all
		// three objects.
		return new ObjetoDAO(app()).pesquisarObjetos(incluir, excluir).stream().map(Objeto::getCodigoRastreio).collect(Collectors.toList());
	}

	private static long andamentosNoBanco(Objeto o) {
		// Counts rows in the andamento table whose id_objeto equals the object's id, through the
		// helper stored under "DB_HELPER".
		return DatabaseUtils.queryNumEntries(((RastreioCorreiosDBHelper) Utils.get("DB_HELPER")).getReadableDatabase(),
				"andamento", "id_objeto = ?", new String[] {String.valueOf(o.get_id())});
	}

	@Test
	public void pesquisarFiltersBySituacaoNewestFirst() throws Exception {
		inserir("A", SituacaoObjeto.POSTADO);
		inserir("B", SituacaoObjeto.ENTREGUE);
		inserir("C", SituacaoObjeto.ARQUIVADO);
		// Newest first: C was inserted last and comes first.
		assertEquals(Arrays.asList("C", "B", "A"), codigos(null, null));
		assertEquals(Arrays.asList("B", "A"), codigos(new SituacaoObjeto[] {SituacaoObjeto.ENTREGUE, SituacaoObjeto.POSTADO}, null));
		assertEquals(Arrays.asList("A"), codigos(null, new SituacaoObjeto[] {SituacaoObjeto.ENTREGUE, SituacaoObjeto.ARQUIVADO}));
		// POSTADO is both included and excluded, and the exclusion wins, leaving only B.
		assertEquals(Arrays.asList("B"), codigos(new SituacaoObjeto[] {SituacaoObjeto.ENTREGUE, SituacaoObjeto.POSTADO}, new SituacaoObjeto[] {SituacaoObjeto.POSTADO}));
	}

	@Test
	public void atualizarChangesTheRowAndReplacesOnlyItsEvents() throws Exception {
		ObjetoDAO dao = new ObjetoDAO(app());
		// RA1 starts with two events. After the update it must have exactly one, and JO2's single
		// event must be left untouched.
		Objeto o = inserir("RA1", SituacaoObjeto.POSTADO, "Postado", "Postado");
		Objeto outro = inserir("JO2", SituacaoObjeto.POSTADO, "Postado");
		o.setSituacaoObjeto(SituacaoObjeto.ENCAMINHADO);
		o.setTributado(true);
		o.setAndamentos(andamentos("Encaminhado"));
		dao.atualizarObjeto(o);
		Objeto lido = dao.pesquisarObjetos(new SituacaoObjeto[] {SituacaoObjeto.ENCAMINHADO}, null).get(0);
		assertTrue(lido.isTributado());
		// Tributado is checked both through the situation search and through lookup by code.
		assertTrue(dao.recuperarObjeto("RA1").isTributado());
		assertEquals("Encaminhado", lido.getAndamentos().get(0).getSituacao());
		assertEquals(1, andamentosNoBanco(o));
		assertEquals(1, andamentosNoBanco(outro));
	}
}
