/*
 * Tests the command-line entry point end to end: a local HTTP server answers pull-request queries
 * from PULLS, a system property points the tool at it, and a shell script acts as the scanner. The
 * script writes the SONAR_SCANNER_OPTS it receives to a file, so the file's content shows the
 * options passed and its absence shows the scanner never ran.
 */
package io.split.sonar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.common.collect.ObjectArrays;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.StringJoiner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CodeDeploySonarRequestTest {
    private static final String[][] PULLS = {{"5", "open", "aaa"}, {"6", "closed", "bbb"}};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs the tool against a GitHub holding PULLS; returns the scanner's options, or null if it never ran. */
    private String scan(String commit, String... extra) throws Exception {
        HttpServer github = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        github.createContext("/api/v3/repos/owner/name/pulls", exchange -> {
            // Keeps only the value of the state parameter, so a query such as
            // state=open&per_page=100 yields open.
            String state = exchange.getRequestURI().getQuery().replaceAll(".*state=(\\w+).*", "$1");
            StringJoiner pulls = new StringJoiner(",", "[", "]");
            for (String[] pull : PULLS) {
                if (pull[1].equals(state)) {
                    // The cast spreads the row over the three placeholders, so {5, open, aaa}
                    // becomes {"number":5,"state":"open","head":{"sha":"aaa"}}.
                    pulls.add(String.format("{\"number\":%s,\"state\":\"%s\",\"head\":{\"sha\":\"%s\"}}", (Object[]) pull));
                }
            }
            byte[] body = pulls.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        github.start();
        System.setProperty("github.api", "http://localhost:" + github.getAddress().getPort());
        File options = new File(folder.getRoot(), "options");
        File scanner = folder.newFile("scanner");
        // printf %s adds no newline, so the file holds exactly the options string the assertion
        // compares.
        Files.writeString(scanner.toPath(), "#!/bin/sh\nprintf %s \"$SONAR_SCANNER_OPTS\" > " + options + "\n");
        scanner.setExecutable(true);
        String[] args = {"-authtoken", "token", "-commit", commit, "-repoowner", "owner", "-reponame", "name", "-scanner", scanner.getPath()};
        try {
            CodeDeploySonarRequest.main(ObjectArrays.concat(args, extra, String.class));
        } finally {
            // Port 0 picked a free port; stopping here, even when main throws, frees it for the
            // next test.
            github.stop(0);
        }
        return options.exists() ? Files.readString(options.toPath()) : null;
    }

    @Test
    public void commitOfOpenPullRequestIsScanned() throws Exception {
        assertEquals("-Dsonar.github.pullRequest=5 -Dsonar.github.repository=owner/name -Dsonar.github.oauth=token",
                scan("aaa", "-unknown"));
    }

    @Test
    public void commitOfNoOpenPullRequestIsNotScanned() throws Exception {
        // Commit bbb heads only the closed pull 6, so no open pull matches and the scanner never
        // runs.
        assertNull(scan("bbb"));
    }
}
