/*
 * Finds the open GitHub pull request whose head commit is the given commit and, if there is one,
 * runs an external scanner binary with pull-request settings in its environment. main parses the
 * arguments and builds this object, which sets up a GitHub client from the github.api system
 * property and the token. It then lists the repository's open pull requests, launches the scanner
 * and waits for it. If no open pull request matches, nothing is launched.
 */
package io.split.sonar;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.egit.github.core.PullRequest;
import org.eclipse.egit.github.core.RepositoryId;
import org.eclipse.egit.github.core.client.GitHubClient;
import org.eclipse.egit.github.core.service.PullRequestService;

public class CodeDeploySonarRequest {
    private final CommandLineArguments arguments;
    private final PullRequestService service;
    private final RepositoryId repository;

    private CodeDeploySonarRequest(CommandLineArguments arguments) {
        this.arguments = arguments;
        // Only host, port and scheme are used below, so any path in the property is dropped; a URL
        // without an explicit port gives getPort() of -1.
        URI api = URI.create(System.getProperty("github.api", "https://api.github.com"));
        service = new PullRequestService(new GitHubClient(api.getHost(), api.getPort(), api.getScheme()));
        service.getClient().setOAuth2Token(arguments.authtoken());
        repository = new RepositoryId(arguments.repoOwner(), arguments.repoName());
    }

    public Optional<Integer> getPullRequestId() throws IOException {
        List<PullRequest> openPullRequests = service.getPullRequests(repository, "open");

        // Compares the commit with each open pull request's head SHA; if several match, findAny
        // may return any of them, and if none match the result is empty.
        return openPullRequests.stream().filter(pullRequest -> arguments.commit().equals(pullRequest.getHead().getSha())).map(pullRequest -> pullRequest.getNumber()).findAny();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        CommandLineArguments commandLineArguments = CommandLineArguments.initialize(args);
        CodeDeploySonarRequest codeDeploySonarRequest = new CodeDeploySonarRequest(commandLineArguments);
        Optional<Integer> pullRequestId = codeDeploySonarRequest.getPullRequestId();
        if (pullRequestId.isPresent()) {
            // The scanner path is the whole command, with no arguments added or split out.
            ProcessBuilder processBuilder = new ProcessBuilder(commandLineArguments.scanner());
            processBuilder.redirectErrorStream(true);
            // The child's output goes to this process's console, with stderr merged into stdout.
            processBuilder.inheritIO();
            Map<String, String> environment = processBuilder.environment();
            // For pull request 42 in exampleorg/Main this gives "-Dsonar.github.pullRequest=42
            // -Dsonar.github.repository=exampleorg/Main -Dsonar.github.oauth=" followed by the
            // token.
            environment.put("SONAR_SCANNER_OPTS",
                    String.format("-Dsonar.github.pullRequest=%s -Dsonar.github.repository=%s/%s -Dsonar.github.oauth=%s",
                            pullRequestId.get(),
                            commandLineArguments.repoOwner(),
                            commandLineArguments.repoName(),
                            commandLineArguments.authtoken()));
            // Blocks until the scanner exits; its exit code is discarded.
            processBuilder.start().waitFor();
        }

    }
}
