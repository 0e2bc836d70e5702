/*
 * Runs the system CLI for a PUT to /cli/execute. The commands in the request are joined into one
 * command line and the process is started. Two reader threads collect its standard error and
 * standard output. The exit code and both texts are returned as an XML CommandOutput. The reader
 * joins and the process wait are each bounded by ten seconds, and the process is ended forcibly if
 * it outlives its wait. I/O and interrupt failures become RestException 1230.
 */
package com.cisco.aesop.rest.resource.cli;

import com.cisco.aesop.rest.model.cli.CommandOutput;
import com.cisco.aesop.rest.model.cli.CommandSequence;
import com.cisco.aesop.rest.resource.BaseResource;
import com.cisco.aesop.rest.resource.RestException;
import com.cisco.aesop.rest.util.RestTracerBase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

@Path("/cli/execute")
public class CLIResource extends BaseResource {
    static final RestTracerBase tracer = RestTracerBase.tracer;
    static final String class_prefix = "rest.resource.cli.CLIResource";

    @PUT
    @Consumes({"application/xml"})
    @Produces({"application/xml"})
    public Response executeCLI(CommandSequence command) throws RestException {

        String commandLine = createCommandLine(command);
        CommandOutput output = new CommandOutput();

        StringBuffer sbError = new StringBuffer();
        StringBuffer sbOutput = new StringBuffer();

        try {
            // Runtime.exec(String) splits the line on whitespace into arguments, so a command
            // containing spaces reaches the CLI as several arguments, with the joining commas
            // still embedded in them.
            Process  process = Runtime.getRuntime().exec(commandLine);
            // Both streams are drained at the same time on their own threads, so the child cannot
            // stall on a full pipe while the other stream is being read. Each thread appends to
            // its own StringBuffer.
            StreamWrapper stdErr = new StreamWrapper(process.getErrorStream(), sbError);
            StreamWrapper stdOutput = new StreamWrapper(process.getInputStream(), sbOutput);
            stdErr.start();
            stdOutput.start();
            long timeout = 10000;
            // Each join waits at most timeout ms, so the two joins together can take up to 20 s
            // before the process wait starts. A reader still running after its join leaves its
            // buffer holding only what it has read so far.
            stdErr.join(timeout);
            stdOutput.join(timeout);
            // If the process has not ended within a further 10 s it is killed. The unbounded
            // waitFor that follows then returns the exit code of the killed process.
            if (!process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
                process.destroyForcibly();
            }
            int exitCode = process.waitFor();
            process.getOutputStream().close();

            output.setExitCode(exitCode);
            output.setErrOut(sbError.toString());
            output.setStdOut(sbOutput.toString());

            StreamingOutput soutput = buildStreamingOutput(output);
            return Response.ok().entity(soutput).build();

        }
        catch (IOException ioe) {
            tracer.exception(class_prefix + "executeCLI(): ", ioe);
            throw new RestException(1230, "Exeception during CLI execution", ioe.toString());
        }
        catch (InterruptedException ie) {
            tracer.exception(class_prefix + "executeCLI(): ", ie);
            throw new RestException(1230, "Exeception during CLI execution", ie.toString());
        }

    }


    private static String createCommandLine(CommandSequence commands)  {
        StringBuffer cmdLine = new StringBuffer();

        // The CLI path comes from the aesop.home system property; when the property is unset the
        // empty default gives /bin/cli. The trailing space separates the options from the first
        // command.
        cmdLine.append(System.getProperty("aesop.home", "") + "/bin/cli --verbose  ");  // space at the end is needed

        // Commands are joined with commas, e.g. ["a","b"] gives "... --verbose  a,b," before
        // trimming.
        for (String oneCmd : commands.getCommand()) {
            cmdLine.append(oneCmd).append(',');
        }

        // The prefix is always present, so the length is never zero. This removes the final
        // character: the trailing comma when there are commands, or the prefix's last space when
        // the list is empty.
        if (cmdLine.length() > 0) {
            cmdLine.deleteCharAt(cmdLine.length()-1);
        }

        return cmdLine.toString();
    }

    /**
     * Inner thread that copies one process stream, line by line, into the buffer it is given.
     */
    private class StreamWrapper extends Thread {
        InputStream stream = null;
        StringBuffer outBuffer = null;

        StreamWrapper(InputStream stream, StringBuffer sb) {
            this.stream = stream;
            this.outBuffer = sb;
        }

        @Override
        public void run() {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(stream));
                String line = null;
                // readLine strips line terminators, so every line, including the last, is stored
                // with a single \n; CRLF output is normalised this way.
                while ( (line = br.readLine()) != null) {
                    outBuffer.append(line).append("\n");
                }
            }
            catch (IOException ioe) {
                // A read error is only traced. Whatever was read so far stays in the buffer, and
                // the request still completes.
                tracer.exception(class_prefix + ".StreamWrapper.run(): Exeception while reading CLI output", ioe);
            }
            finally {
                if (br != null) {
                    try {
                        br.close();
                    }
                    catch (IOException ignored) {
                    }
                }
            }
        }
    }

}
