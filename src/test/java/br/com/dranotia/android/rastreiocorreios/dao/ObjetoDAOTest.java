package br.com.dranotia.android.rastreiocorreios.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
			a.setData("D" + lista.size());
			a.setLocal("L" + lista.size());
			a.setSituacao(situacao);
			lista.add(a);
		}
		return lista;
	}

	private static List<String> codigos(SituacaoObjeto[] incluir, SituacaoObjeto[] excluir) throws Exception {
		return new ObjetoDAO(app()).pesquisarObjetos(incluir, excluir).stream().map(Objeto::getCodigoRastreio).collect(Collectors.toList());
	}

	private static long andamentosNoBanco(Objeto o) {
		return DatabaseUtils.queryNumEntries(((RastreioCorreiosDBHelper) Utils.get("DB_HELPER")).getReadableDatabase(),
				"andamento", "id_objeto = " + o.get_id());
	}

	@Test
	public void insertedObjectIsRecoveredWithItsEvents() throws Exception {
		Objeto o = inserir("SS1", SituacaoObjeto.ENCAMINHADO, "Encaminhado", "Postado");
		Objeto lido = new ObjetoDAO(app()).recuperarObjeto("SS1");
		assertEquals(o.get_id(), lido.get_id());
		assertEquals("dSS1 Encaminhado true", lido.getDescricao() + " " + lido.getSituacaoObjeto() + " " + lido.isAtualizado());
		assertEquals(2, lido.getAndamentos().size());
		Andamento a = lido.getAndamentos().get(1);
		assertEquals("D1 L1 Postado", a.getData() + " " + a.getLocal() + " " + a.getSituacao());
		assertEquals(o.getAndamentos().get(1).get_id(), a.get_id());
		assertNull(new ObjetoDAO(app()).recuperarObjeto("RB2"));
	}

	@Test
	public void pesquisarFiltersBySituacaoNewestFirst() throws Exception {
		inserir("A", SituacaoObjeto.POSTADO);
		inserir("B", SituacaoObjeto.ENTREGUE);
		inserir("C", SituacaoObjeto.ARQUIVADO);
		assertEquals(Arrays.asList("C", "B", "A"), codigos(null, null));
		assertEquals(Arrays.asList("B", "A"), codigos(new SituacaoObjeto[] {SituacaoObjeto.ENTREGUE, SituacaoObjeto.POSTADO}, null));
		assertEquals(Arrays.asList("A"), codigos(null, new SituacaoObjeto[] {SituacaoObjeto.ENTREGUE, SituacaoObjeto.ARQUIVADO}));
	}

	@Test
	public void updatesChangeTheRowAndReplaceEvents() throws Exception {
		ObjetoDAO dao = new ObjetoDAO(app());
		Objeto o = inserir("RA1", SituacaoObjeto.POSTADO, "Postado", "Postado");
		Objeto outro = inserir("JO2", SituacaoObjeto.POSTADO, "Postado");
		o.setSituacaoObjeto(SituacaoObjeto.ENCAMINHADO);
		o.setTributado(true);
		o.setAndamentos(andamentos("Encaminhado"));
		dao.atualizarObjeto(o);
		Objeto lido = dao.pesquisarObjetos(new SituacaoObjeto[] {SituacaoObjeto.ENCAMINHADO}, null).get(0);
		assertTrue(lido.isTributado());
		assertEquals("Encaminhado", lido.getAndamentos().get(0).getSituacao());
		assertEquals(1, andamentosNoBanco(o));

		dao.marcarComoVisualizado(o);
		assertFalse(dao.recuperarObjeto("RA1").isAtualizado());
		dao.marcarComoEntregue(o);
		assertEquals(SituacaoObjeto.ENTREGUE, dao.recuperarObjeto("RA1").getSituacaoObjeto());
		dao.arquivar(o);
		assertEquals(SituacaoObjeto.ARQUIVADO, dao.recuperarObjeto("RA1").getSituacaoObjeto());
		assertEquals(SituacaoObjeto.POSTADO, dao.recuperarObjeto("JO2").getSituacaoObjeto());

		dao.excluirObjeto(o);
		assertNull(dao.recuperarObjeto("RA1"));
		assertEquals(0, andamentosNoBanco(o));
		assertEquals(1, andamentosNoBanco(outro));
	}
}
