/*
 * Checks that CommandLineArguments.initialize refuses arguments lacking -scanner by throwing
 * ParameterException.
 */
package io.split.sonar;

import com.beust.jcommander.ParameterException;
import org.junit.Test;

public class CommandLineArgumentsTest {

    @Test(expected = ParameterException.class)
    public void missingRequiredFlagIsRefused() {
        CommandLineArguments.initialize(new String[] {"-authtoken", "T", "-commit", "abc", "-repoowner", "o", "-reponame", "n"});
    }
}
