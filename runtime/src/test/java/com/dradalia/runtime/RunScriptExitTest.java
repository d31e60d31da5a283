package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The program started by run.sh, in a process of its own, ends with its application's exit code once its workbench closes. */
class RunScriptExitTest {

    /**
     * The README start (unlicensed): the window advisor's licence error takes the focus, and its OK (Enter) closes the
     * workbench; the process (run.sh execs java) must then end, and with it run.sh.
     */
    @Test
    void unlicensedStartEndsWhenItsWorkbenchCloses() throws Exception {
        ProcessBuilder start = new ProcessBuilder(new File("../run.sh").getCanonicalPath())
                .redirectErrorStream(true).redirectOutput(new File("target/run-script-exit.log"));
        start.environment().put("WORKSPACE", Files.createTempDirectory("workspace").toString());
        Process program = start.start();
        try {
            Robot robot = new Robot();
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(3);
            while (!program.waitFor(2, TimeUnit.SECONDS)) {
                assertTrue(System.currentTimeMillis() < end, "the program still runs (target/run-script-exit.log)");
                robot.keyPress(KeyEvent.VK_ENTER);
                robot.keyRelease(KeyEvent.VK_ENTER);
            }
            assertEquals(0, program.exitValue());
        } finally {
            program.destroyForcibly();
        }
    }
}
