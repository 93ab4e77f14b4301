// Stand-in for the freight calculator ws.correios.com.br (CalcPrecoPrazo.aspx): computes price and delivery time from the tariff table in stubs/data/frete.txt.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Frete {

    private Frete() {
    }

    /** GET /calculador/CalcPrecoPrazo.aspx?...: one cServico for the code in nCdServico. */
    static void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().endsWith("/CalcPrecoPrazo.aspx")) {
            Servers.send(ex, 404, "text/plain", "not found");
            return;
        }
        Map<String, String> q = Servers.form(ex.getRequestURI().getRawQuery());
        List<String[]> table = Servers.read("frete.txt");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<Servicos>\n");
        xml.append(quote(q.getOrDefault("nCdServico", "").trim(), q, table));
        Servers.send(ex, 200, "text/xml", xml.append("</Servicos>\n").toString());
    }

    private static String quote(String code, Map<String, String> q, List<String[]> table) {
        String[] service = null;
        Map<String, String[]> fees = new HashMap<>();
        for (String[] row : table) {
            if (row[0].equals("fee")) {
                fees.put(row[1], row);
            } else if (row[0].equals(code)) {
                service = row;
            }
        }
        String from = q.getOrDefault("sCepOrigem", "").replace("-", "").trim();
        String to = q.getOrDefault("sCepDestino", "").replace("-", "").trim();
        if (service == null) {
            return error(code, -1, "Codigo de servico invalido");
        } else if (!from.matches("\\d{8}")) {
            return error(code, -2, "CEP de origem invalido");
        } else if (!to.matches("\\d{8}")) {
            return error(code, -3, "CEP de destino invalido");
        }
        double weight, length, height, width, diameter, declared;
        try {
            weight = number(q, "nVlPeso");
            length = number(q, "nVlComprimento");
            height = number(q, "nVlAltura");
            width = number(q, "nVlLargura");
            diameter = number(q, "nVlDiametro");
            declared = number(q, "nVlValorDeclarado");
        } catch (NumberFormatException e) {
            return error(code, -4, "Valor numerico invalido");
        }
        if (weight <= 0) {
            return error(code, -4, "Peso invalido");
        }
        double billable = switch (q.getOrDefault("nCdFormato", "1").trim()) {
            case "1" -> Math.max(weight, length * width * height / 6000);
            case "2" -> Math.max(weight, length * diameter * diameter / 6000);
            case "3" -> weight;
            default -> -1;
        };
        if (billable < 0) {
            return error(code, -5, "Formato invalido");
        }
        // Distance band: 0 local (same first 5 digits), 1 state/region (same first digit), 2 national.
        int band = from.regionMatches(0, to, 0, 5) ? 0 : from.charAt(0) == to.charAt(0) ? 1 : 2;
        double factor = Double.parseDouble(service[4].split("/")[band]);
        BigDecimal freight = money((Double.parseDouble(service[2]) + Double.parseDouble(service[3]) * Math.ceil(billable)) * factor);
        BigDecimal ownHands = money("S".equalsIgnoreCase(q.get("sCdMaoPropria")) ? Double.parseDouble(fees.get("maoPropria")[2]) : 0);
        BigDecimal receipt = money("S".equalsIgnoreCase(q.get("sCdAvisoRecebimento")) ? Double.parseDouble(fees.get("avisoRecebimento")[2]) : 0);
        String[] insurance = fees.get("valorDeclarado");
        BigDecimal insured = money(Math.max(0, declared - Double.parseDouble(insurance[3])) * Double.parseDouble(insurance[2]) / 100);
        return cServico(code, freight.add(ownHands).add(receipt).add(insured), service[5].split("/")[band], ownHands, receipt,
                insured, service[6], service[7], 0, "");
    }

    private static String error(String code, int number, String message) {
        return cServico(code, BigDecimal.ZERO, "0", BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, "", "", number, message);
    }

    private static String cServico(String code, BigDecimal value, String days, BigDecimal ownHands, BigDecimal receipt,
            BigDecimal insured, String home, String saturday, int error, String message) {
        return "<cServico><Codigo>" + Servers.esc(code) + "</Codigo><Valor>" + pt(value) + "</Valor><PrazoEntrega>" + days
                + "</PrazoEntrega><ValorMaoPropria>" + pt(ownHands) + "</ValorMaoPropria><ValorAvisoRecebimento>" + pt(receipt)
                + "</ValorAvisoRecebimento><ValorValorDeclarado>" + pt(insured) + "</ValorValorDeclarado><EntregaDomiciliar>"
                + home + "</EntregaDomiciliar><EntregaSabado>" + saturday + "</EntregaSabado><Erro>" + error
                + "</Erro><MsgErro>" + message + "</MsgErro></cServico>\n";
    }

    /** A parameter as a plain non-negative number ('.' or ',' decimals); missing or empty is 0. */
    private static double number(Map<String, String> q, String name) {
        String text = q.getOrDefault(name, "").trim().replace(',', '.');
        if (!text.matches("(\\d+(\\.\\d*)?|\\.\\d+)?")) {
            throw new NumberFormatException(name + "=" + text);
        }
        return text.isEmpty() ? 0 : Double.parseDouble(text);
    }

    private static BigDecimal money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
    }

    /** pt-BR money: 1.234,56. */
    private static String pt(BigDecimal value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("#,##0.00", symbols).format(value);
    }
}
