// Stand-in for the CEP search site www.buscacep.correios.com.br: finds addresses by CEP or by words, served from stubs/data/ceps.txt.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class Cep {

    private Cep() {
    }

    /**
     * POST /servicos/dnec/consultaEnderecoAction.do with relaxation (a CEP, with or without hyphen,
     * or words that must all start a word of the address, ignoring case and accents) and StartRow /
     * EndRow (1-based, inclusive; default 1 to 10).
     */
    static void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod()) || !ex.getRequestURI().getPath().endsWith("/consultaEnderecoAction.do")) {
            Servers.send(ex, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> form = Servers.body(ex);
        String query = form.getOrDefault("relaxation", "").trim();
        List<String[]> found = new ArrayList<>();
        for (String[] address : Servers.read("ceps.txt")) {
            if (matches(address, query)) {
                found.add(address);
            }
        }
        int start = Math.max(1, number(form.get("StartRow"), 1));
        int end = Math.min(found.size(), number(form.get("EndRow"), 10));
        StringBuilder html = new StringBuilder("<html><head><title>Busca CEP - Endere\u00e7o</title></head><body>\n");
        if (start > end) {
            html.append("<p>DADOS NAO ENCONTRADOS</p>\n");
        } else {
            html.append("<p>Resultado ").append(start).append(" a ").append(end).append(" de ").append(found.size())
                    .append("</p>\n<table border=\"0\" cellspacing=\"1\" cellpadding=\"5\" bgcolor=\"gray\">\n");
            for (String[] address : found.subList(start - 1, end)) {
                html.append("<tr bgcolor=\"#FFFFFF\">");
                for (String field : address) {
                    html.append("<td>").append(Servers.esc(field)).append("</td>");
                }
                html.append("</tr>\n");
            }
            html.append("</table>\n");
        }
        Servers.send(ex, 200, "text/html", html.append("</body></html>\n").toString());
    }

    /** address = {logradouro, bairro, cidade, uf, cep}. */
    private static boolean matches(String[] address, String query) {
        if (query.matches("\\d{5}-?\\d{3}")) {
            return address[4].replace("-", "").equals(query.replace("-", ""));
        }
        String text = " " + fold(String.join(" ", address[0], address[1], address[2], address[3]));
        String[] words = fold(query).trim().split(" +");
        if (words[0].isEmpty()) {
            return false;
        }
        for (String word : words) {
            if (!text.contains(" " + word)) {
                return false;
            }
        }
        return true;
    }

    /** Lower case without accents, anything but letters and digits turned into spaces. */
    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase()
                .replaceAll("[^a-z0-9]+", " ");
    }

    private static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }
}
