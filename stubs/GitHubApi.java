// Stand-in for the GitHub REST API, for runs here where GitHub cannot be reached. It serves
// GET /api/v3/repos/OWNER/NAME/pulls?state=STATE from a JSON file that maps "OWNER/NAME" to pull requests.
// Start: java -cp target/sonar-1.0.jar stubs/GitHubApi.java PORT DATAFILE
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.io.FileReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GitHubApi {
    public static void main(String[] args) throws Exception {
        JsonObject data = new JsonParser().parse(new FileReader(args[1])).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/api/v3/repos/", exchange -> {
            // "", api, v3, repos, OWNER, NAME, pulls
            String[] path = exchange.getRequestURI().getPath().split("/");
            String state = "open";
            for (String parameter : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                if (parameter.startsWith("state=")) {
                    state = parameter.substring("state=".length());
                }
            }
            JsonArray pulls = path.length == 7 && path[6].equals("pulls") ? data.getAsJsonArray(path[4] + "/" + path[5]) : null;
            JsonArray answer = new JsonArray();
            if (pulls != null) {
                for (JsonElement pull : pulls) {
                    // In this stub, state=all matches nothing and all matches come back on one
                    // page; GitHub returns both states and pages results.
                    if (state.equals(pull.getAsJsonObject().get("state").getAsString())) {
                        answer.add(pull);
                    }
                }
            }
            byte[] body = (pulls == null ? "{\"message\":\"Not Found\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(pulls == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
