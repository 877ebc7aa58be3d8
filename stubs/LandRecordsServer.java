/*
 * Serves fixed JSON answers over HTTPS to the app's land-records requests, built from
 * pipe-separated records that start reads from stubs/land-records.txt. start loads those records
 * and a PKCS12 key, then routes every path under the service prefix to handle, which splits the
 * rest of the path on "/" and picks a reply by its first segment. A lookup that finds nothing, an
 * unknown service or a malformed path still gets status 200 with a one-element array whose ERROR
 * field holds the message, while found records carry ERROR "1".
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the land-records web service that the app's screens call: an HTTPS server on
 * 127.0.0.1:443 that answers the service's paths from the records in stubs/land-records.txt.
 * The build maps the hosts in the app's URLs to 127.0.0.1 (target/stub/hosts) and makes the
 * certificate that this server shows (target/stub/server.p12). Unknown records answer
 * [{"ERROR":"message"}]; the key segments after "05/" are not read.
 * Run alone from the project's root: java stubs/LandRecordsServer.java [keystore] [password]
 */
public class LandRecordsServer {
    private final List<String[]> records = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "target/stub/server.p12", args.length > 1 ? args[1] : "stubpass");
        System.out.println("Land-records stand-in on https://127.0.0.1:443");
    }

    /**
     * Starts the server once in this JVM (the tests' sandboxes each load this class anew).
     */
    public static synchronized void start(String keystore, String password) throws Exception {
        if (System.getProperty("stub.started") != null) {
            return;
        }
        LandRecordsServer service = new LandRecordsServer();
        for (String line : Files.readAllLines(Paths.get("stubs/land-records.txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                service.records.add(line.split("\\|", -1));
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/NizamWebservice/service/", service::handle);
        server.start();
        System.setProperty("stub.started", "yes");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/NizamWebservice/service/".length()).split("/");
        String body;
        try {
            body = answer(path);
        } catch (RuntimeException e) {
            body = error("Bad request: " + e.getMessage());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String[] p) {
        switch (p[0]) {
            case "landOwnerdetail": return owner(p[1], number(p[2], p[3]));
            case "landPlotdetail": return plotSchedule(p[1], number(p[2], p[3]));
            case "PlotInformation": return plotInformation(p[1], number(p[2], p[3]));
            case "convFeeDetails": return fee(p[1], number(p[2], p[3]), number(p[4], p[5]), p[6], 2);
            case "muteFeeDetails": return fee(p[1], number(p[2], p[3]), number(p[4], p[5]), p[6], 3);
            case "landOfficerdetail": return officers(p[1]);
            case "RsLrPlotdetail": return rsLr(p[1], p[2]);
            case "HearingDetailsWebService": return hearings(p[1], p[2], p[3]);
            case "HearingDetailsNotice": return notice(p[1], p[2], p[3]);
            default: return error("Unknown service " + p[0]);
        }
    }

    private String owner(String idn, String khatian) {
        List<String[]> owners = find("K", idn, khatian);
        if (owners.isEmpty()) {
            return error("Khatian " + khatian + " not found in this mouza");
        }
        String[] k = owners.get(0);
        List<String> tenants = new ArrayList<>();
        for (String[] t : find("T", idn, khatian)) {
            tenants.add(json("TENANT_NAME", t[3], "TENANT_ADDRESS", t[4], "TENANT_GURDIAN", t[5]));
        }
        List<String[]> shares = find("S", idn, null, khatian);
        double area = 0;
        for (String[] s : shares) {
            area += Double.parseDouble(s[5]);
        }
        return "[" + json("ERROR", "1", "OwnerName", k[3], "Address", k[4], "NoOfPlots", String.valueOf(shares.size()),
                "TotalArea", String.format(Locale.ROOT, "%.4f", area), "OwnerType", k[5], "GurdianName", k[6], "TENANT_DETAIL", tenants) + "]";
    }

    private String plotSchedule(String idn, String khatian) {
        List<String> plots = new ArrayList<>();
        for (String[] s : find("S", idn, null, khatian)) {
            List<String[]> possessors = find("X", idn, s[2], khatian);
            plots.add(json("ERROR", "1", "PLOT_NO", s[2], "PLOT_CLASSIFICATION", find("P", idn, s[2]).get(0)[3], "PLOT_SHARE", s[4],
                    "PLOT_SHARE_AREA", s[5], "PLOT_ID", idn + "-" + s[2], "POSESSOR_NAME", names(possessors),
                    "POSESSOR_DETAIL", possessorDetail(possessors)));
        }
        return plots.isEmpty() ? error("No plots found for khatian " + khatian) : "[" + String.join(",", plots) + "]";
    }

    private String plotInformation(String idn, String plot) {
        List<String[]> plots = find("P", idn, plot);
        if (plots.isEmpty()) {
            return error("Plot " + plot + " not found in this mouza");
        }
        List<String> owners = new ArrayList<>();
        for (String[] s : find("S", idn, plot)) {
            String[] k = find("K", idn, s[3]).get(0);
            List<String[]> possessors = find("X", idn, plot, s[3]);
            owners.add(json("KHATIAN_NO", s[3], "GUARDIAN_NAME", k[6], "OWNER_NAME", k[3], "KHATIAN_SHARE", s[4],
                    "KHATIAN_SHARE_AREA", s[5], "POSESSOR_NAME", names(possessors), "POSESSOR_DETAIL", possessorDetail(possessors)));
        }
        String[] p = plots.get(0);
        return "[" + json("ERROR", "1", "PLOT_CLASSIFICATION", p[3], "PLOT_NO", plot, "PLOT_SHARE_AREA", p[4], "OWNER_DETAIL", owners) + "]";
    }

    /**
     * The fee is the khatian's share area in the plot times the purpose's rate per acre; rateField
     * picks the conversion (2) or mutation (3) rate of the purpose's F record.
     */
    private String fee(String idn, String khatian, String plot, String purpose, int rateField) {
        List<String[]> shares = find("S", idn, plot, khatian);
        if (shares.isEmpty()) {
            return error("Plot " + plot + " is not in khatian " + khatian);
        }
        List<String[]> rates = find("F", purpose);
        if (rates.isEmpty()) {
            return error("Unknown purpose " + purpose);
        }
        long fee = Math.round(Double.parseDouble(shares.get(0)[5]) * Double.parseDouble(rates.get(0)[rateField]));
        return "[" + json("ERROR", "1", "Fee", String.valueOf(fee)) + "]";
    }

    private String officers(String idn) {
        List<String> found = new ArrayList<>();
        for (String[] o : find("O")) {
            for (String prefix : o[1].split(",")) {
                if (idn.startsWith(prefix)) {
                    found.add(json("ERROR", "1", "Designation", o[2], "EmailId", o[4], "Name", o[3], "PostingLocation", o[5]));
                    break;
                }
            }
        }
        return found.isEmpty() ? error("Invalid IDN") : "[" + String.join(",", found) + "]";
    }

    private String rsLr(String idn, String rsPlot) {
        List<String> found = new ArrayList<>();
        for (String[] l : find("L", idn, rsPlot)) {
            found.add(json("ERROR", "1", "RS_PLOT_NO", l[2], "LR_PLOT_NO", l[3]));
        }
        return found.isEmpty() ? error("RS plot " + rsPlot + " not found in this mouza") : "[" + String.join(",", found) + "]";
    }

    /**
     * Case-wise ("C"): a case number ("/" sent as "_") within an IDN; deed-wise ("D"): a deed
     * number and its year.
     */
    private String hearings(String number, String idnOrYear, String type) {
        List<String> found = new ArrayList<>();
        for (String[] c : find("C")) {
            boolean match = type.equals("C") ? c[1].equals(idnOrYear) && c[2].replace("/", "_").equals(number)
                    : c[13].equals(number) && c[14].equals(idnOrYear);
            if (match) {
                found.add(json("ERROR", "1", "case_no", c[2], "First_name", c[3], "Last_Name", c[4], "address", c[5], "case_date", c[6],
                        "Date", c[7], "Time", c[8], "bname", c[9], "dname", c[10], "message", c[11], "status_code", c[12], "idn", c[1]));
            }
        }
        return found.isEmpty() ? error("No hearing found") : "[" + String.join(",", found) + "]";
    }

    private String notice(String idn, String caseNo, String statusCode) {
        for (String[] c : find("C", idn)) {
            if (c[2].replace("/", "_").equals(caseNo) && c[12].equals(statusCode)) {
                byte[] pdf = pdf("Hearing Notice", "Case No: " + c[2] + " dated " + c[6], "Applicant: " + c[3] + " " + c[4] + ", " + c[5],
                        "Hearing on " + c[7] + " at " + c[8], "Venue: BL&LRO Office, " + c[9] + ", " + c[10], "Status: " + c[11]);
                return "[" + json("ERROR", "1", "fileBytes", Base64.getEncoder().encodeToString(pdf)) + "]";
            }
        }
        return error("No notice for case " + caseNo);
    }

    /**
     * A one-page PDF with the given lines in Helvetica, with a correct cross-reference table.
     */
    private static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 16 TL 50 780 Td");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The records of a type whose first fields equal the given values; a null value matches any.
     */
    private List<String[]> find(String type, String... fields) {
        List<String[]> found = new ArrayList<>();
        for (String[] r : records) {
            boolean match = r[0].equals(type);
            for (int i = 0; match && i < fields.length; i++) {
                match = fields[i] == null || fields[i].equals(r[i + 1]);
            }
            if (match) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * A khatian or plot number with its bata number: "12" with "0", else "12/1".
     */
    private static String number(String number, String bata) {
        return bata.equals("0") ? number : number + "/" + bata;
    }

    private static String names(List<String[]> possessors) {
        List<String> names = new ArrayList<>();
        for (String[] x : possessors) {
            names.add(x[4]);
        }
        return String.join(", ", names);
    }

    private static List<String> possessorDetail(List<String[]> possessors) {
        List<String> detail = new ArrayList<>();
        for (String[] x : possessors) {
            detail.add(json("POC_NAME", x[4], "POC_ADDRESS", x[5], "POC_GURDIAN", x[6], "POC_REMARKS", x[7]));
        }
        return detail;
    }

    private static String error(String message) {
        return "[" + json("ERROR", message) + "]";
    }

    /**
     * A JSON object from key, value pairs: a String value is quoted, a List value is an array of
     * the JSON objects it holds.
     */
    @SuppressWarnings("unchecked")
    private static String json(Object... keyValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            out.append(i > 0 ? "," : "").append(quote((String) keyValues[i])).append(':');
            Object value = keyValues[i + 1];
            out.append(value instanceof List ? "[" + String.join(",", (List<String>) value) + "]" : quote((String) value));
        }
        return out.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                out.append('\\').append(ch);
            } else if (ch < 0x20) {
                out.append(String.format("\\u%04x", (int) ch));
            } else {
                out.append(ch);
            }
        }
        return out.append('"').toString();
    }
}
