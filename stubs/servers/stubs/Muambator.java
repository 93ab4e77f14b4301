// Stand-in for the parcel-list site www.muambator.com.br (HTTPS): csrf cookie, login and the pending-parcels page, served from stubs/data/muambator.txt.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Muambator {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Set<String> CSRF_TOKENS = ConcurrentHashMap.newKeySet();
    /** sessionid to user name. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();

    private Muambator() {
    }

    /**
     * GET / (login page, sets only the csrftoken cookie), POST /login/ (302 with a sessionid
     * cookie, or the login page again), GET /pacotes/pendentes/ (the list, or the login page
     * without a valid session).
     */
    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> cookies = cookies(ex);
        String user = SESSIONS.get(cookies.getOrDefault("sessionid", ""));
        if (path.equals("/login/") && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = Servers.body(ex);
            String token = form.get("csrfmiddlewaretoken");
            if (token == null || !token.equals(cookies.get("csrftoken")) || !CSRF_TOKENS.contains(token)) {
                Servers.send(ex, 403, "text/html", "<html><body><h1>Proibido (403)</h1><p>Falha na verifica\u00e7\u00e3o CSRF.</p></body></html>\n");
            } else if (checkPassword(form.get("username"), form.get("password"))) {
                String session = random();
                SESSIONS.put(session, form.get("username"));
                ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
                ex.getResponseHeaders().set("Location", "/pacotes/pendentes/");
                Servers.send(ex, 302, "text/html", "<html><body><p>Redirecionando para /pacotes/pendentes/</p></body></html>\n");
            } else {
                loginPage(ex, cookies, "Usu\u00e1rio ou senha incorretos.");
            }
        } else if (path.equals("/pacotes/pendentes/") && user != null) {
            Servers.send(ex, 200, "text/html", parcels(user));
        } else if (path.equals("/") || path.equals("/pacotes/pendentes/")) {
            loginPage(ex, cookies, "");
        } else {
            Servers.send(ex, 404, "text/plain", "not found");
        }
    }

    /** The user's pending parcels (those whose tracking does not say delivered) in div#package_list. */
    private static String parcels(String user) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><title>Muambator - Pacotes pendentes</title></head><body>\n")
                .append("<p>Ol\u00e1, ").append(Servers.esc(user)).append("</p>\n")
                .append("<div id=\"package_list\">\n<table>\n<tr><th>Adicionado em</th><th>Tags</th><th>C\u00f3digo</th></tr>\n");
        for (String[] f : Servers.read("muambator.txt")) {
            String latest = Tracking.latest(f[2]);
            if (f[0].equals(user) && (latest == null || !latest.toLowerCase().contains("entregue"))) {
                String code = Servers.esc(f[2]);
                html.append("<tr><td>").append(Servers.esc(f[3])).append("</td><td>").append(Servers.esc(f[4]))
                        .append("</td><td><a href=\"/detalhes/").append(code).append("/\">").append(code).append("</a></td></tr>\n");
            }
        }
        return html.append("</table>\n</div>\n</body></html>\n").toString();
    }

    /** The login form; sets a csrftoken cookie unless the request already carries a valid one. */
    private static void loginPage(HttpExchange ex, Map<String, String> cookies, String message) throws IOException {
        String token = cookies.get("csrftoken");
        if (token == null || !CSRF_TOKENS.contains(token)) {
            token = random();
            CSRF_TOKENS.add(token);
            ex.getResponseHeaders().add("Set-Cookie", "csrftoken=" + token + "; Path=/");
        }
        Servers.send(ex, 200, "text/html", "<html><head><title>Muambator - Entrar</title></head><body>\n"
                + (message.isEmpty() ? "" : "<p class=\"erro\">" + message + "</p>\n")
                + "<form action=\"/login/\" method=\"post\">\n"
                + "<input type=\"hidden\" name=\"csrfmiddlewaretoken\" value=\"" + token + "\">\n"
                + "<input type=\"text\" name=\"username\"> <input type=\"password\" name=\"password\">\n"
                + "<input type=\"submit\" value=\"Entrar\">\n</form>\n</body></html>\n");
    }

    private static boolean checkPassword(String user, String password) throws IOException {
        for (String[] f : Servers.read("muambator.txt")) {
            if (f[0].equals(user) && f[1].equals(password)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, String> cookies(HttpExchange ex) {
        Map<String, String> cookies = new HashMap<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static String random() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }
}
