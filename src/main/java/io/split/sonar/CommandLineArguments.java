/*
 * Holds the tool's required command-line options, which JCommander writes into the annotated
 * fields when initialize runs. A missing required option makes parsing throw, while unknown
 * options are passed over. The accessors hand back the parsed strings.
 */
package io.split.sonar;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public class CommandLineArguments {

    @Parameter(names = "-authtoken", description = "Github token for querying", required = true)
    private String authtoken;
    @Parameter(names = "-commit", description = "Commit to be checked if it is a PR", required = true)
    private String commit;

    @Parameter(names = "-repoowner", description = "Owner of the repo , for example repo exampleorg/Main owner is exampleorg", required = true)
    private String owner;

    @Parameter(names = "-reponame", description = "Name of the repo, for example repo exampleorg/Main owner is Main", required = true)
    private String name;
    @Parameter(names = "-scanner", description = "Path to the Scanner Binary", required = true)
    private String scanner;

    public String authtoken() { return authtoken; }

    public String commit() {
        return commit;
    }

    public String repoOwner() {
        // Throws IllegalArgumentException if the owner is null or empty, for example when given
        // -repoowner ""; the other accessors return their values without any check.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(owner), "call CommandLineArguments.initialize(args)");
        return owner;
    }

    public String repoName() {
        return name;
    }

    public String scanner() { return scanner; }


    public static CommandLineArguments initialize(String[] commandLineArguments) {
        // A null array fails here with NullPointerException before JCommander sees it.
        Preconditions.checkNotNull(commandLineArguments);
        return new CommandLineArguments(commandLineArguments);
    }

    private CommandLineArguments(String[] commandLineArgs) {
        JCommander jCommander = new JCommander();
        // Unknown flags are skipped rather than rejected, so extra arguments don't stop the run.
        jCommander.setAcceptUnknownOptions(true);
        // Registers this instance, so parse writes values into its annotated fields.
        jCommander.addObject(this);
        jCommander.parse(commandLineArgs);
    }


}
