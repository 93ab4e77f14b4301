// Stand-in for the postal tracking site websro.correios.com.br: the HTML tracking page and the SRO XML events list, served from stubs/data/tracking.txt plus events registered at run time.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Tracking {

    /** "LOCAL - CIDADE/UF", split for the XML; other places (e.g. a country) are a bare local. */
    private static final Pattern PLACE = Pattern.compile("(.+) - ([^/]+)/([A-Z]{2})");

    /** Code to events, newest first; each event is {date, place, text, destination}. Guarded by itself. */
    private static Map<String, List<String[]>> objects;

    private Tracking() {
    }

    /**
     * Registers a new event for a parcel, as if the postal system scanned it again: it becomes the
     * newest event, and the parcel is created if unknown. Kept in memory for the JVM's life.
     *
     * @param date        "dd/MM/yyyy HH:mm"
     * @param place       "LOCAL - CIDADE/UF" or a country, e.g. "CTE CAJAMAR - CAJAMAR/SP"
     * @param text        event text, e.g. "Encaminhado", "Entregue ao destinatário"
     * @param destination where an "Encaminhado" parcel goes, same shape as place; null or "" if none
     */
    public static void registerEvent(String code, String date, String place, String text, String destination) {
        Map<String, List<String[]>> all = objects();
        synchronized (all) {
            String[] event = {date, place, text, destination == null ? "" : destination};
            all.computeIfAbsent(code.trim().toUpperCase(), k -> new LinkedList<>()).add(0, event);
        }
    }

    /** The newest event text of a parcel, or null if it is unknown. */
    static String latest(String code) {
        List<String[]> events = events(code);
        return events.isEmpty() ? null : events.get(0)[2];
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = Servers.form(ex.getRequestURI().getRawQuery());
        if (path.endsWith("/txect01$.QueryList")) {
            String code = query.getOrDefault("P_COD_UNI", "").trim().toUpperCase();
            Servers.send(ex, 200, "text/html", page(code, events(code)));
        } else if (path.endsWith("/sroii_xml.eventos")) {
            Servers.send(ex, 200, "text/xml", xml(query.getOrDefault("objetos", "")));
        } else {
            Servers.send(ex, 404, "text/plain", "not found");
        }
    }

    /** The tracking page: its last (and only) table holds the events; an unknown code gets no table. */
    private static String page(String code, List<String[]> events) {
        StringBuilder html = new StringBuilder("<html><head><title>SRO - Rastreamento de Objetos</title></head><body>\n");
        if (events.isEmpty()) {
            html.append("<p>O objeto ").append(Servers.esc(code)).append(" n\u00e3o foi encontrado no sistema.</p>\n");
        } else {
            html.append("<h3>Objeto ").append(Servers.esc(code)).append("</h3>\n<table border=\"0\">\n")
                    .append("<tr><th>Data</th><th>Local</th><th>Situa\u00e7\u00e3o</th></tr>\n");
            for (String[] e : events) {
                html.append("<tr><td>").append(Servers.esc(e[0])).append("</td><td>").append(Servers.esc(e[1]))
                        .append("</td><td>").append(Servers.esc(e[2])).append("</td></tr>\n");
                if (!e[3].isEmpty()) {
                    html.append("<tr><td colspan=\"2\">Em tr\u00e2nsito para ").append(Servers.esc(e[3])).append("</td></tr>\n");
                }
            }
            html.append("</table>\n");
        }
        return html.append("</body></html>\n").toString();
    }

    /** The SRO XML for codes run together (13 characters each); unknown codes are left out. */
    private static String xml(String codes) {
        StringBuilder objetos = new StringBuilder();
        int found = 0;
        for (int i = 0; i + 13 <= codes.length(); i += 13) {
            String code = codes.substring(i, i + 13).toUpperCase();
            List<String[]> events = events(code);
            if (events.isEmpty()) {
                continue;
            }
            found++;
            objetos.append("<objeto>\n").append(tag("numero", code));
            for (String[] e : events) {
                objetos.append("<evento>\n").append(tag("tipo", tipo(e[2]))).append(tag("status", "01"))
                        .append(tag("data", e[0].substring(0, 10))).append(tag("hora", e[0].substring(11)))
                        .append(tag("descricao", e[2])).append(place(e[1], false));
                if (!e[3].isEmpty()) {
                    objetos.append("<destino>\n").append(place(e[3], true)).append("</destino>\n");
                }
                objetos.append("</evento>\n");
            }
            objetos.append("</objeto>\n");
        }
        return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>\n<sroxml>\n<versao>1.0</versao>\n"
                + tag("qtd", String.valueOf(found)) + "<TipoPesquisa>Lista de Objetos</TipoPesquisa>\n"
                + "<TipoResultado>Todos os eventos</TipoResultado>\n" + objetos + "</sroxml>\n";
    }

    /** local, codigo, cidade, (bairro,) uf of a place; the app joins them back as "local - cidade/uf". */
    private static String place(String place, boolean withBairro) {
        Matcher m = PLACE.matcher(place);
        boolean split = m.matches();
        // A CEP-like number, the same for the same place.
        String cep = String.format("%08d", Math.floorMod(place.hashCode(), 90000000) + 10000000);
        return tag("local", split ? m.group(1) : place) + tag("codigo", cep) + tag("cidade", split ? m.group(2) : "")
                + (withBairro ? tag("bairro", "") : "") + tag("uf", split ? m.group(3) : "");
    }

    private static String tipo(String text) {
        String t = text.toLowerCase();
        return t.startsWith("postado") ? "PO" : t.startsWith("encaminhado") ? "RO" : t.startsWith("conferido") ? "CO"
                : t.startsWith("saiu") ? "OEC" : t.contains("entregue") ? "BDE" : "BDI";
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + Servers.esc(value) + "</" + name + ">\n";
    }

    /** A copy of a parcel's events, newest first; empty if unknown. */
    private static List<String[]> events(String code) {
        Map<String, List<String[]>> all = objects();
        synchronized (all) {
            return new ArrayList<>(all.getOrDefault(code, List.of()));
        }
    }

    private static synchronized Map<String, List<String[]>> objects() {
        if (objects == null) {
            Map<String, List<String[]>> loaded = new LinkedHashMap<>();
            try {
                for (String[] f : Servers.read("tracking.txt")) {
                    loaded.computeIfAbsent(f[0], k -> new LinkedList<>()).add(new String[] {f[1], f[2], f[3], f[4]});
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            objects = loaded;
        }
        return objects;
    }
}
